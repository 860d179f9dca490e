/*
 * Finds the required RecyclerView with id list in the inflated view and stores it in the
 * fragment's list field. unbind nulls that field and drops the target, and throws if it is called
 * a second time.
 */
package com.dorvira.murge.ui.messages;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MessagesFriendsFragment_ViewBinding implements Unbinder {
  private MessagesFriendsFragment target;

  public MessagesFriendsFragment_ViewBinding(MessagesFriendsFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MessagesFriendsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
