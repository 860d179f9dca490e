/*
 * Holds the views of one murge row, inflated from item_murge, with its fields bound by BindView.
 * When a holder is built, the tick is shown or hidden and the fonts of the topic, date and count
 * are set.
 */
package com.dorvira.murge.ui.profile

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class MurgeViewHolder(v: ViewGroup, showTick: Boolean) : ViewHolderBase(v, R.layout.item_murge) {

    @BindView(R.id.date)
    lateinit var mDate: TextView

    @BindView(R.id.thumb)
    lateinit var mThumb: ImageView

    @BindView(R.id.tick)
    lateinit var mTick: View

    @BindView(R.id.topic)
    lateinit var mTopic: TextView

    @BindView(R.id.video_count)
    lateinit var mVideoCount: TextView

    /**
     * Reads the lateinit fields, so they must already be bound when the base constructor returns.
     * The tick's visibility is fixed for the holder's life and is not changed per bind.
     */
    init {
        mTick.visibility = if (showTick) View.VISIBLE else View.GONE
        MurgeFonts.setStyle(mTopic, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(mDate, MurgeFonts.Style.SEMIBOLD)
        MurgeFonts.setStyle(mVideoCount, MurgeFonts.Style.SEMIBOLD)
    }

}
