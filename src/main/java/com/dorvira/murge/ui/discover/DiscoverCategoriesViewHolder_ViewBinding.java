/*
 * Attaches the content_holder RecyclerView to a DiscoverCategoriesViewHolder when constructed and
 * nulls it on unbind. The lookup fails if the id is absent or not a RecyclerView, and unbinding
 * twice is rejected with IllegalStateException.
 */
package com.dorvira.murge.ui.discover;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class DiscoverCategoriesViewHolder_ViewBinding implements Unbinder {
  private DiscoverCategoriesViewHolder target;

  public DiscoverCategoriesViewHolder_ViewBinding(DiscoverCategoriesViewHolder target,
      View source) {
    this.target = target;

    target.mHolder = Utils.findRequiredViewAsType(source, R.id.content_holder, "field 'mHolder'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DiscoverCategoriesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHolder = null;
  }
}
