/*
 * Binds the content_holder RecyclerView of a DiscoverVideosViewHolder and nulls it again on
 * unbind. It throws if the view is missing or not a RecyclerView, and it throws if unbind runs a
 * second time.
 */
package com.dorvira.murge.ui.discover;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class DiscoverVideosViewHolder_ViewBinding implements Unbinder {
  private DiscoverVideosViewHolder target;

  public DiscoverVideosViewHolder_ViewBinding(DiscoverVideosViewHolder target, View source) {
    this.target = target;

    target.mHolder = Utils.findRequiredViewAsType(source, R.id.content_holder, "field 'mHolder'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DiscoverVideosViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHolder = null;
  }
}
