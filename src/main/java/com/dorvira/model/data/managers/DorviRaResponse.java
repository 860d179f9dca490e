/*
 * Holds the lists a server reply can carry as public fields, plus two RxJava Function converters
 * that pull a single object out of a reply for use in a map step. Apart from gems, every list
 * field starts as null and stays null unless the reply fills it. Readers must either check for
 * null, as both converters here do, or rely on a particular endpoint always supplying that list.
 */
package com.dorvira.model.data.managers;

import com.dorvira.model.data.vo.ArtistVO;
import com.dorvira.model.data.vo.CommentVO;
import com.dorvira.model.data.vo.FeedActivityVO;
import com.dorvira.model.data.vo.FeedItemVO;
import com.dorvira.model.data.vo.FriendVO;
import com.dorvira.model.data.vo.GemVO;
import com.dorvira.model.data.vo.HashtagVO;
import com.dorvira.model.data.vo.LocationSearchVO;
import com.dorvira.model.data.vo.MoodVO;
import com.dorvira.model.data.vo.MurgeVO;
import com.dorvira.model.data.vo.PackVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.SectionVO;
import com.dorvira.model.data.vo.SongVO;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.model.data.vo.UserVO;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to catch responses from server that are wrapped into packet
 */
public class DorviRaResponse {
    /**
     * ToMurgeRecordings in RecordingManager reads recordings and relatedRecordings, linking each
     * one to entries from murges, users, locations and feedItems by matching ids.
     */
    public List<RecordingVO> recordings, canonicalRecordings, relatedRecordings, friendsRecordings, userRecordings;
    public List<UserVO> users, recent, frequent;
    public List<ArtistVO> artists;
    public List<MurgeVO> murges;
    public List<HashtagVO> hashtags;
    public List<LocationSearchVO> locations;
    public List<SectionVO> sections;
    public List<FriendVO> friends;
    public List<FeedItemVO> feedItems;
    public List<FeedActivityVO> activities;
    public List<PackVO> packs;
    public List<SongVO> songs;
    public List<TrackVO> tracks;
    public List<MoodVO> moods;
    public String message;
    public List<CommentVO> comments;

    /**
     * Unlike the other lists, gems starts as an empty list, so code that iterates it without a
     * null check sees zero entries unless the field is replaced.
     */
    public List<GemVO> gems = new ArrayList<GemVO>();

    public List<String> name;
    public List<String> snapchat_id;

    /**
     * First entry of recordings, or a new empty RecordingVO when recordings is null or empty.
     */
    public static class toMurgeRecordingVO implements Function<DorviRaResponse, RecordingVO> {
        @Override
        public RecordingVO apply(DorviRaResponse dorviRaResponse) {
            RecordingVO recording;
            if (dorviRaResponse.recordings == null || dorviRaResponse.recordings.isEmpty()) {
                recording = new RecordingVO();
            } else {
                recording = dorviRaResponse.recordings.get(0);
            }
            return recording;
        }
    }

    /**
     * Same pattern for users: an empty or null list yields a fresh UserVO, so downstream code
     * always receives a non-null user object even when the reply carried none.
     */
    public static class toUserVO implements Function<DorviRaResponse, UserVO> {
        @Override
        public UserVO apply(DorviRaResponse dorviRaResponse) {
            UserVO uservo;
            if (null == dorviRaResponse.users || 0 == dorviRaResponse.users.size()) {
                uservo = new UserVO();
            } else {
                uservo = dorviRaResponse.users.get(0);
            }
            return uservo;
        }
    }
}
