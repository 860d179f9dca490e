/*
 * Declares the app's REST API as a Retrofit interface, so Retrofit generates each call from the
 * annotations and resolves every relative path against the base URL of the Retrofit instance that
 * creates it. Almost every argument travels as a URL query parameter, even on POST and PUT; only
 * postAvatar sends a request body. The caller authenticates by passing user_token as a query
 * parameter on each call that needs it. Most calls parse the body into DorviRaResponse, so a
 * non-2xx status arrives as an HttpException error. Calls typed Response<ResponseBody> hand back
 * every status unparsed, and Completable calls discard the body.
 */
package com.dorvira.model.data.managers;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Generic networking Retrofit interface
 */
public interface RetrofitService {

    /********
     * DOWNLOADS
     ********/

    @GET
    @Streaming
    Observable<Response<ResponseBody>> downloadFile(@Url String url);

    /********
     * ACTIVITY
     ********/

    @GET("activity")
    Observable<DorviRaResponse> getActivityFeed(@Query("user_token") String user_token,
            @Query("page") int page);

    /********
     * ADMIN
     ********/

    @POST("api/abuse_reports")
    Observable<DorviRaResponse> postAbuseReport(@Query("abuse_report[recording_id]") long recordingId);

    /**
     * The Java parameter named id fills the commentId path segment, so the comment being reported
     * is identified by the URL alone.
     */
    @POST("api/recordings/{recordingId}/comments/{commentId}/abuse_reports")
    Observable<DorviRaResponse> postCommentReportAbuse(@Path("recordingId") long recordingId,
            @Path("commentId") long id);

    /********
     * DISCOVER
     ********/

    @GET("api/discover_sections")
    Observable<DorviRaResponse> getDiscoverSections();

    /**
     * The section id comes from the sections listed by getDiscoverSections; the call sends no
     * token or paging.
     */
    @GET("api/discover_sections/{id}/recordings")
    Observable<DorviRaResponse> getDiscoverSectionVideos(@Path("id") long id);

    /********
     * FAVOURITES
     ********/

    @GET("api/users/{id}/favourites")
    Observable<DorviRaResponse> getUserFavourites(@Path("id") long userId,
            @Query("user_token") String user_token, @Query("page") int page);

    /**
     * Path values are URL-encoded by Retrofit; a long always renders as plain digits, e.g. 42
     * becomes api/recordings/42/favourites.
     */
    @POST("api/recordings/{recordingId}/favourites")
    Observable<DorviRaResponse> addFavouriteRecording(@Path("recordingId") long recordingId,
            @Query("user_token") String user_token);

    /**
     * The favourite id is a String path segment, so any slash or space in it is percent-encoded
     * rather than splitting the path.
     */
    @DELETE("api/recordings/{recording_id}/favourites/{id}")
    Observable<DorviRaResponse> removeFavouriteRecording(@Path("recording_id") long recordingId,
            @Path("id") String id,
            @Query("user_token") String user_token);

    /********
     * MATCHING
     ********/

    @GET("api/contacts")
    Observable<DorviRaResponse> getContacts(@Query("user_token") String user_token,
            @Query("page") int page);

    /**
     * Same endpoint as getContacts, but the request carries no page parameter at all.
     */
    @GET("api/contacts")
    Observable<DorviRaResponse> getContactsWithoutPage(
            @Query("user_token") String user_token);

    /**
     * Each map entry becomes one extra query parameter after user_token; Retrofit throws
     * IllegalArgumentException for a null key or value.
     */
    @POST("api/friends")
    Observable<DorviRaResponse> postFriends(@Query("user_token") String user_token,
            @QueryMap Map<String, String> hashmap);

    /********
     * MESSAGES
     ********/

    @GET("api/messages")
    Observable<DorviRaResponse> getMessages(@Query("source") String source,
            @Query("page") int page, @Query("user_token") String user_token);

    /**
     * The archived flag is a fixed query string in the relative URL, and Retrofit appends
     * user_token after it with an ampersand.
     */
    @PUT("api/messages/{messageId}/?murge[archived]=true")
    Observable<DorviRaResponse> archiveMessage(@Path("messageId") long messageId,
            @Query("user_token") String user_token);

