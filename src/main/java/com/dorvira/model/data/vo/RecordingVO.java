/*
 * A recording with its user and murge ids, counters, caption and location, plus loaded UserVO and
 * MurgeVO objects. updateFrom merges a fresher copy into this instance and keeps the current
 * values wherever the source is unset. getFormattedTitle picks a display title from the loaded
 * data.
 */
package com.dorvira.model.data.vo;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Recording Value Object
 */
public class RecordingVO extends BaseVO
{
    public long id;
    public long user;
    public long murge;
    public int position;
    public String caption;
    public int duration;
    public String createdAt;
    public int playCount;
    public int commentCount;
    public UserVO userVO;
    public MurgeVO murgeVO;
    public ArrayList<Long> relatedRecordingIds;
    public ArrayList<Long> friends;
    public int rating;
    public long location;
    public String locationName;
    public String secretKey;

    /**
     * The lists start empty so setRelatedRecordings can call size without a null check.
     */
    public RecordingVO()
    {
        super();
        relatedRecordingIds = new ArrayList<>();
        friends = new ArrayList<>();
    }

    /**
     * Copy values from the given RecordingVO into our current VO. Ids, objects and
     * location are only taken over when the source has them set.
     */
    public void updateFrom(RecordingVO source)
    {
        if(source == null)
            return;

        // A zero id in the source counts as unset and keeps the current value; id, createdAt,
        // duration, rating, friends and secretKey are never copied.
        if (source.user > 0)
            user = source.user;

        if (source.murge > 0)
            murge = source.murge;

        // These are copied unconditionally, so a source with zero overwrites a nonzero count.
        position = source.position;
        commentCount = source.commentCount;
        playCount = source.playCount;

        if (source.userVO != null)
            this.userVO = source.userVO;

        if (source.murgeVO!= null)
            this.murgeVO = source.murgeVO;

        if (source.relatedRecordingIds != null)
            setRelatedRecordings(source.relatedRecordingIds);

        // TextUtils.isEmpty already rejects null, so the first test adds nothing; a blank caption
        // keeps the current one.
        if (source.caption != null && !TextUtils.isEmpty(source.caption))
            caption = source.caption;

        if (source.location > 0)
            location = source.location;

        if (!TextUtils.isEmpty(source.locationName))
            locationName = source.locationName;
    }

    public void setRelatedRecordings(ArrayList<Long> recordings)
    {
        // Keeps the longer list: with 3 current ids and 2 incoming, the 3 stay, and equal sizes
        // also keep the current list. A longer list is stored by reference, and a null argument
        // throws.
        if (recordings.size() > relatedRecordingIds.size())
            relatedRecordingIds = recordings;
    }

    public String getFormattedTitle()
    {
        // Falls back in order: murge topic, caption, then the user's name with "'s Murge" appended
        // (name X gives "X's Murge"), and an empty string when none is set.
        if (murgeVO != null && murgeVO.topic!= null && !murgeVO.topic.isEmpty())
            return murgeVO.topic;

        if (caption != null && !caption.isEmpty())
            return caption;

        if (userVO != null && userVO.name != null && !userVO.name.isEmpty())
            return userVO.name + "'s Murge";

        return "";
    }
}
