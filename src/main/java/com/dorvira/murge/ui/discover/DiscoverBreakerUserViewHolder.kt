/*
 * Row view for one featured user, exposing the avatar and name views that DiscoverBreakerAdapter
 * fills.
 */
package com.dorvira.murge.ui.discover

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class DiscoverBreakerUserViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_breaker_user) {

    @BindView(R.id.thumb)
    lateinit var mThumb: ImageView
    @BindView(R.id.name)
    lateinit var mName: TextView

    /**
     * mName must already be bound before this block runs, or reading the lateinit field throws.
     */
    init {
        MurgeFonts.setStyle(mName, MurgeFonts.Style.REGULAR)
    }
}