    /**
     * seenId is a primitive long, so it is always sent, including 0.
     */
    @PUT("api/messages/{messageId}")
    Observable<DorviRaResponse> putLastSeenRecording(@Path("messageId") long messageId,
            @Query("murge[last_seen_recording]") long seenId,
            @Query("user_token") String user_token);

    /********
     * MOBILE DEVICES
     ********/

    @POST("api/mobile_devices")
    Observable<DorviRaResponse> postMobileDevice(
            @Query("mobile_platform[manufacturer]") String manufacturer,
            @Query("mobile_platform[model]") String model,
            @Query("mobile_platform[os]") String os,
            @Query("mobile_platform[appVersion]") String app_version,
            @Query("mobile_device[registration_id]") String registration_id);

    /**
     * Unlike unregisterMobileDevice, this sends user_token, tying the registration id to the
     * logged-in user.
     */
    @PUT("api/mobile_devices/{registrationId}")
    Observable<DorviRaResponse> updateMobileDevice(
            @Path("registrationId") String registration_id,
            @Query("user_token") String user_token);

    /**
     * Sends no user_token; the registration id in the path is the only identifier.
     */
    @DELETE("api/mobile_devices/{registrationId}")
    Observable<DorviRaResponse> unregisterMobileDevice(
            @Path("registrationId") String registration_id);

    /********
     * MURGES
     ********/

    @GET("api/murges/{id}/recordings")
    Observable<DorviRaResponse> getMurgeRecordings(@Path("id") long murgeId,
            @Query("offset") int offset, @Query("per_page") int perPage,
            @Query("user_token") String user_token);

    /**
     * Crowns one recording of the murge; both ids are primitives and always present.
     */
    @POST("api/murges/{id}/crowns")
    Observable<DorviRaResponse> postCrown(@Path("id") long murgeId,
            @Query("crown[recording_id]") long recordingId,
            @Query("user_token") String user_token);

    /**
     * Returns the murge's gems as a DorviRaResponse for the token's user.
     */
    @GET("api/murges/{id}/gems")
    Observable<DorviRaResponse> getGems(@Path("id") long murgeId,
            @Query("user_token") String user_token);

    /**
     * A long[] repeats the key once per element, e.g. {4, 9} gives two gem[recording_ids][]
     * parameters with 4 and 9; an empty array adds none.
     */
    @POST("api/murges/{id}/gems")
    Observable<DorviRaResponse> postGem(@Path("id") long murgeId,
            @Query("user_token") String user_token,
            @Query("gem[recording_ids][]") long[] recording,
            @Query("gem[name]") String name);

    /**
     * Completable completes on any 2xx status and fails with HttpException otherwise; the response
     * body is never read.
     */
    @DELETE("api/murges/{id}/subscriptions/{userId}")
    Completable deleteSubscription(@Path("id") long murgeId,
            @Path("userId") long userId,
            @Query("user_token") String userToken);

    /**
     * The trailing slash is part of the path and is sent as written.
     */
    @POST("api/murges/{id}/subscriptions/")
    Completable postSubscription(@Path("id") long murgeId,
            @Query("user_token") String userToken);

    /**
     * A null topic is left out of the query, while page and perPage are primitives and always
     * sent.
     */
    @GET("api/murges")
    Observable<DorviRaResponse> getMurgesByTopic(@Query("topic") String topic,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("user_token") String user_token);

    /**
     * Sends DELETE to the murge's users/{userId} resource.
     */
    @DELETE("api/murges/{id}/users/{userId}")
    Observable<DorviRaResponse> deleteMessage(@Path("id") long murgeId,
            @Path("userId") long userId,
            @Query("user_token") String userToken);

    /**
     * Fetches the murge's timeline for the token's user.
     */
    @GET("api/murges/{id}/timeline")
    Observable<DorviRaResponse> getTimeline(@Path("id") long murgeId,
            @Query("user_token") String userToken);

