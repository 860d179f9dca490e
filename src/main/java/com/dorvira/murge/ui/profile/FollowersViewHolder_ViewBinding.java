/*
 * Assigns the four views of a user row to FollowersViewHolder's fields and clears them on unbind.
 */
package com.dorvira.murge.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeButtonRound;

public class FollowersViewHolder_ViewBinding implements Unbinder {
    private FollowersViewHolder target;

    public FollowersViewHolder_ViewBinding(FollowersViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view isn't of the expected type; the
        // follow button must be a MurgeButtonRound.
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        target.mLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'mLocation'", TextView.class);
        target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
        target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'mFollowButton'", MurgeButtonRound.class);
    }

    @Override
    public void unbind() {
        FollowersViewHolder target = this.target;
        // A second unbind throws, so the fields are nulled only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mName = null;
        target.mLocation = null;
        target.mThumb = null;
        target.mFollowButton = null;
    }
}
