/*
 * Builds a location from one of two Google Places results: a PlaceLikelihood or an
 * AutocompletePrediction. isAutoPrediction records which constructor filled it. Only the
 * likelihood path sets the coordinates and placeLikelihood, and only the prediction path sets
 * locationCity.
 */
package com.dorvira.model.data.vo;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;

public class LocationVO extends BaseVO
{
    public double placeLikelihood;
    public String fullAddress;
    public boolean isAutoPrediction;
    public String locationName;
    public String locationCity;
    public String locationId;
    public double latitude;
    public double longitude;

    public LocationVO(PlaceLikelihood like)
    {
        // A null likelihood or place leaves every field at its default: null strings, zero
        // coordinates and a false flag.
        if (like == null || like.getPlace() == null)
            return;

        placeLikelihood = like.getLikelihood();
        Place place = like.getPlace();
        locationName = place.getName();
        fullAddress = place.getAddress();
        // getLatLng is dereferenced with no check, so the place must carry coordinates.
        latitude = place.getLatLng().latitude;
        longitude = place.getLatLng().longitude;
        locationId = place.getId();
        isAutoPrediction = false;
    }

    public LocationVO(AutocompletePrediction prediction)
    {
        // A null prediction leaves isAutoPrediction false, the same as the empty likelihood case.
        if (prediction == null)
            return;

        // A null style argument returns the text without highlight spans, so toString gives plain
        // text.
        locationName = prediction.getPrimaryText(null).toString();
        locationCity = prediction.getSecondaryText(null).toString();
        fullAddress =  prediction.getFullText(null).toString();
        locationId = prediction.getPlaceId();
        isAutoPrediction = true;
    }
}
