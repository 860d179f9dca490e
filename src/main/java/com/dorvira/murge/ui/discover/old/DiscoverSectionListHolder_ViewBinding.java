/*
 * Fills each bound field of a DiscoverSectionListHolder from its row view and clears those fields
 * again on unbind. The constructor looks up every id in source, checking its type where one is
 * given. unbind nulls all ten fields and may run only once per instance.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class DiscoverSectionListHolder_ViewBinding implements Unbinder {
    private DiscoverSectionListHolder target;

    /**
     * Each lookup fails when the id is missing from source or, for typed lookups, when the view
     * has a different class, so the layout must contain all ten ids.
     */
    public DiscoverSectionListHolder_ViewBinding(DiscoverSectionListHolder target, View source) {
        this.target = target;

        target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", ImageView.class);
        target.mUserThumb = Utils.findRequiredViewAsType(source, R.id.user_thumb, "field 'mUserThumb'", ImageView.class);
        target.mCaption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'mCaption'", TextView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
        target.mViewCount = Utils.findRequiredViewAsType(source, R.id.view_count, "field 'mViewCount'", TextView.class);
        // This is an untyped lookup, matching the View type of mMurgeButton.
        target.mMurgeButton = Utils.findRequiredView(source, R.id.murge_button, "field 'mMurgeButton'");

        target.mShare = Utils.findRequiredViewAsType(source, R.id.share, "field 'mShare'", ImageButton.class);
        target.mComments = Utils.findRequiredViewAsType(source, R.id.comments, "field 'mComments'", ImageButton.class);
        target.mCommentsBadge = Utils.findRequiredViewAsType(source, R.id.comments_badge, "field 'mCommentsBadge'", TextView.class);
        target.mFavorite = Utils.findRequiredViewAsType(source, R.id.favorite, "field 'mFavorite'", ImageButton.class);
    }

    @Override
    public void unbind() {
        DiscoverSectionListHolder target = this.target;
        // A second call throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this instance keeps no link
        // to the holder afterwards.
        this.target = null;

        target.thumb = null;
        target.mUserThumb = null;
        target.mCaption = null;
        target.mUserName = null;
        target.mViewCount = null;
        target.mMurgeButton = null;

        target.mShare = null;
        target.mComments = null;
        target.mCommentsBadge = null;
        target.mFavorite = null;
    }
}
