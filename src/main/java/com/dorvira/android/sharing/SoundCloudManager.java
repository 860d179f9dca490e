/*
 * Handles SoundCloud sign-in and track listing, keeping the OAuth token and user name in the
 * engine's app preferences. getSoundCloudConnectUrl builds the authorization page address. The
 * code sent back to the redirect URI goes to getToken, which exchanges it for an access token and
 * then chains getUsername. getUsername fetches the profile and stores token and name through
 * setLoggedInUser. getUserTracks reads the stored token to list the user's tracks as
 * SoundCloudTrack objects. Each network observable subscribes on the IO scheduler, so its HTTP
 * calls run off the subscriber's thread.
 */
package com.dorvira.android.sharing;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.io.http.HTTPClient;
import com.dorvira.model.io.http.HTTPRequest;
import com.dorvira.model.io.http.HTTPResponse;
import com.dorvira.model.io.http.RequestParams;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudManager {

    /**
     * Preference keys shared by the store, read and logout methods; changing one strands values
     * saved under the old key.
     */
    static String SOUNDCLOUD_OAUTH_TOKEN = "soundcloud_nonexpiring_token";
    static String SOUNDCLOUD_USERNAME = "soundcloud_username";

    /**
     * commit writes synchronously, so isAuthenticated returns false as soon as this returns.
     */
    public static void logout() {
        SharedPreferences.Editor editor = DorviRaEngine.engine().appPreferences().edit();
        editor.remove(SOUNDCLOUD_OAUTH_TOKEN);
        editor.remove(SOUNDCLOUD_USERNAME);
        editor.commit();
    }
    public static void setLoggedInUser(String oauthToken, String username) {
        SharedPreferences.Editor editor = DorviRaEngine.engine().appPreferences().edit();
        editor.putString(SOUNDCLOUD_OAUTH_TOKEN, oauthToken);
        editor.putString(SOUNDCLOUD_USERNAME, username);
        editor.commit();

        // Also hands the token to UserManager; its result goes to the engine's error catcher, so a
        // failure there does not reach this method's caller.
        UserManager.updateTokens(null, null, null,
                null, oauthToken, "").subscribe(DorviRaEngine.errorCatcher());
    }



    /**
     * getAccessToken defaults to "" when nothing is stored, so a missing token gives false.
     */
    public static boolean isAuthenticated(){
        return !SoundCloudManager.getAccessToken().equals("");
    }

    private static String getAccessToken() {
        return DorviRaEngine.engine().appPreferences().getString(SOUNDCLOUD_OAUTH_TOKEN, "");
    }

    /**
     * Emits one list of the user's tracks. A JSON error stops parsing, but the tracks read so far
     * are still emitted; HTTP or other failures go to onError instead.
     */
    public static Observable<List<SoundCloudTrack>> getUserTracks() {
        return Observable.<List<SoundCloudTrack>>create(observer -> {
            try {
                RequestParams params = new RequestParams("oauth_token", SoundCloudManager.getAccessToken());
                String url = DorviRaEngine.engine().getSoundCloudApiUrl() + "/me/tracks?" + params.format();
                HTTPResponse response = new HTTPClient().execute(new HTTPRequest(HTTPRequest.Type.GET, url));
                List<SoundCloudTrack> ret = new ArrayList<>();
                try {
                    JSONArray jArr = new JSONArray(response.getEntityString());
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject obj = jArr.getJSONObject(i);
                        long id = obj.getLong("id");
                        String title = obj.getString("title");
                        String format = obj.getString("original_format");
                        String trackUrl = obj.getString("artwork_url");
                        // The stream URL gets the same oauth_token query string, so the stream
                        // request carries the user's authorization.
                        String streamUrl = obj.getString("stream_url") + "?" + params.format();
                        // Only the state value "finished" counts; any other state gives false.
                        boolean available = obj.getString("state").equals("finished");
                        // isNull is checked first because a JSON null is present as a key; only a
                        // present, non-null, non-empty download_url counts.
                        boolean downloadable = !obj.isNull("download_url") && !TextUtils.isEmpty(obj.getString("download_url"));
                        // Falls back to the user's avatar when artwork_url is empty or the
                        // literal text "null", provided the user has an avatar_url.
                        if ((TextUtils.isEmpty(trackUrl) || trackUrl.equals("null")) && obj.has("user") && obj.getJSONObject("user").has("avatar_url")) {
                            trackUrl = obj.getJSONObject("user").getString("avatar_url");
                        }
                        ret.add(new SoundCloudTrack(id, title, trackUrl, format, available, downloadable, streamUrl));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.onNext(ret);
                Log.d("HTTP", "HTTP: OK");
            } catch (Exception e) {
                Log.e("HTTP", "Error in http connection " + e.toString());
                observer.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static String userName() {
        return DorviRaEngine.engine().appPreferences().getString(SOUNDCLOUD_USERNAME, "");
    }

    /**
     * The redirect_uri here, built as scheme + "://" + callback, must match the one getToken sends
     * with the code; scope non-expiring and response_type code request an authorization code.
     */
    public static String getSoundCloudConnectUrl() {
        RequestParams params = new RequestParams(
                "client_id", DorviRaEngine.engine().getSoundCloudId(),
                "redirect_uri", DorviRaEngine.engine().getSoundCloudScheme() + "://" + DorviRaEngine.engine().getSoundCloudCallback(),
                "scope", "non-expiring",
                "response_type", "code"
        );
        return DorviRaEngine.engine().getSoundCloudApiUrl() + "/connect?" + params.format();
    }

    /**
     * Exchanges an authorization code for an access token by POST to /oauth2/token, then fetches
     * the user name. Emits true once name and token are stored, then completes; failures are
     * reported through onError.
     */
    public static Observable<Boolean> getToken(String authCode) {
        // The parameters are built on the calling thread, while the request runs on an IO thread
        // only when the observable is subscribed.
        RequestParams params = new RequestParams(
                "client_id", DorviRaEngine.engine().getSoundCloudId(),
                "client_secret", DorviRaEngine.engine().getSoundCloudSecret(),
                "redirect_uri", DorviRaEngine.engine().getSoundCloudScheme() + "://" + DorviRaEngine.engine().getSoundCloudCallback(),
                "grant_type", "authorization_code",
                "code", authCode
        );

        return Observable.<Boolean>create(observer -> {
            HTTPRequest req = new HTTPRequest(HTTPRequest.Type.POST, DorviRaEngine.engine().getSoundCloudApiUrl() + "/oauth2/token");
            req.setBodyParams(params);
            HTTPClient client = new HTTPClient();
            HTTPResponse response = null;
            try {
                response = client.execute(req);
            } catch (IOException e) {
                e.printStackTrace();
                observer.onError(new Throwable("Error fetching user name: " + e.getMessage()));
                return;
            }
            // Any status other than 200 fails the observable with the response in the message and
            // stops before parsing.
            if (response.getStatusCode() == 200) {// ok
            } else {
                observer.onError(new Throwable("Error fetching user name: " + response));
                return;
            }
            String accessToken;
            try {
                JSONObject res = new JSONObject(response.getEntityString());
                accessToken = res.getString("access_token");

                // getUsername runs as its own IO subscription and its events are relayed: its name
                // becomes true, and its completion or error is passed on.
                SoundCloudManager.getUsername(accessToken).subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(new Throwable("Error fetching user name: " + e.getMessage()));
                    }

                    @Override
                    public void onNext(String username) {
                        observer.onNext(true);
                    }
                });
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                observer.onError(e);
            }

        })
        .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches /me with the given token and stores token and name via setLoggedInUser before
     * emitting, so isAuthenticated is already true when subscribers receive the name.
     */
    private static Observable<String> getUsername(String accessToken) {
        return Observable.<String>create(observer -> {
            String url = DorviRaEngine.engine().getSoundCloudApiUrl() + "/me?" + new RequestParams("oauth_token", accessToken).format();
            HTTPResponse response = null;
            try {
                response = new HTTPClient().execute(new HTTPRequest(HTTPRequest.Type.GET, url));
                JSONObject res = new JSONObject(response.getEntityString());
                String username = res.getString("username");
                SoundCloudManager.setLoggedInUser(accessToken, username);
                observer.onNext(username);
                observer.onComplete();
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                observer.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * One track entry; imgUrl holds the artwork or avatar URL, and streamUrl already includes the
     * token query.
     */
    public static class SoundCloudTrack {
        public long id;
        public String title;
        public String imgUrl;
        private String format;
        private boolean processed;
        private boolean available;
        private String trackUrl;

        public String streamUrl;

        public SoundCloudTrack(long id, String t, String imgUrl, String format, boolean processed, boolean available, String streamUrl) {
            this.id = id;
            title = t;
            this.imgUrl = imgUrl;
            this.format = format;
            this.processed = processed;
            this.available = available;
            this.streamUrl = streamUrl;
        }

        /**
         * Case-insensitive match: "MP3" and "wav" pass, "flac" fails.
         */
        public boolean isSupportedFormat() {
            return format.equalsIgnoreCase("mp3") || format.equalsIgnoreCase("wav");
        }

        public boolean isProcessed() {
            return processed;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
