/*
 * Shows a fixed list of recording ids as thumbnail cells, loading each still image from the cached
 * recording. Taps are reported to the subclass through gemItemSelected.
 */
package com.dorvira.murge.ui.videodetails

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorvira.mark2ui.ImageLoader
import com.dorvira.mark2ui.MyApplication
import com.dorvira.model.data.ObjectCache

abstract class GemItemAdapter(var videos: List<Long>) : RecyclerView.Adapter<GemItemViewHolder>() {

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GemItemViewHolder {
        return GemItemViewHolder(viewGroup)
    }

    override fun onBindViewHolder(viewHolder: GemItemViewHolder, position: Int) {

        // Each id is resolved through ObjectCache at bind time.
        val recording = ObjectCache.getRecording(videos[position])

        val videoUrl = MyApplication.getRecordingStillUrl(recording.user, recording.id)
        ImageLoader.into(viewHolder.mVideoThumb).load(videoUrl)

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Reports the position captured when this cell was bound, not the holder's current
                // adapter position.
                gemItemSelected(position)
            }
        })
    }

    abstract fun gemItemSelected(selectedGemPosition: Int)

}
