/*
 * Thin wrappers over the Retrofit manager for the discover screen. Each maps a response down to
 * the one field the caller needs.
 */
package com.dorvira.model.data.managers;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.vo.SectionVO;
import com.dorvira.model.data.vo.UserVO;

import io.reactivex.Observable;

import java.util.List;

public class DiscoverManager {
    public static Observable<List<SectionVO>> fetchDiscoverSections() {
        return DorviRaEngine.retroFitManager().getDiscoverSections().map(response -> response.sections);
    }

    public static Observable<List<Long>> fetchDiscoverSectionVideos(long sectionId) {
        // Section videos go through RecordingManager's converters and are reduced to a list of
        // recording ids, not full objects.
        return DorviRaEngine.retroFitManager().getDiscoverSectionVideos(sectionId)
            .map(new RecordingManager.ToMurgeRecordings())
            .map(new RecordingManager.ToIdList());
    }
    public static Observable<List<UserVO>> fetchFeaturedUsers() {
        return DorviRaEngine.retroFitManager().fetchFeaturedUsers().map(response -> response.users);
    }
}
