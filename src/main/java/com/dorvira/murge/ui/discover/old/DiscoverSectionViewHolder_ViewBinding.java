/*
 * Fills the six bound fields of a DiscoverSectionViewHolder from its row view and nulls them again
 * on unbind. The constructor needs every id to be present in source, and unbind may run only once.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class DiscoverSectionViewHolder_ViewBinding implements Unbinder {
    private DiscoverSectionViewHolder target;

    /**
     * Typed lookups fail when an id is missing or its view has a different class than the field.
     */
    public DiscoverSectionViewHolder_ViewBinding(DiscoverSectionViewHolder target, View source) {
        this.target = target;

        target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
        target.mUserThumb = Utils.findRequiredViewAsType(source, R.id.user_thumb, "field 'mUserThumb'", ImageView.class);
        target.mCaption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'mCaption'", TextView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
        target.mViewCount = Utils.findRequiredViewAsType(source, R.id.view_count, "field 'mViewCount'", TextView.class);
        // This is an untyped lookup because murgeButton is declared as a plain View.
        target.murgeButton = Utils.findRequiredView(source, R.id.murge_button, "field 'murgeButton'");
    }

    @Override
    public void unbind() {
        DiscoverSectionViewHolder target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mThumb = null;
        target.mUserThumb = null;
        target.mCaption = null;
        target.mUserName = null;
        target.mViewCount = null;
        target.murgeButton = null;
    }
}
