/*
 * Holds the views of one user row for FollowersAdapter, inflating the row layout and setting its
 * fonts.
 */
package com.dorvira.murge.ui.profile;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.view.MurgeButtonRound;

class FollowersViewHolder extends ViewHolderBase {

    @BindView(R.id.name)
    public TextView mName;

    @BindView(R.id.location)
    public TextView mLocation;

    @BindView(R.id.thumb)
    public ImageView mThumb;

    @BindView(R.id.follow_button)
    public MurgeButtonRound mFollowButton;

    public FollowersViewHolder(
            ViewGroup parent
    ) {
        // The fields are styled right after this call, so they must already be bound when the base
        // constructor returns.
        super(parent, R.layout.item_user_redesigned);
        MurgeFonts.setStyle(mName, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mLocation, MurgeFonts.Style.REGULAR);
    }
}
