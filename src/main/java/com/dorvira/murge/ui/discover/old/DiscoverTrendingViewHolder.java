/*
 * Holds a nested RecyclerView for a row inflated from item_trending.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;

class DiscoverTrendingViewHolder extends ViewHolderBase {
    /**
     * The holder sets no adapter or layout manager on this view itself.
     */
    @BindView(R.id.content_holder) RecyclerView mHolder;

    DiscoverTrendingViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_trending);
    }
}
