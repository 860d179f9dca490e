/*
 * Searches users through the API search endpoint on the IO scheduler, unwrapping each page's users
 * list.
 */
package com.dorvira.model.data.managers;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.vo.UserVO;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SearchManager {

    public static final String TYPE_USERS = "users";
    public static final String TYPE_ARTISTS = "artists";
    public static final String TYPE_SONGS = "songs";

    public static Observable<List<UserVO>> searchUsers(String term, int page) {

        // Page size comes from the engine; a null users field makes RxJava's map emit a
        // NullPointerException error.
        return DorviRaEngine.retroFitManager()
                .searchUsers(term, TYPE_USERS, page, DorviRaEngine.engine().itemsPerPage())
                .subscribeOn(Schedulers.io())
                .map(DorviRaResponse -> DorviRaResponse.users);
    }
}
