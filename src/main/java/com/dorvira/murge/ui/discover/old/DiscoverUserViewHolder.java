/*
 * Holds the image and name views of one user item, inflated from item_breaker_user.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;

class DiscoverUserViewHolder extends ViewHolderBase {
    @BindView(R.id.thumb) public ImageView mThumb;
    @BindView(R.id.name) public TextView name;

    public DiscoverUserViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_breaker_user);
    }
}
