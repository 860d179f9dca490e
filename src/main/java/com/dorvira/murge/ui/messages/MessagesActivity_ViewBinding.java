/*
 * Binds MessagesActivity's two tab buttons to its fields and routes clicks on the tabs and on the
 * new-message button to the activity's handlers. The constructor looks the views up under a root
 * view and fails if any is missing. unbind clears the fields, detaches all three listeners and
 * throws if it is called a second time.
 */
package com.dorvira.murge.ui.messages;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MessagesActivity_ViewBinding implements Unbinder {
    private MessagesActivity target;

    /**
     * Keeps the friends button so that unbind can remove its click listener.
     */
    private View view2131361950;

    /**
     * Keeps the others button for the same reason.
     */
    private View view2131361956;

    /**
     * Keeps the new-message button, which has no field on the activity and is held only so its
     * listener can be removed.
     */
    private View view2131362085;

    @UiThread
    public MessagesActivity_ViewBinding(MessagesActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessagesActivity_ViewBinding(final MessagesActivity target, View source) {
        this.target = target;

        View view;
        // The same view serves as the friendsButton field and as the source of onFriendsClicked.
        view = Utils.findRequiredView(source, R.id.button_friends, "field 'friendsButton' and method 'onFriendsClicked'");
        target.friendsButton = view;
        view2131361950 = view;
        // The debouncing listener suppresses rapid repeat clicks, so one double tap does not
        // rebuild the tab fragment twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFriendsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_others, "field 'othersButton' and method 'onOthersClicked'");
        target.othersButton = view;
        view2131361956 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOthersClicked();
            }
        });
        // Only a click handler is bound here; the activity gets no field for this view.
        view = Utils.findRequiredView(source, R.id.dm_button, "method 'onNewDMClicked'");
        view2131362085 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNewDMClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MessagesActivity target = this.target;
        // target is nulled on the first call, so a later call reaches this throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.friendsButton = null;
        target.othersButton = null;

        // The listeners capture target, so detaching them stops the views from keeping the
        // activity referenced.
        view2131361950.setOnClickListener(null);
        view2131361950 = null;
        view2131361956.setOnClickListener(null);
        view2131361956 = null;
        view2131362085.setOnClickListener(null);
        view2131362085 = null;
    }
}