    /**
     * The access value is sent verbatim as murge[access]; no check is made here on which strings
     * are accepted.
     */
    @PUT("api/murges/{id}")
    Observable<DorviRaResponse> setAccess(@Path("id") long murgeId,
            @Query("murge[access]") String access,
            @Query("user_token") String userToken);

    /********
     * PACKS
     ********/

    @GET("api/packs")
    Observable<DorviRaResponse> getPacks();

    /**
     * Paging is by page number and page size; the call sends no user token.
     */
    @GET("api/packs/{id}/songs")
    Observable<DorviRaResponse> getPackSongs(@Path("id") long packId,
            @Query("page") int page, @Query("per_page") int perPage);

    /********
     * PASSWORD RESET
     ********/

    @POST("api/password_resets")
    Observable<DorviRaResponse> postPasswordReset(@Query("password_reset[email]") String email);

    /**
     * The path is the literal segment token; the perishable token travels as a query parameter.
     * With Response<ResponseBody>, an error status is emitted as a normal Response, so callers
     * must check isSuccessful.
     */
    @PUT("api/password_resets/token")
    Observable<Response<ResponseBody>> putNewPasswordWithToken(
            @Query("password_reset[perishable_token]") String token,
            @Query("user[password]") String password);

    /********
     * SIGNUP
     ********/

    @GET("api/users")
    Observable<DorviRaResponse> getUserByName(@Query("name") String searchString);

    /**
     * Retrofit skips null query values, so passing null for a field leaves it out of the update,
     * e.g. only a new location is sent when every other field is null.
     */
    @PUT("api/users/{id}")
    Observable<DorviRaResponse> putUser(@Path("id") long userId,
            @Query("user[name]") String name,
            @Query("user[email]") String email,
            @Query("user[password]") String password,
            @Query("user[display_name]") String displayName,
            @Query("user[about_me]") String aboutMe,
            @Query("user[website]") String website,
            @Query("user[location]") String location,
            @Query("user_token") String userToken);

    /**
     * Hashtag search by free-text query with page-number paging.
     */
    @GET("api/hashtags")
    Observable<DorviRaResponse> getTags(@Query("query") String searchString,
            @Query("page") int page,
            @Query("per_page") int perPage);

    /**
     * Same paging shape as getTags, against the locations resource.
     */
    @GET("api/locations")
    Observable<DorviRaResponse> getLocations(
            @Query("query") String searchString,
            @Query("page") int page,
            @Query("per_page") int perPage);

    /**
     * The same api/users POST as the phone, Facebook, Snapchat and Google signups; the request
     * differs only by which user[...] parameters are present.
     */
    @POST("api/users")
    Observable<DorviRaResponse> postSignup(
            @Query("user[name]") String name,
            @Query("user[email]") String email,
            @Query("user[password]") String password,
            @Query("user[country_code]") String country_code);

    /**
     * Uses phone_token in place of email and password, with no user[ prefix on that key.
     */
    @POST("api/users")
    Observable<DorviRaResponse> postPhoneSignup(
            @Query("user[name]") String name,
            @Query("phone_token") String phoneToken,
            @Query("user[country_code]") String country_code);

    /********
     * SESSION
     ********/

    @POST("api/sessions")
    Observable<DorviRaResponse> postLogin(@Query("session[email]") String email,
            @Query("session[password]") String password);

    /**
     * Shares api/sessions with the other logins; the request differs only by which session[...]
     * parameter it carries.
     */
    @POST("api/sessions")
    Observable<DorviRaResponse> postLoginWithFacebook(
            @Query("session[facebook_token]") String facebookToken);

    /**
     * Creates an account from a Facebook token plus a chosen name.
     */
    @POST("api/users")
    Observable<DorviRaResponse> signupWithFacebook(
            @Query("user[facebook_token]") String facebookToken,
            @Query("user[name]") String name);

    /**
     * Logs in with the Snapchat id alone, with no password.
     */
    @POST("api/sessions")
    Observable<DorviRaResponse> postLoginWithSnap(@Query("session[snapchat_id]") String snapId);

