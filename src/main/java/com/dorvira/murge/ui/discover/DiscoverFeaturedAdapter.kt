/*
 * Shows a paged list of recording ids and resolves each id to a RecordingVO through ObjectCache at
 * bind time. An AsyncPagedListDiffer compares each submitted list with the previous one off the
 * main thread. It reports the changes through DiscoverListUpdateCallback, which turns them into
 * item notifications on this adapter. Holders reach the owning fragment through this adapter, so
 * destroy clears that reference for all of them at once.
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

class DiscoverFeaturedAdapter(fragment: FeedDiscoverFragment?) : RecyclerView.Adapter<DiscoverRowViewHolder>() {


    private var fragment: FeedDiscoverFragment? = null

    /**
     * Nullable only so that destroy can drop it. Every other method dereferences it with !!, so
     * none of them may be called after destroy.
     */
    private var mDiffer: AsyncPagedListDiffer<Long>? = null

    init {
        this.fragment = fragment
        mDiffer = AsyncPagedListDiffer(DiscoverListUpdateCallback(this),
                AsyncDifferConfig.Builder<Long>(DIFF_CALLBACK).build())
    }

    fun submitList(pagedList: PagedList<Long>) {
        mDiffer!!.submitList(pagedList)
    }

    /**
     * The differ's getItem also asks the paged list to load around this position. It returns null
     * for a placeholder that has not loaded yet.
     */
    private fun getItem(position: Int): Long? {
        return mDiffer!!.getItem(position)
    }

    override fun getItemCount(): Int {
        return mDiffer!!.itemCount
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): DiscoverRowViewHolder {
        return object :
                DiscoverRowViewHolder(parent) {
            /**
             * Read on each access, so holders see null once destroy has run.
             */
            override val fragment: FeedDiscoverFragment? get() {
                return this@DiscoverFeaturedAdapter.fragment
            }
        }
    }

    override fun onBindViewHolder(holder: DiscoverRowViewHolder, position: Int) {
        val item = getItem(position)
        var vo: RecordingVO? = null
        if (position >= 0 && position < itemCount) {
            vo = ObjectCache.getRecording(item!!)
        }

        holder.bind(vo, position)
    }

    fun destroy() {
        mDiffer = null
        fragment = null
    }

    internal class DiscoverListUpdateCallback(private val mAdapter: DiscoverFeaturedAdapter) : ListUpdateCallback {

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
         * Items are plain ids, so the same id counts as both the same item and unchanged content.
         * A recording whose fields change under an unchanged id is not rebound by a diff.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Long>() {
            override fun areItemsTheSame(oldItem: Long, newItem: Long): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: Long,
                                            newItem: Long): Boolean {
                return oldItem == newItem
            }
        }
    }
}
