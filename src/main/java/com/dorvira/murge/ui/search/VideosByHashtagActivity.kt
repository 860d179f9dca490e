/*
 * Shows a three-column grid of recording thumbnails that share either a hashtag or a location,
 * fetched page by page. onCreate reads the intent to pick the mode and set the title. It then
 * builds the grid layout and an anonymous adapter whose loadMore asks RecordingManager for the
 * next page of recording ids, by tag or by location. Each page is appended to the adapter, and a
 * failure puts the adapter into its error state.
 */
package com.dorvira.murge.ui.search

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.OnClick

import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.Constants
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.murge.R
import com.dorvira.murge.view.TitleBar
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.observers.DisposableObserver

class VideosByHashtagActivity : BaseActivity() {

    /**
     * Tag to search by, read from ITEM_DATA; outside location mode it is also the title and part
     * of the no-results text.
     */
    var hashtag: String? = null
    private var adapter: VideosByHashtagAdapter? = null
    /**
     * Set only when the intent carries ITEM_ID; it then selects the location fetch, title and
     * empty message instead of the hashtag ones.
     */
    var isForLocationSearch: Boolean = false
    var locationId = 0L
    private var locationName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_videos_by_hashtag)
        ButterKnife.bind(this)

        hashtag = intent.getStringExtra(Constants.ITEM_DATA)
        // The presence of ITEM_ID alone switches to location mode, so a hashtag sent alongside it
        // is not used for fetching.
        if(intent.hasExtra(Constants.ITEM_ID)) {
            locationId = intent.getLongExtra(Constants.ITEM_ID, 0L)
            locationName = intent.getStringExtra(Constants.ITEM_NAME)
            isForLocationSearch = true
        }

        if (isForLocationSearch) {
            findViewById<TitleBar>(R.id.top_bar).setTitleText(locationName)
        } else {
            findViewById<TitleBar>(R.id.top_bar).setTitleText(hashtag)
        }

        val lm = GridLayoutManager(this, 3)
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            // With at least one item, each cell takes one of the 3 columns; with none, every
            // position spans all 3, so the no-results view fills the width.
            override fun getSpanSize(position: Int): Int {
                if (adapter!!.datasetItemCount > 0) return 1
                else return 3
            }
        }

        findViewById<RecyclerView>(R.id.list).layoutManager = lm

        // The empty message names the location or the tag, matching the mode chosen above.
        adapter = object : VideosByHashtagAdapter(this, null, if (this.isForLocationSearch) getString(R.string.no_results_for_x_location, locationName) else getString(R.string.no_results_for_x, hashtag), 0, null, null) {

            // Called by the endless-list base with the page to fetch; each emitted list of
            // recording ids is appended through addItems.
            override fun loadMore(page: Int) {
                if (this@VideosByHashtagActivity.isForLocationSearch) {
                    ObservableHelper.call(RecordingManager.fetchRecordingsByLocation(this@VideosByHashtagActivity.locationId, page), this@VideosByHashtagActivity as RxAppCompatActivity).subscribe(object : DisposableObserver<List<Long>>() {

                        override fun onNext(recordings: List<Long>) {
                            addItems(recordings)
                        }

                        override fun onError(e: Throwable) {
                            setError()
                        }

                        override fun onComplete() {

                        }
                    })
                } else {
                    ObservableHelper.call(RecordingManager.fetchRecordingsByTag(hashtag, null, page), this@VideosByHashtagActivity as RxAppCompatActivity).subscribe(object : DisposableObserver<List<Long>>() {

                        override fun onNext(recordings: List<Long>) {
                            addItems(recordings)
                        }

                        override fun onError(e: Throwable) {
                            setError()
                        }

                        override fun onComplete() {

                        }
                    })
                }
            }
        }
        findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    @OnClick(R.id.back_button)
    internal fun onBackButtonPressed() {
        onBackPressed()
    }
}
