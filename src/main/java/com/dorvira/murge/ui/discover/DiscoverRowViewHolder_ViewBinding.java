/*
 * Connects a DiscoverRowViewHolder to its title text, count text and inner RecyclerView by id,
 * throwing if any is missing or mistyped. unbind clears the holder reference first, so a repeated
 * call throws instead of nulling the fields again.
 */
package com.dorvira.murge.ui.discover;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class DiscoverRowViewHolder_ViewBinding implements Unbinder {
  private DiscoverRowViewHolder target;

  public DiscoverRowViewHolder_ViewBinding(DiscoverRowViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
    // The nested list must be a RecyclerView in the layout, since that type is checked here.
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DiscoverRowViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mCount = null;
    target.mList = null;
  }
}
