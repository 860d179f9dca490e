/*
 * Row holder for the item_discover_row_new_murge layout that styles its button text and sizes its
 * right margin from the screen width.
 */
package com.dorvira.murge.ui.discover

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.dorvira.mark2ui.UiUtil
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class NewMurgeViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_discover_row_new_murge) {
    @BindView(R.id.button)
    lateinit var mText: TextView
    @BindView(R.id.btnMurge)
    lateinit var mMurgeButton: View

    init {
        MurgeFonts.setStyle(mText, MurgeFonts.Style.REGULAR)
        val s = Resources.getSystem()
        val screenWidth = s.displayMetrics.widthPixels
        val p = itemView.layoutParams as RecyclerView.LayoutParams
        // The right margin is the system screen width minus 255dp, leaving the row about 255dp
        // wide. For example, if dpToPx(255) gives 765 on a 1080px screen, the margin is 315px.
        p.setMargins(0, 0, screenWidth - UiUtil.dpToPx(255), 0)
        itemView.layoutParams = p
    }
}
