/*
 * Fills one cell of a discover row with a recording's still image and its owner's avatar, or
 * clears both images while the recording is still unloaded. The adapter calls bind on every rebind
 * and setProgress from the preview player's progress callback, so the bar mirrors playback.
 */
package com.dorvira.murge.ui.discover

import android.view.ViewGroup
import android.widget.ImageView

import butterknife.BindView

import com.dorvira.mark2ui.ImageLoader
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ProgressBarView
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.murge.R

class DiscoverRowItemViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_discover_row_item) {

    @BindView(R.id.thumb)
    lateinit var mThumb: ImageView
    @BindView(R.id.user_thumb)
    lateinit var mUserThumb: ImageView
    @BindView(R.id.video_preview_holder)
    lateinit var mVideoPreviewHolder: ViewGroup
    @BindView(R.id.video_progress)
    lateinit var mVideoProgress: ProgressBarView

    /**
     * A null recording means it isn't loaded yet, so both images are cleared with a fade and the
     * cell loses its click action.
     */
    fun bind(itemData: RecordingVO?) {
        if (itemData == null) {
            ImageLoader.into(mThumb)
                .fade()
                .load(null as? String)
            ImageLoader.into(mUserThumb)
                .circle()
                .fade()
                .load(null as? String)
            itemView.setOnClickListener(null)
        } else {
            ImageLoader
                .into(mThumb)
                .load(MyApplication.getRecordingStillUrl(itemData.user, itemData.id))
            ImageLoader
                .into(mUserThumb)
                .circle()
                .defaultImageId(R.drawable.default_avatar)
                .load(MyApplication.getUserAvatarUrl(itemData.user))
            // Sets the scale for setProgress, which reports playback as 0–100.
            mVideoProgress.setMax(100)
        }
    }

    fun setProgress(progress: Int) {
        // Buffering is always drawn as full, so only the playback position moves.
        mVideoProgress.setBuffered(100)
        mVideoProgress.setProgress(progress.toLong())
    }
}
