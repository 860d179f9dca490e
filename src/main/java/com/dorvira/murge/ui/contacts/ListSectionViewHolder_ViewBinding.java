/*
 * Binds and releases the single text view of a ListSectionViewHolder.
 */
package com.dorvira.murge.ui.contacts;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class ListSectionViewHolder_ViewBinding implements Unbinder {
  private ListSectionViewHolder target;

  public ListSectionViewHolder_ViewBinding(ListSectionViewHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    ListSectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the field makes any later unbind hit the check above and
    // throw, rather than run again.
    this.target = null;

    target.text = null;
  }
}
