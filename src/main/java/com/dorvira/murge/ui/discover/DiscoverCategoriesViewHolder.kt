/*
 * Same shape as DiscoverBreakerViewHolder: it uses the item_breaker layout and exposes its
 * content_holder view as a nested RecyclerView.
 */
package com.dorvira.murge.ui.discover

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R

class DiscoverCategoriesViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_breaker) {

    @BindView(R.id.content_holder)
    lateinit var mHolder: RecyclerView
}
