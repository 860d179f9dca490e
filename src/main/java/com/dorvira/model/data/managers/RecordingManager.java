/*
 * Wraps server calls for recordings, comments, favourites, gems, subscriptions and murge lists
 * into RxJava streams. Authenticated calls read the logged-in user's token from UserManager first.
 * Recording list responses pass through ToMurgeRecordings, which links each recording to its
 * murge, user, location, friends and related recordings and stores them in ObjectCache. They often
 * then pass through ToIdList, so callers receive only ids and read the objects back from the
 * cache. Gem responses go through ToGems in the same way. When no user is logged in, most
 * token-using methods return an empty Observable or an already-completed Completable instead of
 * calling the server.
 */
package com.dorvira.model.data.managers;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.vo.CommentVO;
import com.dorvira.model.data.vo.FeedItemVO;
import com.dorvira.model.data.vo.GemVO;
import com.dorvira.model.data.vo.LocationSearchVO;
import com.dorvira.model.data.vo.MurgeVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.UserVO;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Made for fetching recordings. And would be used to obtain other actions
 * required to be done by recordings
 */
public class RecordingManager {

    /**
     * Featured recordings fetch request data, from server given page and convert
     * response into list.
     */
    public static Observable<List<Long>> fetchFeatured(int page) {
        // The request passes the fixed type "featured" with the engine's page size; the two maps
        // cache the linked recordings and then emit only their ids.
        return DorviRaEngine.retroFitManager()
                .getFeaturedRecordings("featured", page, DorviRaEngine.engine().itemsPerPage())
                .map(new ToMurgeRecordings())
                .map(new ToIdList());
    }

    /**
     * Returns the raw response without any linking or caching. Without a login it returns an empty
     * Observable, which completes without emitting.
     */
    public static Observable<DorviRaResponse> fetchTimeline(long curTimeInSeconds) {
        UserVO user;
        try {
            user = UserManager.loggedInUser();
            return DorviRaEngine.retroFitManager().getTimeline(curTimeInSeconds, user.token);
        } catch (BadLoginException e) {
            e.printStackTrace();
            return Observable.empty();
        }
    }

    /**
     * Requests recommended recordings from server for the given page
     */
    public static Observable<List<Long>> fetchRecommended(int page) {
        return DorviRaEngine.retroFitManager().getRecommendedRecordings(page, DorviRaEngine.engine().itemsPerPage())
                .map(new ToMurgeRecordings())
                .map(new ToIdList());
    }

    public static Observable<List<Long>> fetchRecommendedPersonalised(int page) {
        return DorviRaEngine.retroFitManager().getPersonalisedRecommendedRecordings(page, DorviRaEngine.engine().itemsPerPage())
                .map(new ToMurgeRecordings())
                .map(new ToIdList());
    }

    /**
     * Requests trending recordings from server
     */
    public static Observable<List<Long>> fetchTrending() {
        return DorviRaEngine.retroFitManager().getTrendingRecordings()
                .map(new ToMurgeRecordings())
                .map(new ToIdList());
    }

    /**
     * If no user is logged in the token stays null but the request is still made. The result is
     * the first converted recording; an empty recordings list makes get(0) throw, and RxJava
     * delivers that as onError.
     */
    public static Observable<RecordingVO> fetch(long recordingId) {

        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        return DorviRaEngine.retroFitManager().getRecording(recordingId, token)
                .map(new ToMurgeRecordings())
                .map(recordings -> recordings.get(0));
    }

    /**
     * Emits full RecordingVO objects rather than ids. The token is read inline, so a login failure
     * yields an empty Observable.
     */
    public static Observable<List<RecordingVO>> loadMore(long murgeId, int page) {
        try {
            return DorviRaEngine.retroFitManager()
                    .getMurgeRecordings(murgeId, page, DorviRaEngine.engine().itemsPerPage(), UserManager.loggedInUser().token)
                    .map(new ToMurgeRecordings());
        } catch (BadLoginException e) {
            e.printStackTrace();
            return Observable.empty();
        }
    }

    /**
     * Fire-and-forget without a token; any error goes to the engine's error catcher.
     */
    public static void reportAbuse(long recordinfId) {
        DorviRaEngine.retroFitManager().postAbuseReport(recordinfId)
                .subscribe(DorviRaEngine.errorCatcher());

    }

