/*
 * Binds MainActivity's uploads indicator and content holder from a view tree, and clears them on
 * unbind; the one-argument constructor searches the activity window's decor view.
 */
package com.dorvira.murge.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.UploadsIndicator;

/**
 * Adds MainActivity's own views on top of the NavigationDrawerActivity binding. The base views are
 * bound first and released last.
 */
public class MainActivity_ViewBinding extends NavigationDrawerActivity_ViewBinding {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    super(target, source);

    this.target = target;

    // A view missing from the source makes binding throw, naming the quoted field.
    target.uploadsIndicator = Utils.findRequiredViewAsType(source, R.id.uploads_indicator, "field 'uploadsIndicator'", UploadsIndicator.class);
    target.contentHolder = Utils.findRequiredViewAsType(source, R.id.content_holder, "field 'contentHolder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The target field doubles as the bound flag, so a second unbind throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uploadsIndicator = null;
    target.contentHolder = null;

    super.unbind();
  }
}
