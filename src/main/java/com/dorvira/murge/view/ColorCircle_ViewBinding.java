/*
 * Connects ColorCircle's circle and tick fields to untyped views with matching ids under a source
 * view. unbind clears both fields.
 */
package com.dorvira.murge.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class ColorCircle_ViewBinding implements Unbinder {
  private ColorCircle target;

  public ColorCircle_ViewBinding(ColorCircle target) {
    this(target, target);
  }

  public ColorCircle_ViewBinding(ColorCircle target, View source) {
    this.target = target;

    // No type is checked, since both fields are plain View.
    target.circleView = Utils.findRequiredView(source, R.id.circle_view, "field 'circleView'");
    target.tick = Utils.findRequiredView(source, R.id.tick, "field 'tick'");
  }

  @Override
  public void unbind() {
    ColorCircle target = this.target;
    // Prevents a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleView = null;
    target.tick = null;
  }
}
