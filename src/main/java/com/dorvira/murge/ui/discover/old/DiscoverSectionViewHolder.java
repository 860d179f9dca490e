/*
 * Holds the views of one grid-style recording row from item_discover_section_recording: thumbnail,
 * avatar, caption, user name, view count and murge button. Fonts are set once when the row is
 * created.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class DiscoverSectionViewHolder extends ViewHolderBase {
    @BindView(R.id.thumb) public ImageView mThumb;
    @BindView(R.id.user_thumb) public ImageView mUserThumb;
    @BindView(R.id.caption) public TextView mCaption;
    @BindView(R.id.user_name) public TextView mUserName;
    @BindView(R.id.view_count) public TextView mViewCount;
    /**
     * The name lacks the m prefix, and the binding class assigns this exact name.
     */
    @BindView(R.id.murge_button) public View murgeButton;


    /**
     * Unlike the list holder, this row has no badge, so only three text views are styled.
     */
    DiscoverSectionViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_discover_section_recording);
        MurgeFonts.setStyle(mCaption,MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mUserName,MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mViewCount,MurgeFonts.Style.REGULAR);
    }

}
