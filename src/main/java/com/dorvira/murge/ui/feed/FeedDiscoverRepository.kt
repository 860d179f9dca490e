/*
 * Supplies the discover feed as a paged stream of recording ids, fetching recommended ids from
 * RecordingManager and caching them in a growing list held by the current data source. A single
 * paged Observable is built from a factory that creates a new DiscoverDataSource whenever the
 * previous one is invalidated. A polling listener re-fetches the first page, and when it differs
 * from what the current source holds, reset invalidates that source so paging starts again from an
 * empty cache. Fetch keys are 1-based, while getRecordingsPage takes a 0-based page index into the
 * cached list.
 */
package com.dorvira.murge.ui.feed

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder

import com.dorvira.android.DorviRaLog
import com.dorvira.mark2ui.ContentPollingManager
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.managers.RecordingManager

import io.reactivex.Observable
import io.reactivex.functions.Consumer

object FeedDiscoverRepository {

    private var PAGE_SIZE = 10
    /**
     * The stream the feed observes; it emits a new PagedList each time the factory supplies a new
     * source after invalidation.
     */
    var recordingIdList: Observable<PagedList<Long>>
    var dataSourceFactory: DiscoverDataSourceFactory

    init {
        dataSourceFactory = DiscoverDataSourceFactory()

        recordingIdList = RxPagedListBuilder(
            dataSourceFactory,
            PAGE_SIZE
        )
            .buildObservable()

        // start listener
        ContentPollingManager.addListener(object : ContentPollingManager.ContentPollingListener {
            override fun checkForUpdates() {
                // Runs on every poll tick, so the first page is re-fetched once per tick.
                checkNewContent()
            }
        })
    }

    /**
     * The feed's list, personalised when the setting is on; the poll and the data source read the
     * same one.
     */
    private fun fetchRecommended(page: Int) =
        if (MyApplication.usePersonalisedDiscover()) RecordingManager.fetchRecommendedPersonalised(page) else RecordingManager.fetchRecommended(page)

    /**
     * Fetch errors are dropped by the empty error consumer, leaving the feed unchanged.
     */
    fun checkNewContent() {
        ObservableHelper.call(fetchRecommended(1))
            .subscribe(Consumer { updatedFirstPage ->
                 if (hasContentChanged(updatedFirstPage))
                    {
                        DorviRaLog.i(4, "New FEATURED recordings available")
                        reset()
                    }
                    else {
                        DorviRaLog.i(4, "FEATURED Feed is up to date")
                    }
            }, Consumer {  })
    }

    /**
     * Compares a freshly fetched first page with page 0 of the current source. A null or empty
     * fetch counts as unchanged. For example, on-screen ids [5,6,7] against fetched [5,6,7,8]
     * returns true on the size check alone.
     */
    fun hasContentChanged(updatedFirstPage: List<Long>?): Boolean {
        val recordingsOnScreen = dataSourceFactory.source.getRecordingsPage(0)
        if (updatedFirstPage != null && !updatedFirstPage.isEmpty()) {

            if (recordingsOnScreen == null || updatedFirstPage.size != recordingsOnScreen.size)
                return true
            else
            {
                // Walks both lists in order and returns true at the first position that differs.
                for ((index, newRecId) in updatedFirstPage.withIndex()) {
                    if (newRecId != recordingsOnScreen.get(index)) {
                        return true
                    }
                    else {
                        if (ObjectCache.getRecording(newRecId).murgeVO.totalRecordings != ObjectCache.getRecording(
                                recordingsOnScreen.get(index)
                            ).murgeVO.totalRecordings
                        ) {
                            return true
                        }
                    }
                }
                return false
            }
        }
        return false
    }

    fun reset() {
        // Once invalidated, the builder asks the factory for a new source, whose empty recordings
        // list makes loadInitial fetch page 1 again.
        dataSourceFactory.refresh()
    }

    class DiscoverDataSourceFactory : DataSource.Factory<Int, Long>() {

