/*
 * Connects MessageUsersActivity's list and title fields to views in a root view and forwards
 * clicks on the back button to onBackPressed. The constructor has to run after the layout is set,
 * since missing views fail the lookup. unbind reverses every step and may run only once per
 * binding.
 */
package com.dorvira.murge.ui.messages;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MessageUsersActivity_ViewBinding implements Unbinder {
    private MessageUsersActivity target;

    /**
     * Holds the back button so that unbind can detach its listener.
     */
    private View view2131361910;

    @UiThread
    public MessageUsersActivity_ViewBinding(MessageUsersActivity target) {
        // Uses the window's decor view as the root that is searched for the views.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessageUsersActivity_ViewBinding(final MessageUsersActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an exception if the id is absent or the view has a
        // different type; the string names the field in that message.
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
        view2131361910 = view;
        // The debouncing listener suppresses rapid repeated clicks, so a double tap does not
        // trigger back twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackPressed();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageUsersActivity target = this.target;
        // A second unbind throws, because target was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list = null;
        target.title = null;

        // The anonymous listener captures target, so clearing it drops that reference from the
        // view.
        view2131361910.setOnClickListener(null);
        view2131361910 = null;
    }
}
