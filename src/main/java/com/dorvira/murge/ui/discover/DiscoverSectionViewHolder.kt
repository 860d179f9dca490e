/*
 * Holds a discover section header's title, highlight view and thumbnail, bound by field injection;
 * only the title's font is set here, and filling the views happens wherever the holder is bound.
 */
package com.dorvira.murge.ui.discover

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class DiscoverSectionViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_discover_section) {
    @BindView(R.id.title)
    lateinit var mTitle: TextView
    @BindView(R.id.highlight)
    lateinit var mHighlight: View
    @BindView(R.id.thumb)
    lateinit var mThumb: ImageView

    init {
        MurgeFonts.setStyle(mTitle, MurgeFonts.Style.REGULAR)
    }
}
