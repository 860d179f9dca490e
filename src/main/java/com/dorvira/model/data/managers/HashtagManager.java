/*
 * Searches hashtags page by page, using the engine's page size, and maps the response to its
 * hashtag list.
 */
package com.dorvira.model.data.managers;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.vo.HashtagVO;

import io.reactivex.Observable;

import java.util.List;

public class HashtagManager {

    public static Observable<List<HashtagVO>> fetchTags(String tag, int page) {
        // Only one leading # is stripped, so "#music" and "music" send the same query. A null or
        // empty tag is passed on unchanged.
        if (tag != null && tag.length() > 0) {
            if (tag.charAt(0) == '#')
                tag = tag.substring(1);
        }

        return DorviRaEngine.retroFitManager()
            .getTags(tag, page, DorviRaEngine.engine().itemsPerPage())
            .map(response -> response.hashtags);
    }
}
