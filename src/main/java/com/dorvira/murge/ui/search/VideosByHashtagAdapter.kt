/*
 * Binds recording ids from an endless, paged list to thumbnail cells. Each id is looked up in
 * ObjectCache, its still image is loaded into the cell, and a tap asks the hosting activity to
 * open that recording. Subclasses supply loadMore, and the page size comes from the engine's
 * itemsPerPage.
 */
package com.dorvira.murge.ui.search

import android.view.View
import android.view.ViewGroup

import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.EndlessListAdapter
import com.dorvira.mark2ui.ImageLoader
import com.dorvira.mark2ui.MyApplication
import com.dorvira.model.data.ObjectCache

abstract class VideosByHashtagAdapter(context: BaseActivity?, noItemsTitle: String?, noItemsText: String?, noItemsIcon: Int, noItemsButtonText: String?, noItemsButtonClickListener: View.OnClickListener?) : EndlessListAdapter<VideoThumbViewHolder, Long>(ArrayList(), noItemsTitle, noItemsText, DorviRaEngine.engine().itemsPerPage(), noItemsIcon, noItemsButtonText, noItemsButtonClickListener) {

    /**
     * Kept only to open the tapped recording; destroy clears it so the adapter stops referencing
     * the activity.
     */
    private var context: BaseActivity? = context

    override fun getEndlessViewHolder(parent: ViewGroup, viewType: Int): VideoThumbViewHolder {
        return VideoThumbViewHolder(parent)
    }

    override fun bindEndlessViewHolder(holder: VideoThumbViewHolder, position: Int) {
        val itemAt = getItemAt(position)
        // The list holds only ids, so each bind resolves the full recording through ObjectCache.
        val itemData = ObjectCache.getRecording(itemAt!!)
        val thumbUrl = MyApplication.getRecordingStillUrl(itemData.user, itemData.id)

        ImageLoader.into(holder.mThumb).load(thumbUrl)

        holder.itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                context!!.showMurge(itemData.id, itemData.position - 1, thumbUrl, false, false, false)
            }
        })
    }

    override fun destroy() {
        super.destroy()
        context = null
    }
}
