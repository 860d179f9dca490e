/*
 * Looks up a DiscoverFeaturedViewHolder's thumbnail and name by id, throwing with the field name
 * on a missing or mistyped view. unbind nulls both and throws if called again.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class DiscoverFeaturedViewHolder_ViewBinding implements Unbinder {
  private DiscoverFeaturedViewHolder target;

  public DiscoverFeaturedViewHolder_ViewBinding(DiscoverFeaturedViewHolder target, View source) {
    this.target = target;

    target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    DiscoverFeaturedViewHolder target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumb = null;
    target.mName = null;
  }
}
