/*
 * A song with artist, mood and featured ids, a preview URL, and optionally loaded artist, mood and
 * track objects.
 */
package com.dorvira.model.data.vo;

import java.util.List;

public class SongVO extends BaseVO {
    public long id;
    public String name;
    public String previewUrl;
    public long artist;
    public long mood;
    public long featured;

    /**
     * tracks starts null, unlike the lists in the other value objects here, so check it before
     * use.
     */
    public List<Long> tracks = null;
    public ArtistVO artistVO;
    public MoodVO moodVO;
    public TrackVO trackVO;

    public int recordingsCount;

}
