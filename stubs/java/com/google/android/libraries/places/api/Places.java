// Stand-in for the Places SDK (1.x/2.x API) class com.google.android.libraries.places.api.Places.
// No request leaves the machine: the client answers from a small list of places, read at initialize
// from the app asset "places.json" (shipped as stubs/assets/places.json), a JSON array of
// {"id", "name", "address", "lat", "lng"} objects.
//  * findAutocompletePredictions: the places whose name holds the typed query (any case);
//  * fetchPlace: the place with that id, or a failed task for an unknown id;
//  * findCurrentPlace: every place, nearest to the device's last known location first, with
//    likelihoods in proportion to 1 / (1 + distance in metres) that add up to 1. The task fails
//    without the location permission or a last known location.
// Answers hold only the fields the request asked for. Listeners run on the main thread, as with
// any completed Task. The API key is not used.
package com.google.android.libraries.places.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the library's Places, there is no static isInitialized method.
 */
public final class Places {

    private static final String TAG = "Places";
    private static final String PLACES_ASSET = "places.json";

    private static Context appContext;
    private static List<Place> places;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        appContext = context.getApplicationContext();
        if (places == null) {
            places = readPlaces(appContext);
        }
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (appContext == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new Client(appContext);
    }

    private static synchronized List<Place> currentPlaces() {
        return places == null ? Collections.<Place>emptyList() : new ArrayList<>(places);
    }

    private static List<Place> readPlaces(Context context) {
        List<Place> result = new ArrayList<>();
        try (InputStream in = context.getAssets().open(PLACES_ASSET)) {
            StringBuilder text = new StringBuilder();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                text.append(new String(buffer, 0, n, "UTF-8"));
            }
            JSONArray array = new JSONArray(text.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                result.add(Place.builder()
                        .setId(o.getString("id"))
                        .setName(o.optString("name", null))
                        .setAddress(o.optString("address", null))
                        .setLatLng(new LatLng(o.getDouble("lat"), o.getDouble("lng")))
                        .build());
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "No " + PLACES_ASSET + " asset; the place list is empty");
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read " + PLACES_ASSET, e);
        }
        return result;
    }

    private static Place withFields(Place place, List<Place.Field> fields) {
        return Place.builder()
                .setId(fields.contains(Place.Field.ID) ? place.getId() : null)
                .setName(fields.contains(Place.Field.NAME) ? place.getName() : null)
                .setAddress(fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null)
                .setLatLng(fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null)
                .build();
    }

    private static ApiException failure(int code, String message) {
        return new ApiException(new Status(code, message));
    }

    private static final class Client implements PlacesClient {

        private final Context context;

        Client(Context context) {
            this.context = context;
        }

        @Override
        public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
            // Only ACCESS_FINE_LOCATION is checked here, while the library's findCurrentPlace also
            // requires ACCESS_WIFI_STATE.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return Tasks.forException(failure(CommonStatusCodes.DEVELOPER_ERROR, "ACCESS_FINE_LOCATION is not granted"));
            }
            Location here = lastKnownLocation();
            if (here == null) {
                return Tasks.forException(failure(CommonStatusCodes.ERROR, "No last known location"));
            }
            List<Place> list = currentPlaces();
            final float[] distances = new float[list.size()];
            List<Integer> order = new ArrayList<>();
            double sum = 0;
            for (int i = 0; i < list.size(); i++) {
                LatLng latLng = list.get(i).getLatLng();
                float[] result = new float[1];
                Location.distanceBetween(here.getLatitude(), here.getLongitude(), latLng.latitude, latLng.longitude, result);
                distances[i] = result[0];
                sum += 1.0 / (1.0 + distances[i]);
                order.add(i);
            }
            Collections.sort(order, (a, b) -> Float.compare(distances[a], distances[b]));
            List<PlaceLikelihood> likelihoods = new ArrayList<>();
            for (int i : order) {
                double likelihood = (1.0 / (1.0 + distances[i])) / sum;
                likelihoods.add(PlaceLikelihood.newInstance(withFields(list.get(i), request.getPlaceFields()), likelihood));
            }
            return Tasks.forResult(FindCurrentPlaceResponse.newInstance(likelihoods));
        }

        private Location lastKnownLocation() {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location latest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
            return latest;
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery() == null ? "" : request.getQuery().trim();
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (!query.isEmpty()) {
                String needle = query.toLowerCase(Locale.ROOT);
                for (Place place : currentPlaces()) {
                    if (place.getName() != null && place.getName().toLowerCase(Locale.ROOT).contains(needle)) {
                        predictions.add(AutocompletePrediction.newInstance(place.getId(), place.getName(), place.getAddress(), query));
                    }
                }
            }
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            for (Place place : currentPlaces()) {
                if (place.getId() != null && place.getId().equals(request.getPlaceId())) {
                    return Tasks.forResult(FetchPlaceResponse.newInstance(withFields(place, request.getPlaceFields())));
                }
            }
            return Tasks.forException(failure(CommonStatusCodes.ERROR, "No place with id " + request.getPlaceId()));
        }
    }
}
