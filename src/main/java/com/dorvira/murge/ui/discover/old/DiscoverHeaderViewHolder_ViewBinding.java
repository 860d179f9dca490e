/*
 * Looks up the holder's title TextView under the given view when constructed and clears it again
 * on unbind. The holder reference is kept only so that unbind can reach it, and clearing it marks
 * the binding as used up.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

/**
 * Binds and clears the title of DiscoverHeaderViewHolder; the layout must contain it.
 */
public class DiscoverHeaderViewHolder_ViewBinding implements Unbinder {
    private DiscoverHeaderViewHolder target;

    public DiscoverHeaderViewHolder_ViewBinding(DiscoverHeaderViewHolder target, View source) {
        this.target = target;

        // Throws if R.id.title is missing or is not a TextView; the quoted field name is what that
        // error message shows.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        DiscoverHeaderViewHolder target = this.target;
        // Unbinding twice throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field, so any later call fails the check above.
        this.target = null;

        target.mTitle = null;
    }
}
