/*
 * Holds the single thumbnail image view of a recording item, bound from item_discover_recording.
 */
package com.dorvira.murge.ui.search

import android.view.ViewGroup
import android.widget.ImageView
import butterknife.BindView
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R

class VideoThumbViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_discover_recording) {

    @BindView(R.id.thumb) lateinit var mThumb: ImageView
}
