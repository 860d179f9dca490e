/*
 * Holds the thumbnail and counter views of a feed recording row inflated from item_feed_recording,
 * and gives the counter the regular font when created.
 */
package com.dorvira.murge.ui.feed

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class FeedRecordingViewHolder(v: ViewGroup):
        ViewHolderBase(v, R.layout.item_feed_recording) {

    @BindView(R.id.thumb)
    lateinit var mThumb: ImageView

    @BindView(R.id.counter)
    lateinit var mCounter: TextView

    init {
        // This reads mCounter during construction, so ViewHolderBase must already have bound the
        // views; otherwise the lateinit access throws.
        MurgeFonts.setStyle(mCounter, MurgeFonts.Style.REGULAR)
    }
}
