/*
 * Holds the thumbnail, name and follow-button views of one participant row from item_participant,
 * and sets the name and button text to the semibold font.
 */
package com.dorvira.murge.ui.videodetails

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class ParticipantViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_participant) {

    @BindView(R.id.user_thumb)
    lateinit var mUserThumb: ImageView

    @BindView(R.id.user_name)
    lateinit var mUserName: TextView

    @BindView(R.id.follow_button)
    lateinit var mFollowButton: TextView

    /**
     * The superclass constructor runs before this block, so it must already have bound the
     * lateinit views; otherwise reading them here throws.
     */
    init {
        MurgeFonts.setStyle(mUserName, MurgeFonts.Style.SEMIBOLD)
        MurgeFonts.setStyle(mFollowButton, MurgeFonts.Style.SEMIBOLD)
    }
}
