/*
 * Builds one paged stream of recording ids for each discover row, keyed by a murge id. setData
 * creates a factory and an RxPagedListBuilder observable for each new row, and the paging library
 * calls the factory's create to get a data source. Each data source keeps a growing list of ids
 * and fetches missing pages through RecordingManager.loadMore. Pages it already holds are served
 * straight from that list. A shared lock guards the list between the loadMore callbacks and page
 * reads.
 */
package com.dorvira.murge.ui.feed

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder

import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.vo.RecordingVO

import io.reactivex.Observable

object FeedDiscoverRowRepository {
    /**
     * Used both by the builder and by the index math in the data sources, so page n covers
     * positions n*10 to n*10+9.
     */
    private var PAGE_SIZE: Int = 10
    var dataSourceFactories : ArrayList<DiscoverRowDataSourceFactory> = arrayListOf()
    var recordingIdLists : ArrayList<Observable<PagedList<Long>>> = arrayListOf()

    fun setData(list: ArrayList<Long>) {
        // Only appends: existing rows are kept and rows are built only for indices at or past the
        // current count, e.g. with 3 rows and a 5-id list only indices 3 and 4 get factories.
        if(recordingIdLists.size <= list.size-1) {
            for (index in recordingIdLists.size..list.size - 1) {
                val murgeId = list[index]
                val factory = DiscoverRowDataSourceFactory(murgeId)
                dataSourceFactories.add(factory)
                recordingIdLists.add(
                    RxPagedListBuilder(factory, PAGE_SIZE).buildObservable())
            }
        }
    }

    class DiscoverRowDataSourceFactory(murgeId: Long) : DataSource.Factory<Int, Long>() {
        private val mutableLiveData = MutableLiveData<DiscoverRowDataSource>()
        /**
         * Replaced on every create call, so refresh invalidates the newest source; calling refresh
         * before the first create throws because the field is still unset.
         */
        lateinit var source: DiscoverRowDataSource
        var murgeId: Long = 0

        init {
            this.murgeId = murgeId
        }

        override fun create(): DataSource<Int, Long> {
            source = DiscoverRowDataSource(murgeId)
            mutableLiveData.postValue(source)
            return source
        }

        fun refresh() {
            source.invalidate()
        }
    }

    class DiscoverRowDataSource(murgeId: Long) : PageKeyedDataSource<Int, Long>() {
        var recordings: ArrayList<Long> = arrayListOf()
        var murgeId: Long = 0
        object syncObj

        init {
            this.murgeId = murgeId
        }

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Long>) {
            if(recordings.size > 0){
                // The first page is index 0, and next key 2 makes loadAfter compute page index 1.
                callback.onResult(getRecordingsPage(0), 1, 2)
                return
            }

            ObservableHelper.call(RecordingManager.loadMore(murgeId, 0))
                    .subscribe({ items: List<RecordingVO> ->
                        val ids = arrayListOf<Long>()
                        for(i in 0..items.size-1) {
                            ids.add(items[i].id)
                        }
                        loadMurges(0, ids)
                        callback.onResult(getRecordingsPage(0), 1, 2)
                    }
                            , { _: Throwable? ->
                    })
        }

        /**
         * Only forward paging is served; no page is ever loaded before the first.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Long>) {
            return
        }

        override fun loadAfter(params: LoadParams<Int>, callback:LoadCallback<Int, Long>) {
            // Keys run one ahead of page indices: key 2 gives page 1, positions 10 to 19.
            val page = params.key - 1
            // A page is served from memory when the list already reaches its first position;
            // otherwise it is fetched and then stored.
            if (recordings.size > (page * PAGE_SIZE)){
                synchronized(syncObj) { callback.onResult(getRecordingsPage(page), params.key+1) }
                return
            }

            ObservableHelper.call(RecordingManager.loadMore(murgeId, page))
                    .subscribe({ items: List<RecordingVO> ->
                        val ids = arrayListOf<Long>()
                        for(i in 0..items.size-1) {
                            ids.add(items[i].id)
                        }
                        loadMurges(page * PAGE_SIZE, ids)
                        callback.onResult(getRecordingsPage(page), params.key+1)
                    }
                            , { _: Throwable? ->
                    })
        }

        /**
         * Pads the list, then writes by position, e.g. fromIndex 10 with 7 ids grows the list to
         * 17 and fills positions 10 to 16.
         */
        private fun loadMurges(fromIndex: Int, rIdList: List<Long>) {
            synchronized(syncObj) {
                setTotalMurges(fromIndex + rIdList.size)
                for (index in 0 until (rIdList.size)) {
                    val recId = rIdList[index]
                    loadMurge(fromIndex + index, recId)
                }
            }
        }

        private fun loadMurge(index: Int, recId: Long) {
            recordings.set(index, recId)
        }

        // Pads the list with placeholder ids so later positions can be set directly
        private fun setTotalMurges(total: Int) {
            while (recordings.size < total) {
                recordings.add(0)
            }
        }

        private fun getRecordingsPage(page: Int): List<Long> {
            val list = arrayListOf<Long>()
            synchronized(syncObj) {
                // Copies under the lock so the caller gets a snapshot; with 17 ids, page 1 yields
                // positions 10 to 16 and the end is clamped to the list size.
                list.addAll(recordings.subList(page * PAGE_SIZE, Math.min((page * PAGE_SIZE) + PAGE_SIZE, recordings.size)))
            }

            return list
        }
    }
}
