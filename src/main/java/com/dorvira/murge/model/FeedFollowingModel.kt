/*
 * Keeps the paged feed of followed content, its page counter, and a generation number that
 * invalidates responses requested before a reset. Login and world-upload events reset the feed and
 * attach a polling listener, and logout detaches it and clears the feed. On each poll, the
 * simplified feed is compared by id with the loaded items, and a mismatch triggers a reset and a
 * reload from page one. fetchMore appends the next page on the main thread and sets hasMore from
 * whether that page was empty. It also starts a ChainLoader for each non-gem item, whose result
 * posts a FeedRecordingUpdatedEvent.
 */
package com.dorvira.murge.model

import com.dorvira.android.DorviRaEngine
import com.dorvira.android.DorviRaLog
import com.dorvira.mark2ui.ContentPollingManager
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.managers.FeedManager
import com.dorvira.model.data.vo.FeedItemVO
import com.dorvira.murge.ChainLoader
import com.squareup.otto.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver

object FeedFollowingModel {

    var feedItems: MutableList<FeedItemVO> = ArrayList()
    private var lastPageLoaded = 0
    /**
     * Incremented by each reset; fetchMore captures it so a page requested before a reset is
     * dropped.
     */
    private var feedGeneration = 0
    var hasMore = true

    // true when newList's ids match the beginning of existingList
    fun startsWith (existingList: List<FeedItemVO>, newList: List<FeedItemVO>): Boolean {
        // An empty poll result counts as up to date.
        if (newList.isEmpty()) return true

        if (existingList.size < newList.size) return false

        // For example, existing ids [5,6,7] with new ids [5,6] gives true, and new ids [5,8] gives
        // false.
        for (i in newList.indices) {
            if (existingList[i].id != newList[i].id) return false
        }

        return true
    }

    fun init() {
        // Built once here, but only registered with the poller after a login or a world upload.
        pollingListener = object: ContentPollingManager.ContentPollingListener {
            override fun checkForUpdates() {
                println("Checking for new FOLLOWING feed recordings...")
                ObservableHelper.call(FeedManager.getSimplifiedFeedInfo())
                        .subscribe (object : DisposableObserver<MutableList<FeedItemVO>>() {
                            override fun onNext(newRecordings: MutableList<FeedItemVO>) {
                                val updated = startsWith(feedItems, newRecordings)
                                if (!updated) {
                                    DorviRaLog.i (4, "New FOLLOWING recordings available")
                                    // reset clears the list and bumps the generation, so any page
                                    // still in flight is ignored before page one is requested.
                                    reset()
                                    fetchMore()
                                } else {
                                    DorviRaLog.i (4, "FOLLOWING Feed is up to date")
                                }
                            }

                            override fun onError(e: Throwable) {}
                            override fun onComplete() {}
                        })
            }
        }

        // Anonymous subscriber on the engine event bus; its @Subscribe methods receive the login,
        // logout, upload and removal events.
        DorviRaEngine.engine().eventBus().register (object: Any() {
            @Subscribe
            fun loginComplete(event: EventsBase.LoginEvent) {
                if (event.success()) {
                    reset()
                    startPolling()
                }
            }

            @Subscribe
            fun logoutComplete(event: EventsBase.LogoutEvent) {
                if (event.success()) {
                    stopPolling()
                    reset()
                }
            }

            @Subscribe
            fun uploadFinished (event: EventsBase.UploadFinishedEvent) {
                // Only world uploads reset the feed and restart polling.
                if (event.isWorldMurge) {
                    reset()
                    startPolling()
                }
            }

            @Subscribe
            fun onVideoRemoved (event: EventsBase.VideoRemovedEvent) {
            }
        })
    }

    private var pollingListener: ContentPollingManager.ContentPollingListener? = null

    private fun startPolling() {
        ContentPollingManager.addListener (pollingListener)
    }

    private fun stopPolling() {
        ContentPollingManager.removeListener (pollingListener)
    }

    fun reset () {
        feedItems.clear()
        // Page 0 means nothing is loaded, so the next fetchMore requests page 1.
        lastPageLoaded = 0
        feedGeneration++
        hasMore = true
        notifyListeners()
    }

    fun fetchMore () {
        // For example, after pages 1 and 2 have loaded, lastPageLoaded is 2 and this requests page
        // 3.
        val requestedPage = lastPageLoaded + 1
        val requestedGeneration = feedGeneration
        // The page is added on the main thread, where the adapter reads the list.
        ObservableHelper.call(FeedManager.getUserFeedRecordings(requestedPage))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<MutableList<FeedItemVO>>() {

                    override fun onNext(newRecordings: MutableList<FeedItemVO>) {
                        if (requestedGeneration == feedGeneration) appendMore (newRecordings, requestedPage)
                    }

                    override fun onError(e: Throwable) {
                        // A failed page stops paging until the next reset, and the posted event
                        // carries the error text.
                        hasMore = false
                        notifyListeners ("Unable to load content")
                    }

                    override fun onComplete() {

                    }
                })
    }

    private fun appendMore (newRecordings: MutableList<FeedItemVO>, pageNum: Int) {
        // Drops a page at or below the last one loaded, so two fetchMore calls that both ask for
        // page 3 add it only once.
        if (pageNum <= lastPageLoaded) return

        lastPageLoaded = pageNum
        // An empty page marks the end of the feed.
        hasMore = !newRecordings.isEmpty()
        println(">>> FOLLOWING loaded: " + newRecordings.size)
        for ( vo in newRecordings ) feedItems.add(vo)
        // Listeners are notified before chain loading starts, so the items can show while related
        // recordings load.
        notifyListeners()

        for (vo in newRecordings) {
            // Gem items skip chain loading; other items load the chain for their latest recording.
            if (!vo.isGem) {
                val recId = vo.latestRecordingId

                val currentRecording = ObjectCache.getRecording (recId)
                // The ChainLoader is created only for its callback, which stores the related ids
                // on the cached recording and posts an event naming that recording id.
                object: ChainLoader (currentRecording) {
                    override fun onChainLoaded(items: ArrayList<Long>) {
                        currentRecording.setRelatedRecordings(items)
                        UiUtil.postEvent (FeedRecordingUpdatedEvent (recId))
                    }
                }
            }
        }

    }

    private fun notifyListeners(error: String? = null) {
        UiUtil.postEvent(FeedUpdatedEvent(error))
    }

    /**
     * error is null on success and holds a message when a page fails to load.
     */
    class FeedUpdatedEvent (var error: String? = null): EventsBase.Event()

    class FeedRecordingUpdatedEvent(var id: Long): EventsBase.Event()

}
