/*
 * Holds the thumbnail and avatar image views of one trending recording item, inflated from
 * item_trending_recording.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;

class DiscoverTrendingRecordingViewHolder extends ViewHolderBase {
    @BindView(R.id.thumb) public ImageView mThumb;
    @BindView(R.id.user_thumb) public ImageView mUserThumb;

    /**
     * No fonts are set here, since the row has no text views.
     */
    DiscoverTrendingRecordingViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_trending_recording);
    }
}
