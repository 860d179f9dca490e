/*
 * Holds the views of one list-style recording row, inflated from
 * item_discover_section_list_recording, and sets fonts on its text views once when the row is
 * created.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class DiscoverSectionListHolder extends ViewHolderBase {
    /**
     * This field and the four buttons and badge below are package-private, and the adapter's list
     * branch reads them directly.
     */
    @BindView(R.id.thumb) ImageView thumb;
    @BindView(R.id.user_thumb) public ImageView mUserThumb;
    @BindView(R.id.caption) public TextView mCaption;
    @BindView(R.id.user_name) public TextView mUserName;
    @BindView(R.id.view_count) public TextView mViewCount;
    /**
     * Typed as plain View, so the layout may use any view class for it.
     */
    @BindView(R.id.murge_button) public View mMurgeButton;

    @BindView(R.id.share) ImageButton mShare;
    @BindView(R.id.comments) ImageButton mComments;
    @BindView(R.id.comments_badge) TextView mCommentsBadge;
    @BindView(R.id.favorite) ImageButton mFavorite;

    /**
     * The font calls right after super need the bound fields to be set by the time super returns.
     */
    DiscoverSectionListHolder(ViewGroup parent) {
        super(parent, R.layout.item_discover_section_list_recording);
        MurgeFonts.setStyle(mCaption, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mUserName, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mViewCount, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(mCommentsBadge, MurgeFonts.Style.REGULAR);
    }
}
