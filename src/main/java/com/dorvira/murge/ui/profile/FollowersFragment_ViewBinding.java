/*
 * Finds the fragment's list, title, search box, cancel button and shadow in the inflated view and
 * assigns them to its fields. Clicks on the cancel button are routed to onCancelClick. unbind
 * nulls those fields and detaches the click listener.
 */
package com.dorvira.murge.ui.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class FollowersFragment_ViewBinding implements Unbinder {
    private FollowersFragment target;

    private View cancelButtonView;

    public FollowersFragment_ViewBinding(final FollowersFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has the wrong type, and names the
        // field in the message.
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'searchEditText'", EditText.class);
        // The cancel view is fetched once untyped and also kept in cancelButtonView, so unbind can
        // still remove its listener after the field is nulled.
        view = Utils.findRequiredView(source, com.facebook.R.id.cancel_button, "field 'cancelButton' and method 'onCancelClick'");
        target.cancelButton = Utils.castView(view, com.facebook.R.id.cancel_button, "field 'cancelButton'", TextView.class);
        cancelButtonView = view;
        // Debounced: a click that arrives before an earlier debounced click has been handled is
        // ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onCancelClick();
            }
        });
        target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");
    }

    @Override
    public void unbind() {
        FollowersFragment target = this.target;
        // A second unbind throws; target is cleared first, so this binding can't act on the
        // fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list = null;
        target.title = null;
        target.searchEditText = null;
        target.cancelButton = null;
        target.shadow = null;

        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
