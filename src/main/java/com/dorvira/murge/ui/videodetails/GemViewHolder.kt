/*
 * Holds the views for one gem row inflated from item_gem: the user avatar, the user name, a more
 * button, the title and a nested list. It applies bold and semibold font styles once when the
 * holder is built, so adapters only need to set content and listeners.
 */
package com.dorvira.murge.ui.videodetails

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class GemViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_gem) {
    @BindView(R.id.user_thumb)
    lateinit var userThumb: ImageView

    @BindView(R.id.user_name)
    lateinit var userName: TextView

    @BindView(R.id.btnMore)
    lateinit var btnMore: View

    @BindView(R.id.title)
    lateinit var title: TextView

    @BindView(R.id.list)
    lateinit var list: RecyclerView

    /**
     * This init block runs after the ViewHolderBase constructor, so userName and title must
     * already be bound there. Reading an unset lateinit field throws.
     */
    init {
        MurgeFonts.setStyle(userName, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(title, MurgeFonts.Style.SEMIBOLD)
    }
}
