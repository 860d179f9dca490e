/*
 * Builds feed and activity streams for the logged-in user from Retrofit calls. Every public method
 * reads the user token first. If login fails, it returns an Observable that errors with the
 * BadLoginException instead of throwing. The paged feed fetches a page, then loads each gem's
 * recordings concurrently, and emits the page only after all of those loads complete. It then
 * links feed items to gems, and gems to their users and murges, by id.
 */
package com.dorvira.model.data.managers;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.vo.FeedActivityVO;
import com.dorvira.model.data.vo.FeedItemVO;
import com.dorvira.model.data.vo.GemVO;
import com.dorvira.model.data.vo.MurgeVO;
import com.dorvira.model.data.vo.UserVO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class FeedManager {

    public static Observable<List<FeedItemVO>> getSimplifiedFeedInfo() {
        try {
            UserVO userVO = UserManager.loggedInUser();
            // Always page 1, with no gem loading or linking, so the items come back exactly as the
            // response holds them.
            return DorviRaEngine.retroFitManager().getUserFeedRecordings(userVO.token, 1)
                                 .map(response -> response.feedItems);
        } catch (BadLoginException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }
    public static Observable<List<FeedItemVO>> getUserFeedRecordings(int page) {
        try {
            UserVO userVO = UserManager.loggedInUser();
            return fetchGemsWithVideos(DorviRaEngine.retroFitManager().getUserFeedRecordings(userVO.token, page))
                         .map(response -> {
                             new RecordingManager.ToMurgeRecordings().apply(response);
                             for (FeedItemVO feedItemVO : response.feedItems) {
                                 // The scan costs items × gems × (users + murges) comparisons. For
                                 // example, 10 items, 3 gems, 5 users and 2 murges take 210
                                 // checks. The user and murge links are redone for each item with
                                 // the same result.
                                 for (GemVO gemVO : response.gems) {
                                     // An item whose gem id matches no gem keeps its current gem
                                     // value. If several gems share an id, the last match wins.
                                     if (feedItemVO.getGemId() == gemVO.id)
                                         feedItemVO.setGemVO(gemVO);
                                     for (UserVO userVO1 : response.users) {
                                         if (gemVO.user == userVO1.id)
                                             gemVO.userVO = userVO1;
                                     }
                                     for (MurgeVO murgeVO : response.murges) {
                                         if (gemVO.murge == murgeVO.id)
                                             gemVO.murgeVO = murgeVO;
                                     }
                                 }
                             }
                             return response.feedItems;
                         });
        } catch (BadLoginException e) {
            e.printStackTrace();
            return Observable.error(e);
        }

    }

    private static Observable<DorviRaResponse> fetchGemsWithVideos(Observable<DorviRaResponse> apiCall) {
        return Observable.create(new ObservableOnSubscribe<DorviRaResponse>() {
            @Override
            public void subscribe(ObservableEmitter<DorviRaResponse> emitter) throws Exception {
                // The composite holds the outer API subscription and the inner merged gem loads,
                // so disposing the emitter cancels all of them.
                CompositeDisposable composite = new CompositeDisposable();
                emitter.setDisposable(composite);
                composite.add(apiCall.subscribeWith(new DisposableObserver<DorviRaResponse>() {
                    @Override
                    public void onNext(DorviRaResponse value) {
                        // One observable per gem. Each writes its id list into gem.recordings when
                        // it arrives, which changes the response in place.
                        List<Observable<List<Long>>> gemRecordings = new ArrayList<>();
                        for (int i = 0; i < value.gems.size(); i++) {
                            final GemVO gem = value.gems.get(i);
                            gemRecordings.add(getGemRecordings(gem.id)
                                              .doOnNext(listLongs -> { gem.recordings = listLongs;}));
                        }
                        // The merge completes only after every gem load completes, and any failure
                        // errors the whole result. With zero gems it completes at once and the
                        // page is emitted straight away.
                        composite.add(Observable.merge(gemRecordings).subscribeWith(new DisposableObserver<List<Long>>() {
                            @Override
                            public void onNext(List<Long> value) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                emitter.onError(e);
                            }

                            @Override
                            public void onComplete() {
                                // value here is the outer response captured from the enclosing
                                // onNext. The inner onNext's own parameter shadows it only inside
                                // that method.
                                emitter.onNext(value);
                                emitter.onComplete();
                            }
                        }));
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("On Error");
                        emitter.onError(e);
                    }

                    // Outer completion does not complete the emitter. Completion comes from the
                    // inner merge, so the result waits for the gem loads.
                    @Override
                    public void onComplete() {
                        System.out.println("On Complete");
                    }
                }));
            }
        });

    }

    private static Observable<List<Long>> getGemRecordings(long gemId) {
        String token;
        try {
            token = UserManager.loggedInUser().token;

        } catch (BadLoginException e) {
            e.printStackTrace();
            // Without a login, the gem load is empty and completes immediately. That gem's
            // recordings stay unset, but the page is still emitted.
            return Observable.empty();
        }
        return DorviRaEngine.retroFitManager().getGemRecordings(gemId, token)
            .map(new RecordingManager.ToMurgeRecordings())
            .map(new RecordingManager.ToIdList());
    }

    public static Observable<List<Long>> getUserFeedRecordingsOld(int page) {
        try {
            UserVO userVO = UserManager.loggedInUser();
            // Returns the feed page as recording ids only, without loading or linking gems.
            return DorviRaEngine.retroFitManager().getUserFeedRecordings(userVO.token, page)
                .map(new RecordingManager.ToMurgeRecordings())
                .map(new RecordingManager.ToIdList());
        } catch (BadLoginException e) {
            e.printStackTrace();
            return Observable.error(e);
        }

    }

    public static Observable<List<FeedActivityVO>> fetchActivity(int page) {
        try {
            UserVO userVO = UserManager.loggedInUser();
            // Activity feed page for the logged-in user, mapped to its activities list.
            return DorviRaEngine.retroFitManager().getActivityFeed(userVO.token, page).map(response -> response.activities);
        } catch (BadLoginException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }


}
