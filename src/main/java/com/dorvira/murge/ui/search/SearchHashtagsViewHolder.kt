/*
 * Holds the tag text and count views of one hashtag search row, styled bold and regular once the
 * holder is built and its views are bound.
 */
package com.dorvira.murge.ui.search

import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class SearchHashtagsViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_search_hashtag) {

    @BindView(R.id.desc)  lateinit var mDesc: TextView
    @BindView(R.id.count)  lateinit var mCount: TextView

    init {
        MurgeFonts.setStyle(mDesc, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(mCount, MurgeFonts.Style.REGULAR)
    }
}
