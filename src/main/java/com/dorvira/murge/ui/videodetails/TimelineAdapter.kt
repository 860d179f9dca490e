/*
 * Base adapter for a list of recordings, where subclasses supply the count, the recording at each
 * position (or null when it is not available) and what a tap does. Each row shows the recording's
 * still image, optionally the author's avatar, a relative creation time, and a highlight when its
 * position equals selectedIndex. A tap logs a jump from selectedIndex to the tapped position
 * before calling onClicked. The adapter itself never changes selectedIndex.
 */
package com.dorvira.murge.ui.videodetails

import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.ImageLoader
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R

/**
 * selectedIndex is only compared during bind, so a new value shows only on rows bound after it
 * changes.
 */
abstract class TimelineAdapter(var selectedIndex: Int = 0, var showAvatar: Boolean = true) :
    RecyclerView.Adapter<TimelineViewHolder>() {

    abstract fun getTotalCount(): Int

    /**
     * Returning null draws a placeholder row with no click handler.
     */
    abstract fun getRecordingAt(position: Int): RecordingVO?

    abstract fun onClicked(position: Int)

    override fun getItemCount(): Int {
        return getTotalCount()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
        return TimelineViewHolder(parent)
    }

    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        val recording = getRecordingAt(position)

        if (recording == null) {
            ImageLoader.into(holder.mVideoThumb).roundCorners().load(R.drawable.default_image)
            if (showAvatar) {
                ImageLoader.into(holder.mUserThumb).circle().load(R.drawable.default_avatar)
            } else {
                holder.mUserThumb.visibility = View.GONE
                holder.mUserThumbBorder.visibility = View.GONE
            }
            holder.mDate.text = ""
            holder.mVideoHighlight.visibility =
                if (position == selectedIndex) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener(null)
            return
        }

        val recordingId = recording.id
        val userId = recording.user
        ImageLoader.into(holder.mVideoThumb)
            .roundCorners()
            .load(MyApplication.getRecordingStillUrl(userId, recordingId))

        if (showAvatar) {
            ImageLoader.into(holder.mUserThumb)
                .circle()
                .defaultImageId(R.drawable.default_avatar)
                .load(MyApplication.getUserAvatarUrl(userId))
        } else {
            holder.mUserThumb.visibility = View.GONE
            holder.mUserThumbBorder.visibility = View.GONE
        }

        // A blank createdAt gives empty text; otherwise the parsed time becomes a phrase relative
        // to now, such as "5 minutes ago".
        holder.mDate.text =
            if (UiUtil.isNull(recording.createdAt)) "" else DateUtils.getRelativeTimeSpanString(
                DorviRaEngine.engine().parseDate(recording.createdAt)!!.time
            )

        holder.mVideoHighlight.visibility =
            if (position == selectedIndex) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {

            // This runs before onClicked, so the event records where the jump started.
            Analytics.sendScreenActionEvent(
                "Murge Jump",
                "From Index", selectedIndex,
                "To Index", position
            )

            onClicked(position)

        }
    }
}
