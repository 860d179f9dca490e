/*
 * Binds hashtag search results into rows through EndlessListAdapter, indexing the same list handed
 * to the base class. A tapped tag's name goes to the subclass through onItemSelected.
 */
package com.dorvira.murge.ui.search

import android.view.View
import android.view.ViewGroup
import com.dorvira.mark2ui.EndlessListAdapter
import com.dorvira.model.data.vo.HashtagVO
import com.dorvira.murge.R

abstract class SearchHashtagsAdapter(
    private val mHashtags: List<HashtagVO>,
    noItemsText: String
) : EndlessListAdapter<SearchHashtagsViewHolder, HashtagVO>(mHashtags, null, noItemsText) {

    override fun getEndlessViewHolder(parent: ViewGroup, viewType: Int): SearchHashtagsViewHolder {
        return SearchHashtagsViewHolder(parent)
    }

    override fun bindEndlessViewHolder(holder: SearchHashtagsViewHolder, position: Int) {
        val itemData = mHashtags[position]

        holder.mDesc.text = "#" + itemData.name

        // A count of 5 fills x_murges with 5, while zero hides the label. Both branches set
        // visibility because rows are recycled.
        if (itemData.recordingCount > 0) {
            holder.mCount.visibility = View.VISIBLE
            holder.mCount.text = holder.itemView.context.getString(R.string.x_murges, itemData.recordingCount)
        } else {
            holder.mCount.visibility = View.GONE
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passes the bare name, so a row showing "#sunset" reports "sunset".
                onItemSelected(itemData.name)
            }

        })
    }

    protected abstract fun onItemSelected(tag: String)
}
