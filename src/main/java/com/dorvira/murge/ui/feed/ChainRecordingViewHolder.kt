/*
 * Row holder for the item_chain_recording layout. It exposes several views as bound fields: the
 * animated participants view, a RecyclerViewPager for recordings, the caption, the user icon and
 * info, the title, the comment badge and the gem, share, favorite and comment buttons. It sets
 * fonts on its four text views once, when the holder is created.
 */
package com.dorvira.murge.ui.feed

import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.view.MurgeAnimatedParticipantsView

class ChainRecordingViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_chain_recording) {
    @BindView(R.id.participantsView)
    lateinit var participantsView: MurgeAnimatedParticipantsView
    @BindView(R.id.recordingPager)
    lateinit var mViewPager: RecyclerViewPager

    @BindView(R.id.txtCaption)
    lateinit var txtCaption: TextView
    @BindView(R.id.imgUserIcon)
    lateinit var userIcon: ImageView
    @BindView(R.id.txtUserInfo)
    lateinit var userInfo: TextView
    @BindView(R.id.btnMore)
    lateinit var btnMore: ImageView
    @BindView(R.id.btnNotificationCount)
    lateinit var txtCommentsBadge: TextView
    @BindView(R.id.title)
    lateinit var title: TextView
    @BindView(R.id.btnGem)
    lateinit var btnGem: ImageButton
    @BindView(R.id.btnShare)
    lateinit var btnShare: ImageButton
    @BindView(R.id.btnFavorite)
    lateinit var btnFavorite: ImageButton
    @BindView(R.id.btnComments)
    lateinit var btnComments: ImageButton

    /**
     * These lateinit fields are read during init, so they must already be bound when the
     * ViewHolderBase constructor returns. Otherwise the access throws
     * UninitializedPropertyAccessException. The title uses SEMIBOLD and the other three text views
     * use REGULAR.
     */
    init {
        MurgeFonts.setStyle(txtCommentsBadge, MurgeFonts.Style.REGULAR)
        MurgeFonts.setStyle(title, MurgeFonts.Style.SEMIBOLD)
        MurgeFonts.setStyle(userInfo, MurgeFonts.Style.REGULAR)
        MurgeFonts.setStyle(txtCaption, MurgeFonts.Style.REGULAR)
    }
}
