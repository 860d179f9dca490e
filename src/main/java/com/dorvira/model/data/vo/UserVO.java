/*
 * User profile and session data: profile strings, a token, notification settings, following ids
 * and counters. The lists start empty, and the three m-prefixed lists are final, so their
 * references stay fixed while their contents can change.
 */
package com.dorvira.model.data.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * User Value Object
 */
public class UserVO extends BaseVO
{
    public long id;
    public String name;
    public String email;
    public String displayName;
    public String aboutMe;
    public String location;
    public String website;
    public String token;
    /**
     * following holds ids while mFollowing holds loaded users; nothing here keeps the two in step.
     */
    public List<Long> following = new ArrayList<>();
    public String avatarUpdatedAt;
    public boolean hasDetails = false;
    public boolean isComplete = false;
    public final List<UserVO> mFollowing = new ArrayList<>();
    public final List<UserVO> mFollowers = new ArrayList<>();
    public final List<Long> mFavourites = new ArrayList<>();
    /**
     * The counts are separate fields and are not derived from the list sizes.
     */
    public int followingCount;
    public int followersCount;
    public int recordingsCount;
    public boolean mixpanelNotificationsEnabled;
    public boolean pushNotificationsEnabled;
    public String phoneNumber;
}
