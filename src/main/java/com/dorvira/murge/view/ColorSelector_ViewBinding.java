/*
 * Connects ColorSelector's holder field to the ViewGroup with the matching id under a source view.
 * unbind clears the field and throws if called twice.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class ColorSelector_ViewBinding implements Unbinder {
  private ColorSelector target;

  public ColorSelector_ViewBinding(ColorSelector target) {
    this(target, target);
  }

  public ColorSelector_ViewBinding(ColorSelector target, View source) {
    this.target = target;

    // Throws if the holder id is missing or the view is not a ViewGroup.
    target.holder = Utils.findRequiredViewAsType(source, R.id.holder, "field 'holder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ColorSelector target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
  }
}
