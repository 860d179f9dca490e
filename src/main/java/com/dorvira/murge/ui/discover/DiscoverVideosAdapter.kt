/*
 * Shows a paged list of recording ids in a RecyclerView. submitList hands each PagedList<Long> to
 * an AsyncPagedListDiffer, which compares old and new ids off the main thread and reports the
 * differences through DiscoverListUpdateCallback as notify calls on this adapter. On bind, each id
 * is looked up in ObjectCache, and the RecordingVO, possibly null, goes to the row holder with its
 * position.
 */
package com.dorvira.murge.ui.discover

import android.view.ViewGroup
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.murge.ui.feed.FeedDiscoverFragment

class DiscoverVideosAdapter(private var fragment: FeedDiscoverFragment) : RecyclerView.Adapter<DiscoverRowViewHolder>() {

    /**
     * Item counts and lookups go through the differ, so they match the list the adapter was last
     * notified about, not a list still being diffed.
     */
    private val mDiffer = AsyncPagedListDiffer(
            DiscoverListUpdateCallback(this),
            AsyncDifferConfig.Builder(DIFF_CALLBACK).build())

    fun submitList(pagedList: PagedList<Long>) {
        mDiffer.submitList(pagedList)
    }

    private fun getItem(position: Int): Long? {
        return mDiffer.getItem(position)
    }

    override fun getItemCount(): Int {
        return mDiffer.itemCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverRowViewHolder {
        // Each holder is an anonymous subclass whose fragment property reads this adapter's
        // fragment at access time.
        return object : DiscoverRowViewHolder(parent) {
            override val fragment: FeedDiscoverFragment
                get() = this@DiscoverVideosAdapter.fragment
        }
    }

    override fun onBindViewHolder(holder: DiscoverRowViewHolder, position: Int) {
        val item = getItem(position)
        var recording: RecordingVO? = null
        // Outside 0 until itemCount no lookup is made and bind receives a null recording.
        if(position >= 0 && position < itemCount) {
            recording = ObjectCache.getRecording(item!!)
        }

        holder.bind(recording, position)
    }

    // Forwards list changes to the adapter at the same positions.
    class DiscoverListUpdateCallback(private val mAdapter: DiscoverVideosAdapter) : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            mAdapter.notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            mAdapter.notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            mAdapter.notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            mAdapter.notifyItemRangeChanged(position, count, payload)
        }
    }

    companion object {
        /**
         * Items are bare ids, so identity and contents are both plain equality. A row counts as
         * changed only when a different id sits at that position.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Long>() {
            override fun areItemsTheSame(oldItem: Long, newItem: Long): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: Long, newItem: Long): Boolean {
                return oldItem == newItem
            }
        }
    }
}
