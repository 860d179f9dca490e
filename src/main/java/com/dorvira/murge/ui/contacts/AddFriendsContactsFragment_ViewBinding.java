/*
 * Looks up the loading view, the empty-state label and the contacts list, and stores them in the
 * contacts fragment's fields. unbind clears them once, and throws if it is called again.
 */
package com.dorvira.murge.ui.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class AddFriendsContactsFragment_ViewBinding implements Unbinder {
  private AddFriendsContactsFragment target;

  public AddFriendsContactsFragment_ViewBinding(AddFriendsContactsFragment target, View source) {
    this.target = target;

    target.loadingAnimation = Utils.findRequiredView(source, R.id.loading_animation, "field 'loadingAnimation'");
    target.noItemsLabel = Utils.findRequiredViewAsType(source, R.id.no_items_label, "field 'noItemsLabel'", TextView.class);
    target.contactsList = Utils.findRequiredViewAsType(source, R.id.contacts_list, "field 'contactsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddFriendsContactsFragment target = this.target;
    // A null target means the bindings were already cleared, so a repeat call fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, late async callbacks see null views, which is why processContacts null-checks
    // them on its empty path.
    target.loadingAnimation = null;
    target.noItemsLabel = null;
    target.contactsList = null;
  }
}
