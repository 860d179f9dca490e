/*
 * Holds the views of one timeline row, inflated from item_timeline, with each field filled by
 * ButterKnife from the matching view id. TimelineAdapter sets their images, text and visibility on
 * every bind.
 */
package com.dorvira.murge.ui.videodetails

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R

class TimelineViewHolder(v: ViewGroup) :
    ViewHolderBase(
        v,
        R.layout.item_timeline
    ) {
    @BindView(R.id.date_text)
    lateinit var mDate: TextView

    @BindView(R.id.user_thumb)
    lateinit var mUserThumb: ImageView

    @BindView(R.id.user_thumb_border)
    lateinit var mUserThumbBorder: ImageView

    @BindView(R.id.video_thumb)
    lateinit var mVideoThumb: ImageView

    @BindView(R.id.video_highlight)
    lateinit var mVideoHighlight: View
}
