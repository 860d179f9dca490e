/*
 * Shows a paged list of murge rows, each with its topic, a relative update time and a recording
 * count, and keeps at most one row selected by id. A row becomes selected when it is clicked, or
 * when it is the first row bound whose topic matches the query text. In both cases the subclass's
 * onItemSelected receives the row's data. Each bind sets the row's selected state by comparing its
 * id with selectedMurgeId.
 */
package com.dorvira.murge.ui.profile

import android.text.format.DateUtils
import android.view.ViewGroup
import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.EndlessListAdapter
import com.dorvira.mark2ui.MyApplication
import com.dorvira.model.data.vo.MurgeVO
import com.dorvira.murge.R

abstract class MurgeListAdapter : EndlessListAdapter<MurgeViewHolder, MurgeVO> {

    /**
     * Passes -1 as selectedMurgeId, so no row is highlighted unless an item has id -1. Also passes
     * no query text and hides the tick.
     */
    constructor(noItemsText: String) : this(null, -1, noItemsText, false) {}

    constructor(queryText: String?, selectedMurgeId: Long, noItemsText: String, showTick: Boolean) : super(ArrayList<MurgeVO>(),
            null,
            noItemsText,
            DorviRaEngine.engine().itemsPerPage()) {
        this.queryText = queryText
        this.selectedMurgeId = selectedMurgeId
        this.showTick = showTick
    }

    override fun getEndlessViewHolder(parent: ViewGroup, viewType: Int): MurgeViewHolder {
        return MurgeViewHolder(parent, showTick)
    }

    override fun bindEndlessViewHolder(holder: MurgeViewHolder, position: Int) {
        val itemData = getItemAt(position)
        holder.mTopic.text = itemData.topic
        // parseDate's result is forced non-null, so an updatedAt that fails to parse throws here.
        holder.mDate.text = DateUtils.getRelativeTimeSpanString(DorviRaEngine.engine().parseDate(itemData.updatedAt)!!.time).toString()
        holder.mVideoCount.text = MyApplication.getContext().getString(R.string.murge_timestamp_dot_separator) +  itemData.totalRecordings + " videos"
        // The first row bound whose topic equals queryText becomes the selection and is reported
        // while binding.
        // The check is skipped when this recycled holder is already marked selected.
        if (!holder.itemView.isSelected && queryText != null && itemData.topic == queryText) {
            selectedMurgeId = itemData.id
            queryText = null
            onItemSelected(itemData)
        }
        // Set on every bind because holders are recycled, and a reused holder must not keep the
        // previous row's highlight.
        holder.itemView.isSelected = itemData.id == selectedMurgeId
        holder.itemView.setOnClickListener {
            selectMurge(itemData.id)
            onItemSelected(itemData)
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the old row loses its highlight and the
     * new one gains it.
     */
    private fun selectMurge(id: Long) {
        selectedMurgeId = id
        notifyDataSetChanged()
    }

    abstract fun onItemSelected(itemData: MurgeVO)

    /**
     * Cleared after the first match, so binding a query match reports onItemSelected at most once.
     */
    private var queryText: String? = null
    private var selectedMurgeId: Long = 0
    private var showTick: Boolean = false
}
