/*
 * Binds a discover section holder's thumbnail, title and highlight views, and releases them on
 * unbind. Missing ids make construction throw with the field's name, and a second unbind throws
 * IllegalStateException.
 */
package com.dorvira.murge.ui.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class DiscoverSectionViewHolder_ViewBinding implements Unbinder {
  private DiscoverSectionViewHolder target;

  public DiscoverSectionViewHolder_ViewBinding(DiscoverSectionViewHolder target, View source) {
    this.target = target;

    target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // findRequiredView does no type check and returns a plain View, so any kind of view under
    // highlight is accepted.
    target.mHighlight = Utils.findRequiredView(source, R.id.highlight, "field 'mHighlight'");
  }

  @Override
  public void unbind() {
    DiscoverSectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumb = null;
    target.mTitle = null;
    target.mHighlight = null;
  }
}
