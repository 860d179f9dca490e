/*
 * Binds AddFriendsSuggestedFragment's fields to views in its layout, routes clicks on the share,
 * contacts and Facebook rows to the fragment's handlers, and reverses all of this on unbind. Every
 * lookup is required, so a layout missing any of these ids throws while binding, with the field or
 * method named in the message. Each of the three rows is both a field and a click target, so this
 * class keeps its own reference to each one. That lets unbind remove the listeners after nulling
 * the fragment's fields.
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

public class AddFriendsSuggestedFragment_ViewBinding implements Unbinder {
    private AddFriendsSuggestedFragment target;

    /**
     * These three hold the share, contacts and Facebook rows, in that order, so that unbind can
     * detach their listeners.
     */
    private View view7f0a02b5;
    private View view7f0a01a4;
    private View view7f0a00eb;

    @UiThread
    public AddFriendsSuggestedFragment_ViewBinding(final AddFriendsSuggestedFragment target, View source) {
        this.target = target;

        View view;
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        // The description names both the field and the method, so an error for a missing view
        // points to both uses.
        view = Utils.findRequiredView(source, R.id.share_link_row, "field 'shareLinkRow' and method 'onShareLinkClicked'");
        target.shareLinkRow = view;
        view7f0a02b5 = view;
        // The debouncing listener drops repeat clicks that arrive in quick succession, so a double
        // tap opens one chooser. The two rows below use the same kind of listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareLinkClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.import_contacts_row, "field 'importFromContactsRow' and method 'onImportContactsClicked'");
        target.importFromContactsRow = view;
        view7f0a01a4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImportContactsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.connect_facebook_row, "field 'connectFacebookRow' and method 'onImportFacebookClicked'");
        target.connectFacebookRow = view;
        view7f0a00eb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImportFacebookClicked();
            }
        });
        target.importFromContactsTitle = Utils.findRequiredViewAsType(source, R.id.import_from_contacts_title, "field 'importFromContactsTitle'", TextView.class);
        target.importFromContactsDesc = Utils.findRequiredViewAsType(source, R.id.import_from_contacts_desc, "field 'importFromContactsDesc'", TextView.class);
        target.importFromFacebookTitle = Utils.findRequiredViewAsType(source, R.id.import_from_facebook_title, "field 'importFromFacebookTitle'", TextView.class);
        target.importFromFacebookDesc = Utils.findRequiredViewAsType(source, R.id.import_from_facebook_desc, "field 'importFromFacebookDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        AddFriendsSuggestedFragment target = this.target;
        // The first unbind nulls target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list = null;
        target.shareLinkRow = null;
        target.importFromContactsRow = null;
        target.connectFacebookRow = null;
        target.importFromContactsTitle = null;
        target.importFromContactsDesc = null;
        target.importFromFacebookTitle = null;
        target.importFromFacebookDesc = null;

        // The listeners hold the fragment, so they are removed from the kept row views as well as
        // the fields being nulled.
        view7f0a02b5.setOnClickListener(null);
        view7f0a02b5 = null;
        view7f0a01a4.setOnClickListener(null);
        view7f0a01a4 = null;
        view7f0a00eb.setOnClickListener(null);
        view7f0a00eb = null;
    }
}
