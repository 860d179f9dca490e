/*
 * Fetches pack and song lists from the server and, before handing them on, attaches the related
 * objects that the same response carries. Each pack gets its mood. Each song gets its mood, a
 * track and its artist, all matched by id against the response's side lists. Matching has no
 * break, so the last matching entry wins, and items with no match keep whatever value the field
 * already had.
 */
package com.dorvira.model.data.managers;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.vo.ArtistVO;
import com.dorvira.model.data.vo.MoodVO;
import com.dorvira.model.data.vo.PackVO;
import com.dorvira.model.data.vo.SongVO;
import com.dorvira.model.data.vo.TrackVO;

import io.reactivex.Observable;

import java.util.List;

public class PackManager {
    public static Observable<List<PackVO>> fetchPacks() {
        return DorviRaEngine.retroFitManager().getPacks()
                .map(response -> {
                    // add mood object to each pack
                    for (int i = 0; i < response.packs.size(); i++) {
                        PackVO pack = response.packs.get(i);
                        for (MoodVO mood : response.moods) {
                            // The mood lookup is a linear scan per pack, so the cost is packs ×
                            // moods.
                            if (pack.mood == mood.id) {
                                pack.moodVO = mood;
                            }
                        }
                    }
                    return response.packs;
                });
    }

    public static Observable<List<SongVO>> fetchPackSongs(long packId, int page) {
        // Page size comes from the engine's itemsPerPage, so all paged lists share one size.
        return DorviRaEngine.retroFitManager().getPackSongs(packId, page, DorviRaEngine.engine().itemsPerPage())
                .map(response -> {

                    for (int i = 0; i < response.songs.size(); i++) {

                        SongVO song = response.songs.get(i);

                        for (MoodVO mood : response.moods) {
                            if (song.mood == mood.id) {
                                song.moodVO = mood;
                            }
                        }

                        for (TrackVO track : response.tracks) {
                            // song.tracks holds track ids; if several response tracks match, only
                            // the last one is stored in trackVO.
                            if (song.tracks.contains(track.id)) {
                                song.trackVO = track;
                            }
                        }

                        for (ArtistVO artist : response.artists) {
                            if (song.artist == artist.id) {
                                song.artistVO = artist;
                            }
                        }
                    }

                    return response.songs;
                });
    }
}
