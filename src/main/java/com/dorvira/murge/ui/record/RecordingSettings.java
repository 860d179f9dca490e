/*
 * Holds the settings for one recording in a Serializable object. These cover the optional backing
 * track, the parent, murge and recipient ids, the type, a duration limit, a reply index and a
 * closed flag. Topic, added objects, caption, headset use and location are set later through the
 * fields.
 */
package com.dorvira.murge.ui.record;

import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.vo.LocationVO;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.murge.R;

import java.io.Serializable;
import java.util.List;

public class RecordingSettings implements Serializable {
    TrackVO track;
    public String topic;
    public List<String> addedObjects;
    public long parentId;
    long murgeId;
    String caption;
    public String type;
    long toUserId;
    int replyingToIndex;
    public int mMaxDurationSec;
    public boolean mHeadsetUsed = false;
    public boolean closed;
    public LocationVO location;

    /**
     * topic, addedObjects, caption and location start as null and mHeadsetUsed as false. The
     * constructor does not set them.
     */
    public RecordingSettings(TrackVO track, long parentId, long murgeId, String type,
                             long toUserId, int maxDurationSec, int replyingToIndex, boolean closed) {
        this.track = track;
        this.parentId = parentId;
        this.murgeId = murgeId;
        this.type = type;
        this.toUserId = toUserId;
        this.replyingToIndex = replyingToIndex;
        this.mMaxDurationSec = maxDurationSec;
        this.closed = closed;
    }

    /**
     * A null track means no beat, so this returns the localized no-beat string in place of a song
     * name.
     */
    public String getSongTitle() {
        if (track == null) {
            return MyApplication.getContext().getString(R.string.no_beat);
        }
        return track.songVO.name;
    }

    /**
     * A null track maps to the application's blank-track id, so callers always get an id and never
     * need a null check.
     */
    public long getTrackId() {
        if (track == null) {
            return MyApplication.BLANK_TRACK_ID;
        }
        return track.id;
    }
}
