/*
 * Assigns a SettingsToggleItem's text, icon and switch fields from views found by id under a root
 * view, and nulls them on unbind. A missing id or a view of the wrong type makes the lookup throw.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class SettingsToggleItem_ViewBinding implements Unbinder {
  private SettingsToggleItem target;

  public SettingsToggleItem_ViewBinding(SettingsToggleItem target) {
    // The row itself is the root that is searched.
    this(target, target);
  }

  public SettingsToggleItem_ViewBinding(SettingsToggleItem target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
    target.switchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'switchView'", Switch.class);
  }

  @Override
  public void unbind() {
    SettingsToggleItem target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.iconView = null;
    target.switchView = null;
  }
}
