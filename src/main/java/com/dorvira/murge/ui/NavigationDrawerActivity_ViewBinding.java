/*
 * Sets the activity's bottom navigation field from the layout and clears it again on unbind.
 */
package com.dorvira.murge.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Binds the bottom navigation of NavigationDrawerActivity. Subclass bindings call this constructor
 * first and end their unbind with super.unbind().
 */
public class NavigationDrawerActivity_ViewBinding implements Unbinder {
  private NavigationDrawerActivity target;

  public NavigationDrawerActivity_ViewBinding(NavigationDrawerActivity target) {
    // Searches the whole window, so the activity's content view must already be set or the
    // required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public NavigationDrawerActivity_ViewBinding(NavigationDrawerActivity target, View source) {
    this.target = target;

    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    NavigationDrawerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind call throw above instead of silently running
    // again.
    this.target = null;

    target.navigationView = null;
  }
}