    public static void reportCommentAbuse(long recordingId, long commentId) {

        DorviRaEngine.retroFitManager().postCommentReportAbuse(recordingId, commentId)
                .subscribe(DorviRaEngine.errorCatcher());
    }

    /**
     * Emits the fixed string "Notified Play" for each server response, or completes empty when
     * nobody is logged in.
     */
    public static Observable<String> notifyPlay(long recordingId, long murgeId) {

        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        if (token == null) return Observable.empty();

        return DorviRaEngine.retroFitManager().postPlay(recordingId, murgeId, token)
                .map(aVoid -> "Notified Play");
    }

    /**
     * Optimistic update: the new access value is written before the request, so readers see it at
     * once. It is restored to the old value on a login failure or when the stream errors.
     */
    public static Observable<Boolean> setAccess(MurgeVO murge, String access) {

        String oldAccess = murge.access;
        murge.access = access;

        UserVO user = null;
        try {
            user = UserManager.loggedInUser();
        } catch (BadLoginException e) {
            e.printStackTrace();
            murge.access = oldAccess;
            return UserManager.userNotLoggedInError();
        }

        return DorviRaEngine.retroFitManager().setAccess(murge.id, access, user.token)
                .doOnError(throwable -> murge.access = oldAccess)
                .map(aVoid -> true);
    }

    /**
     * Emits the first comment of the response, taken to be the one just posted, or completes
     * without items when the reply has no comments.
     */
    public static Observable<CommentVO> postComment(RecordingVO recording, String comment) {
        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        if (token == null) return Observable.empty();

        return DorviRaEngine.retroFitManager()
                .postComment(recording.id, comment, token)
                .subscribeOn(Schedulers.io())
                .flatMap(dorviRaResponse -> {

                    if (dorviRaResponse.comments != null && dorviRaResponse.comments.size() > 0) {

                        // return posted comment
                        return Observable.just(dorviRaResponse.comments.get(0));
                    } else {
                        return Observable.<CommentVO>empty();
                    }
                });
    }

    /**
     * The local favourite is recorded only after the server responds; the empty doOnError lets
     * errors pass through unchanged.
     */
    public static Observable<Boolean> addToFavourites(long recordingId) {
        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        if (token == null) return Observable.empty();

        return DorviRaEngine.retroFitManager().addFavouriteRecording(recordingId, token)
                .doOnError(throwable -> {

                })
                .map(response -> {
                    UserManager.addFavourite(recordingId);
                    return true;
                });
    }

    public static Observable<Boolean> removeFavouriteRecording(long recordingId) {

        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        if (token == null) return Observable.empty();

        // The recording id is sent twice, once as a long and once as its decimal string.
        return DorviRaEngine.retroFitManager().removeFavouriteRecording(recordingId, String.valueOf(recordingId), token)
                .doOnError(throwable -> {

                })
                .map(response -> {
                    UserManager.removeFavourite(recordingId);
                    return true;
                });
    }

    /**
     * Returns the raw server response on the IO scheduler, or an empty Observable when no one is
     * logged in.
     */
    public static Observable<DorviRaResponse> deleteComment(long commentId, long recordingId) {
        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        if (token == null) return Observable.empty();

        return DorviRaEngine.retroFitManager()
                .deleteComment(commentId, recordingId, token)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Needs no token. Each comment gets the first user whose id equals comment.user; the comment
     * list itself is returned after being updated in place.
     */
    public static Observable<List<CommentVO>> fetchComments(RecordingVO recordingVO, int page) {

        return DorviRaEngine.retroFitManager()
                .getComments(recordingVO.id, page)
                .subscribeOn(Schedulers.io())
                .map(dorviRaResponse -> {

                    for (CommentVO comment : dorviRaResponse.comments) {
                        for (UserVO user : dorviRaResponse.users) {
                            if (user.id == comment.user) {
                                comment.userVO = user;
                                break;
                            }
                        }
                    }
                    return dorviRaResponse.comments;
                });
    }

    /**
     * The recording is removed from ObjectCache only after the server call completes, so a failed
     * delete leaves the cache untouched.
     */
    public static Completable delete(long recordingId) {
        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        if (token == null) return Completable.complete();

        return DorviRaEngine.retroFitManager()
                .deleteRecording(recordingId, recordingId, token)
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> ObjectCache.delete(recordingId));
    }