    /**
     * Snapchat counterpart of signupWithFacebook.
     */
    @POST("api/users")
    Observable<DorviRaResponse> signupWithSnap(@Query("user[snapchat_id]") String snapId,
            @Query("user[name]") String name);

    /**
     * Google counterpart of signupWithFacebook.
     */
    @POST("api/users")
    Observable<DorviRaResponse> signupWithGoogle(
            @Query("user[google_token]") String authToken,
            @Query("user[name]") String name);

    /**
     * Google counterpart of postLoginWithFacebook.
     */
    @POST("api/sessions")
    Observable<DorviRaResponse> postLoginWithGoogle(
            @Query("session[google_token]") String authToken);

    /**
     * The only call here that is parsed into PhoneTokenResponse instead of DorviRaResponse.
     */
    @POST("api/phone_numbers")
    Observable<PhoneTokenResponse> postPhone(
            @Query("phone_number[country_code]") String country_code,
            @Query("phone_number[cellphone]") String cellphone);

    /**
     * The phone token goes into the path and the code goes into the token query parameter.
     */
    @PUT("api/phone_numbers/{phone_token}")
    Observable<DorviRaResponse> verifyPhone(@Path("phone_token") String phoneToken,
            @Query("token") String token);

    /**
     * type selects what is searched; SearchManager passes users.
     */
    @GET("api/search")
    Observable<DorviRaResponse> searchUsers(@Query("query") String query, @Query("type") String type,
            @Query("page") int page,
            @Query("per_page") int perPage);

    /**
     * The flag is a String and is sent verbatim, so the caller chooses its textual form.
     */
    @PUT("api/users/{id}")
    Observable<DorviRaResponse> putMixpanelNotificationsEnabled(
            @Path("id") long userId,
            @Query("user[mixpanel_notifications_enabled]") String mixpanelNotificationsEnabled,
            @Query("user_token") String userToken);

    /**
     * Same update endpoint as putUser, carrying only the push-notification flag.
     */
    @PUT("api/users/{id}")
    Observable<DorviRaResponse> putNotificationsEnabled(@Path("id") long userId,
            @Query("user[push_notifications_enabled]") String pushNotificationsEnabled,
            @Query("user_token") String userToken);

    /********
     * NOTIFICATIONS
     ********/

    @PUT("api/pushes/{id}")
    Observable<Response<ResponseBody>> putNotificationState(
            @Path("id") long pushId,
            @Query("push[state]") String pushState,
            @Query("user_token") String userToken);

    /**
     * Fetches one recording by id for the token's user.
     */
    @GET("api/recordings/{id}")
    Observable<DorviRaResponse> getRecording(@Path("id") long recordingId,
            @Query("user_token") String userToken);

    /********
     * RATINGS
     ********/

    @GET("api/users/{id}/ratings")
    Observable<DorviRaResponse> getRatings(@Path("id") long userId,
            @Query("user_token") String userToken);

    /**
     * The rating is sent as a raw int; no range is enforced here.
     */
    @POST("api/recordings/{recordingId}/ratings")
    Observable<DorviRaResponse> rateRecording(@Path("recordingId") long recordingId,
            @Query("rating") int rating,
            @Query("user_token") String userToken);

    /********
     * RECORDINGS
     ********/

    @GET("api/recordings/recommended")
    Observable<DorviRaResponse> getRecommendedRecordings(
            @Query("page") int page,
            @Query("per_page") int perPage);

    /**
     * Fetches a different resource from getRecommendedRecordings, api/discover, with identical
     * paging parameters.
     */
    @GET("api/discover")
    Observable<DorviRaResponse> getPersonalisedRecommendedRecordings(
            @Query("page") int page,
            @Query("per_page") int perPage);

    /**
     * Takes no parameters, so it sends neither paging nor a token.
     */
    @GET("api/recordings/showcase")
    Observable<DorviRaResponse> getTrendingRecordings();

    /**
     * Same endpoint as getRecordingsByTag but without sort.
     */
    @GET("api/hashtags/{tag}")
    Observable<DorviRaResponse> getFeaturedRecordings(@Path("tag") String tag,
            @Query("page") int page,
            @Query("per_page") int perPage);

