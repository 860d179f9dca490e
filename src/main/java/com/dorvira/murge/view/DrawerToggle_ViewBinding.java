/*
 * Looks up the required badge view under a DrawerToggle, which is the toggle itself by default,
 * and stores it in its badge field. Unbind clears that field, and calling it a second time throws
 * IllegalStateException.
 */
package com.dorvira.murge.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class DrawerToggle_ViewBinding implements Unbinder {
  private DrawerToggle target;

  public DrawerToggle_ViewBinding(DrawerToggle target) {
    this(target, target);
  }

  public DrawerToggle_ViewBinding(DrawerToggle target, View source) {
    this.target = target;

    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", Badge.class);
  }

  @Override
  public void unbind() {
    DrawerToggle target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.badge = null;
  }
}
