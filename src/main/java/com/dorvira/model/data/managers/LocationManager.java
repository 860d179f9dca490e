/*
 * Searches locations by text, one page at a time with the engine's configured page size, and maps
 * the response to its list of locations. The search string is passed through as given.
 */
package com.dorvira.model.data.managers;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.vo.LocationSearchVO;

import io.reactivex.Observable;

import java.util.List;

public class LocationManager {
    public static Observable<List<LocationSearchVO>> fetchLocations(String search, int page) {
        return DorviRaEngine.retroFitManager()
            .getLocations(search, page, DorviRaEngine.engine().itemsPerPage())
            .map(response -> response.locations);
    }
}
