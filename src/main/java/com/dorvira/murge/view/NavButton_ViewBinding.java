/*
 * Fills a NavButton's icon, text and badge fields from views found by id under a root view, and
 * clears them again on unbind. Each lookup throws if the id is absent or the view has another
 * type.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class NavButton_ViewBinding implements Unbinder {
  private NavButton target;

  public NavButton_ViewBinding(NavButton target) {
    // The button itself is the root that is searched.
    this(target, target);
  }

  public NavButton_ViewBinding(NavButton target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.buttonIcon, "field 'icon'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.buttonText, "field 'textView'", TextView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", Badge.class);
  }

  @Override
  public void unbind() {
    NavButton target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.textView = null;
    target.badge = null;
  }
}
