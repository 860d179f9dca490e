/*
 * Holds music packs, their songs and mood colours in static collections shared across the app.
 * init restores packs and songs from JSON stored in the app preferences. When offline, it waits
 * for connectivity and then reruns itself. When online, it fetches packs now and also on each
 * polling cycle until a fetch returns a non-empty list. Songs for every pack are fetched page by
 * page. When every pack's last page has arrived, packs and songs are saved back to the
 * preferences. Mood colours are never saved, so they stay empty until a fetch succeeds.
 */
package com.dorvira.murge.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.ContentPollingManager;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.model.data.managers.PackManager;
import com.dorvira.model.data.vo.PackVO;
import com.dorvira.model.data.vo.SongVO;
import com.dorvira.murge.upload.NetworkStateReceiver;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeatsModel {

    /**
     * init may replace these collections with newly parsed ones, while loadPacks clears and
     * refills them in place. Readers should read the fields each time instead of keeping an old
     * reference.
     */
    public static List<PackVO> packs = new ArrayList<>();
    public static Map<Long, List<SongVO>> packSongs = new HashMap<>();
    /**
     * Maps a mood id to its colour string. It is filled only from fetched packs.
     */
    public static Map<Long, String> moodColours = new HashMap<>();

    private static final String PREFERENCES_KEY_PACKS = "packs";
    private static final String PREFERENCES_KEY_PACK_SONGS = "packSongs";

    /**
     * Registered with ContentPollingManager by init and removed by the first non-empty pack
     * result.
     */
    public static ContentPollingManager.ContentPollingListener pollingListener;

    public static void init() {
        SharedPreferences preferences = DorviRaEngine.engine().appPreferences();
        // Saved data is restored only when the packs key exists.
        if (preferences.contains(PREFERENCES_KEY_PACKS)) {
            try {

                Gson gson = new Gson();
                packs = gson.fromJson(preferences.getString(PREFERENCES_KEY_PACKS, ""), new TypeToken<List<PackVO>>(){}.getType());
                packSongs = gson.fromJson(preferences.getString(PREFERENCES_KEY_PACK_SONGS, ""), new TypeToken<Map<Long, List<SongVO>>>(){}.getType());
            } catch (JsonSyntaxException e) {
                packs = new ArrayList<>();
                packSongs = new HashMap<>();
            }
        }

        // When offline, the listener reruns init on the first connected change and then
        // unregisters itself. The early return leaves fetching and polling to that rerun.
        if (!NetworkStateReceiver.isConnected(MyApplication.getContext())) {
            NetworkStateReceiver.addListener(new NetworkStateReceiver.NetworkStateReceiverListener() {
                @Override
                public void onConnectivityChanged(boolean hasConnectivity) {
                    if (hasConnectivity) {
                        BeatsModel.init();
                        NetworkStateReceiver.removeListener(this);
                    }
                }
            });
            return;
        }

        loadPacks();

        // Each polling cycle repeats the fetch until loadPacks removes this listener.
        pollingListener = () -> loadPacks();
        ContentPollingManager.addListener(pollingListener);
    }

    private static void loadPacks() {
        ObservableHelper.call(PackManager.fetchPacks())
                .subscribe(new DisposableObserver<List<PackVO>>() {
                    @Override
                    public void onNext(List<PackVO> packList) {
                        // Only a non-empty result stops polling and replaces the packs; an empty
                        // list keeps the restored ones and leaves polling on for the next cycle.
                        if (packList.isEmpty()) {
                            return;
                        }
                        // Polling stops and all three collections are emptied before refilling.
                        // numPacksLoaded resets so the save step counts only this round's packs.
                        ContentPollingManager.removeListener(pollingListener);
                        packs.clear();
                        moodColours.clear();
                        packSongs.clear();
                        numPacksLoaded = 0;
                        for (int i = 0; i < packList.size(); i++) {
                            PackVO pack = packList.get(i);
                            packs.add(pack);
                            moodColours.put(pack.mood, pack.moodVO.getColor());
                            // Each pack gets an empty list before paging starts, so page results
                            // have a list to append to.
                            packSongs.put(pack.id, new ArrayList<>());
                            loadPackSongs(packList.get(i), 1);
                        }
                    }
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Counts the packs whose final song page has arrived in the current round.
     */
    private static int numPacksLoaded = 0;
    private static void loadPackSongs(final PackVO pack, final int page) {
        ObservableHelper.call(PackManager.fetchPackSongs(pack.id, page))
                .subscribe(new DisposableObserver<List<SongVO>>() {
                    @Override
                    public void onNext(List<SongVO> songs) {
                        // A page for a pack that is no longer in packSongs is discarded.
                        if (!packSongs.containsKey(pack.id)) {
                            return;
                        }
                        List<SongVO> currentList = packSongs.get(pack.id);
                        for (int i = 0; i < songs.size(); i++) {
                            currentList.add(songs.get(i));
                        }
                        // A page shorter than itemsPerPage counts as the last page. With 20 per
                        // page, pages of 20, 20 and 7 mean three requests, and the pack counts as
                        // done after the 7. A pack whose song count is an exact multiple of 20
                        // finishes on an empty page.
                        if (songs.size() < DorviRaEngine.engine().itemsPerPage()) {
                            numPacksLoaded++;
                            // The save happens only when every pack has finished. With three
                            // packs, that is the moment the counter reaches 3.
                            if (numPacksLoaded == packs.size()) {
                                savePacks();
                            }
                        } else {
                            loadPackSongs(pack, page + 1);
                        }
                    }
                    @Override
                    public void onComplete() {
                    }

                    // A failed page is never counted, so that round does not reach savePacks.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private static void savePacks() {
        SharedPreferences preferences = DorviRaEngine.engine().appPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new Gson();
            editor.putString(PREFERENCES_KEY_PACKS, gson.toJson(packs));
            editor.putString(PREFERENCES_KEY_PACK_SONGS, gson.toJson(packSongs));
            // apply writes both JSON strings in the background without blocking.
            editor.apply();
        }
    }

    public static List<SongVO> getSongsFromCategory(long category) {
        // An unknown category gets a new empty list that is not stored in packSongs.
        return packSongs.containsKey(category) ? packSongs.get(category) : new ArrayList<>();
    }

    public static String getMoodColor(long mood) {
        // Returns null for a mood that has not been loaded.
        return moodColours.get(mood);
    }
}
