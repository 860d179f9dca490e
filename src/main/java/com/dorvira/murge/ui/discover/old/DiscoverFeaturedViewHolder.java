/*
 * Holder for a featured discover item that inflates item_discover_featured. Its thumbnail and name
 * views are exposed as public fields, and the name gets the bold font style.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

class DiscoverFeaturedViewHolder extends ViewHolderBase {
    @BindView(R.id.thumb)
    public ImageView   mThumb;
    @BindView(R.id.name)
    public TextView    mName;

    DiscoverFeaturedViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_discover_featured);
        // Styling here needs mName to be bound already by the base constructor.
        MurgeFonts.setStyle(mName, MurgeFonts.Style.BOLD);
    }
}