        private val mutableLiveData = MutableLiveData<DiscoverDataSource>()

        /**
         * The most recently created source, which hasContentChanged reads and refresh invalidates.
         */
        lateinit var source: DiscoverDataSource

        override fun create(): DataSource<Int, Long> {
            source = DiscoverDataSource()
            mutableLiveData.postValue(source)
            return source
        }

        fun refresh() {
            source.invalidate()
        }
    }

    class DiscoverDataSource : PageKeyedDataSource<Int, Long>() {

        /**
         * Ids in feed order, where index i belongs to 0-based page i / PAGE_SIZE. Slots stay 0
         * until a fetch writes them.
         */
        var recordings = ArrayList<Long>()

        /**
         * A nested object is a singleton, so every DiscoverDataSource locks on this same object
         * around reads and writes of its list.
         */
        object syncObj

        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, Long>
        ) {
            // Serves page 0 from the cache when there is one. Next key 2 makes the first loadAfter
            // target the second page, and loadBefore loads nothing.
            if (recordings.size > 0) {
                callback.onResult(getRecordingsPage(0), 1, 2)
            } else {
                ObservableHelper.call(fetchRecommended(1))
                    .subscribe(object : Consumer<List<Long>> {
                        override fun accept(t: List<Long>) {
                            // Load recordings
                            loadMurges(0, t)
                            // update screen
                            callback.onResult(getRecordingsPage(0), 1, 2)
                        }

                    }, Consumer<Throwable> { })
            }
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Long>) {

        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Long>) {
            // Converts the 1-based key to a page index. For example, key 2 gives page 1 and
            // startIndex 10 with PAGE_SIZE 10.
            var requestedPage = params.key - 1

            var startIndex = requestedPage * PAGE_SIZE
            // Uses the cache if it already reaches startIndex. Otherwise it fetches that key and
            // writes the ids starting at startIndex.
            if (recordings.size > startIndex)
                synchronized(syncObj) {
                    callback.onResult(
                        getRecordingsPage(requestedPage),
                        params.key + 1
                    )
                }
            else {
                ObservableHelper.call(fetchRecommended(params.key))
                    .subscribe(object : Consumer<List<Long>> {
                        override fun accept(t: List<Long>) {
                            // Load recordings
                            loadMurges(startIndex, t)
                            // update screen
                            synchronized(syncObj) {
                                callback.onResult(
                                    getRecordingsPage(requestedPage),
                                    params.key + 1
                                )
                            }
                        }

                    }, Consumer<Throwable> {  })
            }
        }

        /**
         * The page must not start past the list's end. With 23 cached ids, page 2 returns indices
         * 20 to 22.
         */
        fun getRecordingsPage(page: Int) : List<Long>? {
            var list = ArrayList<Long>()
            synchronized(syncObj) {
                // A short last page ends at the list's end; the copy keeps callers from seeing
                // later writes.
                var pageList = recordings.subList(page * PAGE_SIZE, minOf(recordings.size, (page * PAGE_SIZE) + PAGE_SIZE))
                list.addAll(pageList)
            }
            return list
        }

        private fun loadMurges(pos: Int, IDs: List<Long>) {
            // grow the list first, then write the ids from pos onwards
            synchronized(syncObj)
            {
                // For example, pos 10 with 10 ids grows the list to 20, so every set below is in
                // range.
                setTotalMurges(pos + IDs.size)

                // iterate and add
                for ((index,id) in IDs.withIndex()) {
                    loadMurge(pos + index, id)
                }
            }
        }

        private fun loadMurge(pos: Int, murgeID: Long) {
            recordings.set(pos, murgeID)
        }

        private fun setTotalMurges(totalMurges: Int) {
            // Only grows the list and never shrinks it. Ids already past totalMurges stay in
            // place.
            while (recordings.size < totalMurges) {
                recordings.add(0)
            }
        }

    }
}
