/*
 * Connects AddFriendsFacebookFragment's annotated fields and its click handler to views in an
 * inflated layout, and undoes this on unbind. The constructor looks up each required view,
 * throwing if one is missing, and sends connect-button clicks through a debouncing listener to
 * onConncectClick. unbind clears the fields and that listener, and calling it a second time
 * throws.
 */
package com.dorvira.murge.ui.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class AddFriendsFacebookFragment_ViewBinding implements Unbinder {
    private AddFriendsFacebookFragment target;

    /**
     * Holds the connect button so that unbind can remove its listener after the fragment's fields
     * are cleared.
     */
    private View view7f0a00ea;

    @UiThread
    public AddFriendsFacebookFragment_ViewBinding(final AddFriendsFacebookFragment target, View source) {
        this.target = target;

        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.loadingAnimation = Utils.findRequiredView(source, R.id.loading_animation, "field 'loadingAnimation'");
        target.noItemsLabel = Utils.findRequiredViewAsType(source, R.id.no_items_label, "field 'noItemsLabel'", TextView.class);
        target.connectUiHolder = Utils.findRequiredView(source, R.id.connect_ui_holder, "field 'connectUiHolder'");
        View view;
        view = Utils.findRequiredView(source, R.id.connect_button, "method 'onConncectClick'");
        view7f0a00ea = view;
        // The debouncing listener drops repeat clicks that arrive in quick succession, so a double
        // tap starts only one login.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConncectClick();
            }
        });
    }

    @Override
    public void unbind() {
        AddFriendsFacebookFragment target = this.target;
        // A null target marks that unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list = null;
        target.loadingAnimation = null;
        target.noItemsLabel = null;
        target.connectUiHolder = null;

        view7f0a00ea.setOnClickListener(null);
        view7f0a00ea = null;
    }
}
