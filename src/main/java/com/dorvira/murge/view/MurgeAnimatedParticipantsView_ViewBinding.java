/*
 * Connects the view's fields to children of its inflated layout and sends murge button clicks to
 * murgeButtonPressed; unbind undoes both. Each required lookup fails with a message naming the
 * field when the id is missing or has another type. unbind clears the target first, so calling it
 * twice throws.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MurgeAnimatedParticipantsView_ViewBinding implements Unbinder {
    private MurgeAnimatedParticipantsView target;

    /**
     * Kept so unbind can remove the click listener after the target's field is cleared.
     */
    private View murge_button;

    public MurgeAnimatedParticipantsView_ViewBinding(MurgeAnimatedParticipantsView view) {
        // The view itself is the root the children are looked up in.
        this(view, view);
    }

    public MurgeAnimatedParticipantsView_ViewBinding(MurgeAnimatedParticipantsView target, View source) {
        this.target = target;

        target.past = Utils.findRequiredViewAsType(source, R.id.past, "field 'past'", ImageView.class);
        target.current = Utils.findRequiredViewAsType(source, R.id.current, "field 'current'", ImageView.class);
        target.currentUsername = Utils.findRequiredViewAsType(source, R.id.txtUser, "field 'currentUsername'", TextView.class);
        target.currentViews = Utils.findRequiredViewAsType(source, R.id.txtViews, "field 'currentViews'", TextView.class);
        target.future = Utils.findRequiredViewAsType(source, R.id.future, "field 'future'", ImageView.class);
        target.distantFuture = Utils.findRequiredViewAsType(source, R.id.distantFuture, "field 'distantFuture'", ImageView.class);
        target.reallyDistantFuture = Utils.findRequiredViewAsType(source, R.id.extraDistantFuture, "field 'reallyDistantFuture'", ImageView.class);
        target.farDistantFuture = Utils.findRequiredViewAsType(source, R.id.farDistantFuture, "field 'farDistantFuture'", ImageView.class);

        View murge_button = Utils.findRequiredView(source, R.id.murge_button, "field 'murgeButton' and method 'murgeButtonPressed'");
        target.murgeButton = murge_button;
        this.murge_button = murge_button;
        // ButterKnife's debouncing listener suppresses rapid repeat clicks before calling the
        // view.
        murge_button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.murgeButtonPressed();
            }
        });
    }

    @Override
    public void unbind() {
        MurgeAnimatedParticipantsView target = this.target;
        // A second unbind finds the target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.past = null;
        target.current = null;
        target.currentUsername = null;
        target.currentViews = null;
        target.future = null;
        target.distantFuture = null;
        target.reallyDistantFuture = null;
        target.farDistantFuture = null;
        target.murgeButton = null;

        // The listener is removed before the reference is dropped, so later clicks no longer reach
        // the view.
        murge_button.setOnClickListener(null);
        murge_button = null;
    }
}
