/*
 * View holder for a list's loading row, inflating item_loading and exposing its retry button and
 * loading animation, which the binding class assigns.
 */
package com.dorvira.mark2ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.murge.R;

class LoadingViewHolder extends ViewHolderBase {
    @BindView(R.id.retry_button)
    public TextView mRetryButton;
    @BindView(R.id.loading_animation)
    public View mLoadingAnimation;

    LoadingViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_loading);
    }
}
