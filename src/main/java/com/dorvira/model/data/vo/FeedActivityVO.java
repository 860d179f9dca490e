/*
 * Flat holder for one feed entry: message text, acting user id and name, target object and
 * recording ids, and a raw createdAt string. The ACTIVITY_TYPE_ constants list the known activity
 * kinds as strings, but event and objectType are plain Strings, so nothing here checks them
 * against those values.
 */
package com.dorvira.model.data.vo;

/**
 * Value Object for the Feed Activity
 */
public class FeedActivityVO extends BaseVO
{
    public static final String ACTIVITY_TYPE_COMMENT = "comment";
    public static final String ACTIVITY_TYPE_FAVOURITE = "favourite";
    public static final String ACTIVITY_TYPE_FOLLOW = "follow";
    public static final String ACTIVITY_TYPE_SHOUTOUT = "murge_tagged"; // what WE'VE called Shoutouts
    public static final String ACTIVITY_TYPE_MENTION = "mention";
    public static final String ACTIVITY_TYPE_RESPOND = "murge_responded";
    public static final String ACTIVITY_TYPE_CROWN = "crown";
    public static final String ACTIVITY_TYPE_RECOMMENDED_RECORDING = "recommended_recording";
    public static final String ACTIVITY_TYPE_RECOMMENDED_USER = "recommended_user";

    /**
     * The id is a String here, unlike the numeric ids in the rest of the entry.
     */
    public String id;
    public String message;
    public long userId;
    public String userName;
    public long objectId;
    public long recordingId;
    public String createdAt;
    public String objectType;
    public String event;

}
