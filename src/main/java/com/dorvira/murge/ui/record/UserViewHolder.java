/*
 * Row holder for the item_user layout with name, location, thumbnail and follow button views; the
 * name is styled semibold and the location regular. SearchPeopleAdapter fills in the name and
 * thumbnail and hides the location.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class UserViewHolder extends ViewHolderBase {
    @BindView(R.id.name)
    public TextView mName;

    @BindView(R.id.location)
    public TextView mLocation;

    @BindView(R.id.thumb)
    public ImageView mThumb;

    @BindView(R.id.follow_button)
    public View mFollowButton;

    public UserViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_user);

        MurgeFonts.setStyle(mName, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mLocation, MurgeFonts.Style.REGULAR);
    }
}
