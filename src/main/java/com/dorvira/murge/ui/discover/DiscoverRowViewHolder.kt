/*
 * Builds one horizontally scrolling row of the discover feed: a title, a count label and a nested
 * list driven by DiscoverRowAdapter. The init block styles the text, attaches start snapping and
 * reports the first visible position to the adapter whenever scrolling settles. bind fills the row
 * from a recording and drops the LiveData observers left from the previous binding. It then
 * subscribes to the row's chain data, so any change redraws the whole nested list. When the
 * adapter reports that playback started, the list smooth-scrolls that item to the start edge.
 */
package com.dorvira.murge.ui.discover

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.murge.R
import com.dorvira.murge.model.MurgeChainModel
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.ui.StartSnapHelper
import com.dorvira.murge.ui.feed.FeedDiscoverFragment

abstract class DiscoverRowViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_discover_row) {
    @BindView(R.id.title)
    lateinit var mTitle: TextView
    @BindView(R.id.list)
    lateinit var mList: RecyclerView
    @BindView(R.id.count)
    lateinit var mCount: TextView

    init {
        MurgeFonts.setStyle(mTitle, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(mCount, MurgeFonts.Style.SEMIBOLD)
        // Keeps the inner list out of nested scrolling with the enclosing vertical list.
        mList.isNestedScrollingEnabled = false

        // Setup snap scroll
        val snapHelper = StartSnapHelper()
        snapHelper.attachToRecyclerView(mList)
        mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reports only after the fling and the snap have settled, so if item 3 ends at the
                // start edge the adapter gets 3. The cast relies on bind having installed a
                // LinearLayoutManager.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val pos = (mList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    onScrollStopped(pos)
                }
            }
        })
    }

    /**
     * Any emitted value redraws every item in the row; the value itself is ignored.
     */
    private val murgeObserver = Observer<Long> { value -> adapter.notifyDataSetChanged() }
    /**
     * Remembers the sources subscribed in the last bind so the next bind can detach them. Without
     * this, a recycled holder would keep refreshing for rows it no longer shows.
     */
    private val observedMurge = mutableListOf<LiveData<Long>>()

    private fun onScrollStopped(position: Int) {
        adapter.onRowScrollStopped(position)
    }

    /**
     * One adapter per holder, reused across binds; playback is allowed only while a fragment is
     * attached and it permits playing.
     */
    var adapter: DiscoverRowAdapter = object : DiscoverRowAdapter() {
        override fun canPlay(): Boolean {
            val fragment = fragment
            return fragment != null && fragment.canPlay()
        }

        // SNAP_TO_START makes the scroll stop with the playing item aligned to the left edge
        // rather than merely visible.
        override fun onStartedPlayback(position: Int) {
            val startScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(MyApplication.getActivity()) {
                override fun getHorizontalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }
            startScroller.targetPosition = position
            mList.layoutManager?.startSmoothScroll(startScroller)
        }
    }

    fun bind(recordingData: RecordingVO?, itemPosition: Int) {
        // Must run before the null check so that a placeholder row also stops reacting to the
        // previous row's data.
        for (source in observedMurge) source.removeObserver(murgeObserver)
        observedMurge.clear()
        if (recordingData == null) {
            mCount.text = "..."
            mTitle.text = "..."
            mList.adapter = null
            return
        }
        // For example, 12 total recordings produce the x_videos text for 12 followed by " >".
        mCount.text = itemView.context.getString(R.string.x_videos, recordingData.murgeVO.totalRecordings) + " >"
        mTitle.text = recordingData.formattedTitle
        // A fresh layout manager on each bind drops the scroll state left from whatever row this
        // holder showed before.
        val linearLayoutManager = LinearLayoutManager(MyApplication.getActivity(), LinearLayoutManager.HORIZONTAL, false)
        mList.layoutManager = linearLayoutManager
        mList.setAdapter(adapter)
        adapter.rowIndex = itemPosition
        adapter.setData(recordingData.murge)
        val fragment = fragment
        // With no fragment, no observers are added and the row will not refresh when chain data
        // changes.
        if (fragment != null) {
            for (rData in MurgeChainModel.getMurge(recordingData.murge)) {
                rData.observe(fragment, murgeObserver)
                observedMurge.add(rData)
            }
        }
        // Treats recordingData.position as one-based: position 1 scrolls to index 0, and the click
        // handlers below open the timeline at that same index.
        mList.scrollToPosition(recordingData.position - 1)
        mCount.setOnClickListener { v: View? -> MyApplication.getActivity().showTimeline(recordingData.id, recordingData.position - 1) }
        mTitle.setOnClickListener { v: View? -> MyApplication.getActivity().showTimeline(recordingData.id, recordingData.position - 1) }
    }

    /**
     * Supplies the fragment that gates playback and owns the lifetime of the observers.
     */
    abstract val fragment: FeedDiscoverFragment?
}
