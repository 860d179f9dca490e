/*
 * Binds the required thumb_holder and scroll_view children of a MurgeProgress into thumbHolder and
 * scrollView, throwing if either is missing from the inflated layout. unbind nulls both fields
 * once and throws IllegalStateException on a repeated call.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MurgeProgress_ViewBinding implements Unbinder {
  private MurgeProgress target;

  public MurgeProgress_ViewBinding(MurgeProgress target) {
    // Uses the progress view itself as the search root, matching ButterKnife.bind(this) in its
    // constructor.
    this(target, target);
  }

  public MurgeProgress_ViewBinding(MurgeProgress target, View source) {
    this.target = target;

    target.thumbHolder = Utils.findRequiredViewAsType(source, R.id.thumb_holder, "field 'thumbHolder'", ViewGroup.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", HorizontalScrollView.class);
  }

  @Override
  public void unbind() {
    MurgeProgress target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbHolder = null;
    target.scrollView = null;
  }
}
