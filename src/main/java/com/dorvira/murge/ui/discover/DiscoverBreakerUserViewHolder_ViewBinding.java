/*
 * Fills a DiscoverBreakerUserViewHolder's thumbnail and name views from a source view. A lookup
 * fails with an exception naming the field if its id is missing or has the wrong type. unbind
 * nulls both fields and can run only once.
 */
package com.dorvira.murge.ui.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

/**
 * Holds the bound holder until unbind, which resets it to null as a marker that bindings are gone.
 */
public final class DiscoverBreakerUserViewHolder_ViewBinding implements Unbinder {
  private DiscoverBreakerUserViewHolder target;

  public DiscoverBreakerUserViewHolder_ViewBinding(DiscoverBreakerUserViewHolder target,
      View source) {
    this.target = target;

    target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    DiscoverBreakerUserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumb = null;
    target.mName = null;
  }
}
