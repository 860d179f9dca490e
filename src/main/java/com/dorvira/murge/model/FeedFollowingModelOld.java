/*
 * Keeps the following feed as a paged list of recording ids in static state. init builds a polling
 * check and registers event-bus handlers. Login resets the feed and starts polling, logout stops
 * polling and resets, a world upload resets and restarts polling, and removing a listed video
 * resets and reloads. The polling check fetches page 1 and rebuilds the list only when it no
 * longer matches. fetchMore requests the next page, and appendMore ignores pages already loaded.
 * Every change posts a FeedUpdatedEvent. init must run before login, or there is no polling
 * listener to start.
 */
package com.dorvira.murge.model;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.DorviRaLog;
import com.dorvira.mark2ui.ContentPollingManager;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.managers.FeedManager;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.murge.ChainLoader;
import com.dorvira.murge.MurgeUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class FeedFollowingModelOld {

    /**
     * Recording ids in feed order, page after page.
     */
    public static List<Long> recordings = new ArrayList<>();

    /**
     * Set to false after an empty page or a load error, and back to true by reset.
     */
    public static boolean hasMore = true;
    /**
     * Highest page appended so far; 0 means nothing has been loaded.
     */
    private static int lastPageLoaded = 0;

    private static ContentPollingManager.ContentPollingListener pollingListener;

    public static void init() {
        pollingListener = () -> {
            System.out.println("Checking for new FOLLOWING feed recordings...");

            ObservableHelper.call(FeedManager.getUserFeedRecordingsOld(1))
                    .subscribe(new DisposableObserver<List<Long>>() {
                        @Override
                        public void onNext(List<Long> videoList) {
                            // When MurgeUtil.startsWith returns false for the stored list and the
                            // fresh first page, the feed is rebuilt from that page. Otherwise it
                            // is left as it is.
                            if (!MurgeUtil.startsWith(recordings, videoList)) {
                                DorviRaLog.i(4, "New FOLLOWING recordings available");
                                // reset puts lastPageLoaded back to 0, so appendMore accepts this
                                // page 1.
                                reset();
                                appendMore(videoList, 1);
                            } else {
                                DorviRaLog.i(4, "FOLLOWING Feed is up to date");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                        @Override
                        public void onComplete() {}
                    });
        };

        // Each init call registers another anonymous subscriber with these handlers.
        DorviRaEngine.engine().eventBus().register(new Object() {
            @Subscribe
            public void loginComplete(EventsBase.LoginEvent event) {
                if (event.success()) {
                    reset();
                    startPolling();
                }
            }

            @Subscribe
            public void logoutComplete(EventsBase.LogoutEvent event) {
                if (event.success()) {
                    stopPolling();
                    reset();
                }
            }

            @Subscribe
            public void uploadFinished(EventsBase.UploadFinishedEvent event) {
                if (event.isWorldMurge) {
                    reset();
                    startPolling();
                }
            }

            @Subscribe
            public void onVideoRemoved(EventsBase.VideoRemovedEvent event) {
                for (int i = 0; i < recordings.size(); i++) {
                    long videoId = recordings.get(i);
                    RecordingVO rec = ObjectCache.getRecording(videoId);
                    // Matches when the removed video is listed itself or appears among a listed
                    // recording's related ids. After the reset, fetchMore asks for page 1, and the
                    // break stops after the first match.
                    if (videoId == event.videoId || rec != null && rec.relatedRecordingIds.contains(event.videoId)) {
                        reset();
                        fetchMore();
                        break;
                    }
                }
            }
        });
    }

    private static void startPolling() {
        ContentPollingManager.addListener(pollingListener);
    }

    private static void stopPolling() {
        ContentPollingManager.removeListener(pollingListener);
    }


    public static void reset() {
        recordings.clear();
        lastPageLoaded = 0;
        hasMore = true;
    }

    public static void fetchMore() {
        // The page number is fixed at request time, so appendMore can discard the reply if that
        // page has already arrived.
        final int page = lastPageLoaded + 1;

        ObservableHelper.call(FeedManager.getUserFeedRecordingsOld(page))
                .subscribe(new DisposableObserver<List<Long>>() {
                    @Override
                    public void onNext(List<Long> videoList) {
                        appendMore(videoList, page);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends paging and posts the message with the update event.
                        FeedFollowingModelOld.hasMore = false;
                        notifyListeners("Unable to load content");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void appendMore(List<Long> videoList, int page) {
        // With lastPageLoaded at 2, a late reply for page 2 is dropped and page 3 is accepted.
        // After a reset, page 1 is accepted again.
        if (page <= FeedFollowingModelOld.lastPageLoaded) {
            // This page has already been loaded, so ignore it
            return;
        }

        FeedFollowingModelOld.lastPageLoaded = page;

        for (int i = 0; i < videoList.size(); i++) {
            long videoId = videoList.get(i);
            final RecordingVO rec = ObjectCache.getRecording(videoId);

            recordings.add(videoId);

            // Load chain
            new ChainLoader(rec) {
                @Override
                public void onChainLoaded(ArrayList<Long> relatedRecordings) {
                    rec.setRelatedRecordings(relatedRecordings);
                    notifyListeners(null);
                }
            };
        }

        // An empty page marks the end of the feed.
        FeedFollowingModelOld.hasMore = videoList.size() > 0;

        System.out.println(">>> FOLLOWING loaded: " + videoList.size());

        notifyListeners(null);
    }

    private static void notifyListeners(String error) {
        // error is null for a normal update and holds a message when loading failed.
        UiUtil.postEvent(new FeedUpdatedEvent(error));
    }

    public static class FeedUpdatedEvent extends EventsBase.Event {
        public String error;

        public FeedUpdatedEvent(String error) {
            this.error = error;
        }
    }
}
