/*
 * Copies the name, location, thumbnail and follow button views from source into a UserViewHolder,
 * throwing if any is missing or has the wrong type. unbind clears all four fields and the stored
 * target once.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class UserViewHolder_ViewBinding implements Unbinder {
    private UserViewHolder target;

    public UserViewHolder_ViewBinding(UserViewHolder target, View source) {
        this.target = target;

        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        target.mLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'mLocation'", TextView.class);
        // findRequiredViewAsType also checks the type, so a thumb view that is not an ImageView
        // fails here rather than at first use.
        target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
        target.mFollowButton = Utils.findRequiredView(source, R.id.follow_button, "field 'mFollowButton'");
    }

    @Override
    public void unbind() {
        UserViewHolder target = this.target;
        if (null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the stored target before the fields makes any repeat unbind hit the check
        // above.
        this.target = null;

        target.mName = null;
        target.mLocation = null;
        target.mThumb = null;
        target.mFollowButton = null;
    }
}
