/*
 * Binds the activity's back button so a click calls onBackButtonPressed$murge_prodRelease() on the
 * activity. unbind() removes that listener once; a repeated call throws.
 */
package com.dorvira.murge.ui.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class VideosByHashtagActivity_ViewBinding implements Unbinder {
  private VideosByHashtagActivity target;

  private View view7f0a0076;

  public VideosByHashtagActivity_ViewBinding(VideosByHashtagActivity target) {
    // Uses the window's decor view, so the back button is found anywhere in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  public VideosByHashtagActivity_ViewBinding(final VideosByHashtagActivity target, View source) {
    this.target = target;

    View view;
    // The handler is called directly by its full name, including the suffix. Renaming the activity
    // method needs the same change here, or this call no longer compiles.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonPressed$murge_prodRelease'");
    view7f0a0076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonPressed$murge_prodRelease();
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