    /**
     * A null sort is omitted, which makes the request identical to getFeaturedRecordings.
     */
    @GET("api/hashtags/{tag}")
    Observable<DorviRaResponse> getRecordingsByTag(
            @Path("tag") String tag,
            @Query("sort") String sort,
            @Query("page") int page,
            @Query("per_page") int perPage);

    /**
     * The location id comes from the ids in getLocations results.
     */
    @GET("api/locations/{id}/recordings")
    Observable<DorviRaResponse> getRecordingsByLocation(
            @Path("id") long locationId,
            @Query("page") int page,
            @Query("per_page") int perPage);

    /**
     * Null values are omitted, so a caller can store just one provider's credentials, e.g. only
     * the two SoundCloud tokens, by passing null for the rest.
     */
    @PUT("api/users/{id}")
    Observable<DorviRaResponse> putUserTokens(@Path("id") long id,
            @Query("user[twitter_key]") String twitterAccessToken,
            @Query("user[twitter_secret]") String twitterAccessTokenSecret,
            @Query("user[youtube_key]") String youtubeRefreshToken,
            @Query("user[facebook_token]") String facebookToken,
            @Query("user[soundcloud_access_token]") String soundcloudAccessToken,
            @Query("user[soundcloud_refresh_token]") String soundcloudRefreshToken,
            @Query("user_token") String userToken);

    /**
     * The uploaded image's key is sent as new_avatar_s3_key; no file content is sent.
     */
    @PUT("api/users/{id}")
    Observable<DorviRaResponse> putUserAvatar(@Path("id") long id,
            @Query("user[new_avatar_s3_key]") String imageURL,
            @Query("user_token") String userToken);

    /********
     * TRACKS
     ********/

    @GET("api/tracks/{id}")
    Observable<DorviRaResponse> getTrack(@Path("id") long trackId);

    /**
     * Like the other Completable calls, success is signalled by completion alone, with no body.
     */
    @DELETE("api/gems/{gemId}")
    Completable deleteGem(@Path("gemId") long id,
            @Query("user_token") String userToken);

    /**
     * Lists the recordings in a gem for the token's user.
     */
    @GET("api/gems/{id}/recordings")
    Observable<DorviRaResponse> getGemRecordings(@Path("id") long id,
            @Query("user_token") String userToken);

    /********
     * USER
     ********/

    @DELETE("api/recordings/{recordingId}")
    Completable deleteRecording(@Path("recordingId") long id,
            @Query("id") long murgeId,
            @Query("user_token") String user_token);

    /**
     * Removes one comment of a recording, identified by both path ids.
     */
    @DELETE("api/recordings/{recordingId}/comments/{commentId}")
    Observable<DorviRaResponse> deleteComment(@Path("recordingId") long recordingId,
            @Path("commentId") long commentId,
            @Query("user_token") String user_token);

    /**
     * Path order matters: the user being unfollowed comes first and the caller's own id second, as
     * a follower entry of that user.
     */
    @DELETE("api/users/{id_to_unfollow}/followers/{my_id}")
    Observable<DorviRaResponse> deleteFollowing(
            @Path("id_to_unfollow") long id_to_unfollow,
            @Path("my_id") long my_id,
            @Query("user_token") String user_token);

    /**
     * Adds the token's user as a follower of id_to_follow.
     */
    @POST("api/users/{id_to_follow}/followers")
    Observable<DorviRaResponse> postFollowing(
            @Path("id_to_follow") long id_to_follow,
            @Query("user_token") String user_token);

    /**
     * Each interest id becomes its own interests[ids][] parameter, as in postGem.
     */
    @POST("api/users/{id}/interests")
    Observable<DorviRaResponse> setInterests(@Path("id") long userId,
            @Query("user_token") String user_token,
            @Query("interests[ids][]") long[] interestIds);

    /**
     * Anonymous fetch; the overload below adds user_token.
     */
    @GET("api/users/{id}")
    Observable<DorviRaResponse> getUser(@Path("id") long id);

    /**
     * A null token is omitted, producing the same request as the single-argument overload.
     */
    @GET("api/users/{id}")
    Observable<DorviRaResponse> getUser(@Path("id") long id,
            @Query("user_token") String user_token);