    public static Completable deleteGem(long gemId) {
        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        if (token == null) return Completable.complete();

        return DorviRaEngine.retroFitManager()
                .deleteGem(gemId, token)
                .subscribeOn(Schedulers.io());
    }

    /**
     * myUserId stays 0 only when there is no token, and that case returns early. Subscribing posts
     * the target id, while unsubscribing also sends the user's own id. ObjectCache is updated only
     * on completion.
     */
    public static Completable setSubscribed(long userId, boolean subscribed) {
        String token = null;
        long myUserId = 0;
        try {
            UserVO loggedInUser = UserManager.loggedInUser();
            token = loggedInUser.token;
            myUserId = loggedInUser.id;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        if (token == null) return Completable.complete();

        Completable observable;
        if (subscribed) {
            observable = DorviRaEngine.retroFitManager().postSubscription(userId, token);
        } else {
            observable = DorviRaEngine.retroFitManager().deleteSubscription(userId, myUserId, token);
        }

        return observable
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> ObjectCache.setSubscribed(userId, subscribed));
    }

    public static Observable<List<Long>> fetchRecordingsByTag(String tagquery, String sort, int page) {

        // A null tag becomes empty, then every character other than ASCII letters, digits and & is
        // dropped; "#Summer Vibes!" becomes "SummerVibes".
        if (tagquery == null) tagquery = "";
        tagquery = tagquery.replaceAll("[^a-zA-Z0-9&]", "");

        return DorviRaEngine.retroFitManager()
                .getRecordingsByTag(tagquery, sort, page, DorviRaEngine.engine().itemsPerPage())
                .subscribeOn(Schedulers.io())
                .map(new ToMurgeRecordings())
                .map(new ToIdList());
    }

    /**
     * The token may be null here and is still sent; murges are returned as they arrive, without
     * linking or caching.
     */
    public static Observable<List<MurgeVO>> fetchMurgesByTopic(String topic, int page) {

        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }

        return DorviRaEngine.retroFitManager()
                .getMurgesByTopic(topic, page, DorviRaEngine.engine().itemsPerPage(), token)
                .subscribeOn(Schedulers.io())
                .map(dorviRaResponse -> {

                    return dorviRaResponse.murges;
                });
    }

    public static Observable<List<Long>> fetchRecordingsByLocation(long locationId, int page) {
        return DorviRaEngine.retroFitManager()
                .getRecordingsByLocation(locationId, page, DorviRaEngine.engine().itemsPerPage())
                .subscribeOn(Schedulers.io())
                .map(new ToMurgeRecordings())
                .map(new ToIdList());
    }

    /**
     * The snippet ids are converted to a long array by UiUtil; the response goes through ToGems,
     * and the first gem is emitted.
     */
    public static Observable<GemVO> postGem(long recordingId, ArrayList<Long> snippetList, String gemTitle) {

        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
            return Observable.empty();
        }

        return DorviRaEngine.retroFitManager().postGem(
                recordingId,
                token,
                UiUtil.toLongArray(snippetList),
                gemTitle)
                .map(new ToGems())
                .map(gems -> {
                    if (gems != null && gems.size() > 0) return gems.get(0);
                    else return null;
                });
    }

    /**
     * Returns an empty Observable without a login; otherwise emits the linked gems of the
     * recording.
     */
    public static Observable<List<GemVO>> getGems(long recordingId) {

        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
            return Observable.empty();
        }

        return DorviRaEngine.retroFitManager().getGems(recordingId, token)
                .map(new ToGems());
    }

    public static Observable<List<GemVO>> getUserGems(long userId) {

        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
            return Observable.empty();
        }

        return DorviRaEngine.retroFitManager().getUserGems(userId, token)
                .map(new ToGems());
    }

    /**
     * For each recording it links the matching murge, user and location name, and takes friends
     * from the feed item whose id equals the recording's murge id. It records the ids of related
     * recordings sharing that murge and caches the recording. feedItems, users and locations may
     * be null, but the loops over recordings, murges and relatedRecordings assume those lists are
     * present. Matches have no break, so the last match wins.
     */
    public static class ToMurgeRecordings implements Function<DorviRaResponse, List<RecordingVO>> {
        @Override
        public List<RecordingVO> apply(DorviRaResponse dorviRaResponse) {
            List<RecordingVO> recordings = new ArrayList<>();
            for (int i = 0; i < dorviRaResponse.recordings.size(); i++) {
                RecordingVO recording = dorviRaResponse.recordings.get(i);
                recordings.add(recording);

                // query the murges and put one associated with this recording
                for (MurgeVO murge : dorviRaResponse.murges) {
                    if (recording.murge == murge.id) {
                        recording.murgeVO = murge;
                    }

                    // Related recordings are relinked on every pass of the outer loop, so the same
                    // work repeats once per main recording.
                    for (RecordingVO relatedRecording : dorviRaResponse.relatedRecordings) {
                        if (relatedRecording.murge == murge.id) {
                            relatedRecording.murgeVO = murge;
                        }
                    }
                }

                // add friends from the matching feed item to the recording
                if (dorviRaResponse.feedItems != null) {
                    for (FeedItemVO feedItem : dorviRaResponse.feedItems) {
                        if (feedItem.getId() == recording.murge) {
                            // The cast requires the feed item's following list to be an ArrayList
                            // at runtime.
                            recording.friends = (ArrayList) feedItem.getFollowing();
                        }
                    }
                }

                // query the user and put one associated with this recording
                if (dorviRaResponse.users != null) {
                    for (UserVO user : dorviRaResponse.users) {
                        if (user.id == recording.user) {
                            recording.userVO = user;
                        }

                        for (RecordingVO relatedRecording : dorviRaResponse.relatedRecordings) {
                            if (relatedRecording.user == user.id) {
                                relatedRecording.userVO = user;
                            }
                        }
                    }
                }


                // query the location
                if (dorviRaResponse.locations != null) {
                    for (LocationSearchVO location : dorviRaResponse.locations) {
                        if (recording.location == location.id) {
                            recording.locationName = location.name;
                        }
                    }
                }

                // get all the related recordings
                ArrayList<Long> relatedRecordings = new ArrayList<>();
                for (RecordingVO relatedRecording : dorviRaResponse.relatedRecordings) {
                    // Here the instance returned by ObjectCache.put is used, so the id check below
                    // reads the cached object.
                    relatedRecording = ObjectCache.put(relatedRecording.id, relatedRecording);

                    if (relatedRecording.murge == recording.murge) {
                        relatedRecordings.add(relatedRecording.id);
                    }
                }
                recording.setRelatedRecordings(relatedRecordings);

                // put the recording into the object cache
                ObjectCache.put(recording.id, recording);
            }

            return recordings;
        }
    }

    /**
     * Keeps the order of the input list, so ids stay in server order.
     */
    public static class ToIdList implements Function<List<RecordingVO>, List<Long>> {
        @Override
        public List<Long> apply(List<RecordingVO> recordingVOs) {
            List<Long> recordingIds = new ArrayList<>();
            for (int i = 0; i < recordingVOs.size(); i++) {
                recordingIds.add(recordingVOs.get(i).id);
            }
            return recordingIds;
        }
    }

    /**
     * Links each gem's user and murge by id, caches every response recording, and returns the
     * response's gems list updated in place; users, murges and recordings must be present.
     */
    public static class ToGems implements Function<DorviRaResponse, List<GemVO>> {
        @Override
        public List<GemVO> apply(DorviRaResponse dorviRaResponse) {

            for (int i = 0; i < dorviRaResponse.gems.size(); i++) {
                GemVO gem = dorviRaResponse.gems.get(i);

                // set user for each gem
                for (UserVO user : dorviRaResponse.users) {
                    if (gem.user == user.id) {
                        gem.userVO = user;
                    }
                }

                // set murge for each gem
                for (MurgeVO murgeVO : dorviRaResponse.murges) {
                    if (gem.murge == murgeVO.id) {
                        gem.murgeVO = murgeVO;
                    }
                }
            }

            for (RecordingVO recording : dorviRaResponse.recordings) {
                ObjectCache.put(recording.id, recording);
            }

            return dorviRaResponse.gems;
        }
    }
}
