/*
 * When constructed, takes the header's title TextView from the given view and stores it in the
 * holder; unbind sets it back to null. The held target is what tells a first unbind from a
 * repeated one.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

/**
 * Binds and clears the title of FrequentPeopleHeaderViewHolder; the layout must contain it.
 */
public class FrequentPeopleHeaderViewHolder_ViewBinding implements Unbinder {
    private FrequentPeopleHeaderViewHolder target;

    public FrequentPeopleHeaderViewHolder_ViewBinding(FrequentPeopleHeaderViewHolder target, View source) {
        this.target = target;

        // Throws when the layout has no R.id.title or that view is not a TextView; the quoted name
        // labels the failure.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        FrequentPeopleHeaderViewHolder target = this.target;
        // Unbinding twice throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target here is what makes a second unbind throw.
        this.target = null;

        target.mTitle = null;
    }
}
