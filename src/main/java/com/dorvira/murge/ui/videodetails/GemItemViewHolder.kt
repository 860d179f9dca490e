/*
 * Cell for GemItemAdapter: inflates item_gem_video and exposes its thumbnail view, bound through
 * ButterKnife.
 */
package com.dorvira.murge.ui.videodetails

import android.view.ViewGroup
import android.widget.ImageView

import butterknife.BindView

import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R

class GemItemViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_gem_video) {

    @BindView(R.id.video_thumb) lateinit var mVideoThumb: ImageView
}
