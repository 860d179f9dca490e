package com.dorvira.model.data.managers;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.BadLoginException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class SongManager {

    /**
     * Add a song from SoundCloud
     * @param songId SoundCloud song id to add
     * @param packId Pack to associate the song with
     * @return Observable emitting true once the song is added, or null if no user is logged in
     */
    public static Observable<Boolean> addFromSoundCloud(long songId, long packId) {
        // A BadLoginException is only logged; the token then stays null.
        String user_token = null;
        try {
            user_token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        // With no token the method returns null instead of an Observable, so callers must check
        // for null.
        if (user_token == null) {
            return null;
        }
        return DorviRaEngine.retroFitManager().postSong(songId, packId > 0 ? packId : null, user_token)
                .subscribeOn(Schedulers.io())
                .map(DorviRaResponse -> true);
    }
}
