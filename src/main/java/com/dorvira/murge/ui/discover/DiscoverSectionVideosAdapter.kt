/*
 * Feeds the discover section's vertical list: each entry of videos is a recording id that is
 * looked up in ObjectCache and bound into a DiscoverRowViewHolder. Every holder created here reads
 * the adapter's fragment through its overridden property.
 */
package com.dorvira.murge.ui.discover

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvira.model.data.ObjectCache
import com.dorvira.murge.ui.feed.FeedDiscoverFragment

class DiscoverSectionVideosAdapter(private var fragment: FeedDiscoverFragment, private val videos: List<Long>) : RecyclerView.Adapter<DiscoverRowViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverRowViewHolder {
        return object : DiscoverRowViewHolder(parent) {
            override val fragment: FeedDiscoverFragment?
                get() = this@DiscoverSectionVideosAdapter.fragment
        }
    }

    override fun onBindViewHolder(holder: DiscoverRowViewHolder, position: Int) {
        val rowId = videos[position]
        // bind shows placeholder text when it receives null.
        holder.bind(if (position in 0..<itemCount) ObjectCache.getRecording(rowId) else null, position)
    }

    override fun getItemCount(): Int {
        return videos.size
    }
}
