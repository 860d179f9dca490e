/*
 * Holds the name label and follow button of a simple user row and sets the name in semibold once
 * the base constructor returns.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

class SimpleUserViewHolder extends ViewHolderBase {
    @BindView(R.id.name)
    public TextView mName;

    @BindView(R.id.follow_button)
    public View mFollowButton;

    public SimpleUserViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_user_simple);

        MurgeFonts.setStyle(mName, MurgeFonts.Style.SEMIBOLD);
    }
}
