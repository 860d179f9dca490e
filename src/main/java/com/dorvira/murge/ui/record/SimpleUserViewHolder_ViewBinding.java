/*
 * Copies the name label and follow button views from source into a SimpleUserViewHolder's fields,
 * throwing if either is missing or the name is not a TextView. unbind clears both fields and the
 * stored target, and throws if it is called twice.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class SimpleUserViewHolder_ViewBinding implements Unbinder {
    private SimpleUserViewHolder target;

    public SimpleUserViewHolder_ViewBinding(SimpleUserViewHolder target, View source) {
        this.target = target;

        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        target.mFollowButton = Utils.findRequiredView(source, R.id.follow_button, "field 'mFollowButton'");
    }

    @Override
    public void unbind() {
        SimpleUserViewHolder target = this.target;
        if (null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mName = null;
        target.mFollowButton = null;
    }
}
