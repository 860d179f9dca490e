/*
 * Binds the activity's back button to its back() method through ButterKnife, so a click on that
 * view calls target.back(). unbind() later removes the listener; it may run once, because a second
 * call finds target null and throws.
 */
package com.dorvira.murge.ui.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class LocationSearchActivity_ViewBinding implements Unbinder {
  private LocationSearchActivity target;

  private View view7f0a0076;

  public LocationSearchActivity_ViewBinding(LocationSearchActivity target) {
    // Uses the window's decor view as the root, so R.id.back_button is searched across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public LocationSearchActivity_ViewBinding(final LocationSearchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_button, "method 'back'");
    view7f0a0076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a0076.setOnClickListener(null);
    view7f0a0076 = null;
  }
}
