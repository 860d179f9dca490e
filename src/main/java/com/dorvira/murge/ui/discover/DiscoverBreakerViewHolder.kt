/*
 * Holder for a row that wraps a nested RecyclerView, taken from the content_holder view of the
 * item_breaker layout.
 */
package com.dorvira.murge.ui.discover

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R

class DiscoverBreakerViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_breaker) {

    @BindView(R.id.content_holder)
    lateinit var mHolder: RecyclerView
}
