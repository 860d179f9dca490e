/*
 * Binds the content_holder RecyclerView of a DiscoverBreakerViewHolder and releases it on unbind.
 * The lookup throws if the view is missing or is not a RecyclerView, and a second unbind throws
 * IllegalStateException.
 */
package com.dorvira.murge.ui.discover;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class DiscoverBreakerViewHolder_ViewBinding implements Unbinder {
  private DiscoverBreakerViewHolder target;

  public DiscoverBreakerViewHolder_ViewBinding(DiscoverBreakerViewHolder target, View source) {
    this.target = target;

    target.mHolder = Utils.findRequiredViewAsType(source, R.id.content_holder, "field 'mHolder'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DiscoverBreakerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHolder = null;
  }
}