    /**
     * Takes no parameters and needs no token.
     */
    @GET("api/users/featured")
    Observable<DorviRaResponse> fetchFeaturedUsers();

    /**
     * include_processing=true is fixed in the relative URL; user_token, page and per_page are
     * appended after it.
     */
    @GET("api/users/{id}/recordings/?include_processing=true")
    Observable<DorviRaResponse> getUserRecordings(@Path("id") long id,
            @Query("user_token") String user_token,
            @Query("page") int page,
            @Query("per_page") int perPage);

    /**
     * A null query is omitted, so the follower list is unfiltered.
     */
    @GET("api/users/{id}/followers")
    Observable<DorviRaResponse> getFollowers(@Path("id") long id,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("query") String query);

    /**
     * Mirrors getFollowers for the users this user follows.
     */
    @GET("api/users/{id}/following")
    Observable<DorviRaResponse> getFollowing(@Path("id") long id,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("query") String query);

    /**
     * Lists a user's gems, sending the token alongside.
     */
    @GET("api/users/{id}/gems")
    Observable<DorviRaResponse> getUserGems(@Path("id") long id,
            @Query("user_token") String user_token);

    /**
     * Primitive parameters are always sent, so parent_id and murge_id go out as 0 when unset and
     * the int flags as 0 or 1. Doubles are formatted with String.valueOf, e.g. 51.5. Null strings
     * are left out, and recording_users repeats its key per id.
     */
    @POST("api/recordings")
    Observable<DorviRaResponse> postRecordingDetails(
            @Query("recording[track_id]") long track_id,
            @Query("recording[s3_key]") String s3_key,
            @Query("recording[caption]") String caption,
            @Query("recording[processed_locally]") int processed_locally,
            @Query("recording[state]") String state,
            @Query("recording[post_to_facebook]") int post_to_facebook,
            @Query("recording[post_to_twitter]") int post_to_twitter,
            @Query("recording[parent_id]") long parent_id,
            @Query("recording[murge_id]") long murge_id,
            @Query("recording[users][]") long[] recording_users,
            @Query("recording[duration]") int duration,
            @Query("recording[latitude]") double latitude,
            @Query("recording[longitude]") double longitude,
            @Query("recording[locationGoogleId]") String locationGoogleId,
            @Query("recording[locationName]") String locationName,
            @Query("recording[max_duration]") int max_duration,
            @Query("recording[closed]") int closed,
            @Query("recording[topic]") String topic,
            @Query("user_token") String user_token);

    /**
     * The comment text is URL-encoded as a query value rather than sent as a body.
     */
    @POST("api/recordings/{recordingId}/comments")
    Observable<DorviRaResponse> postComment(@Path("recordingId") long id,
            @Query("comment[body]") String comment,
            @Query("user_token") String user_token);

    /**
     * Sends no user_token; comments are paged by page number only.
     */
    @GET("api/recordings/{recordingId}/comments")
    Observable<DorviRaResponse> getComments(@Path("recordingId") long recordingId,
            @Query("page") int page);

    /**
     * Paged feed for the token's user.
     */
    @GET("api/feed")
    Observable<DorviRaResponse> getUserFeedRecordings(
            @Query("user_token") String user_token,
            @Query("page") int page);

    /**
     * The play duration is a long; its unit is not stated here.
     */
    @POST("api/recordings/{recordingId}/plays")
    Observable<DorviRaResponse> postPlay(@Path("recordingId") long recordingId,
            @Query("play[duration]") long duration,
            @Query("user_token") String user_token);

    @Multipart
    @POST("api/users/{id}/images")
    Observable<DorviRaResponse> postAvatar(@Path("id") long userId,
            @Part MultipartBody.Part avatar,
            @Query("user_token") String user_token);

    /********
     * SONGS
     ********/

    @POST("api/songs")
    Observable<DorviRaResponse> postSong(@Query("song[soundcloud_id]") long songId,
            @Query("song[pack_id]") Long packId,
            @Query("user_token") String user_token);

}
