/*
 * Assigns a SettingsItem's label, edit text and arrow fields from views found by id under a root
 * view, and nulls them on unbind. Each lookup throws if the id is absent or the view is of another
 * type.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class SettingsItem_ViewBinding implements Unbinder {
  private SettingsItem target;

  public SettingsItem_ViewBinding(SettingsItem target) {
    // The row itself is the root that is searched.
    this(target, target);
  }

  public SettingsItem_ViewBinding(SettingsItem target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.textView, "field 'label'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.imgArrow, "field 'arrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingsItem target = this.target;
    // Unbinding twice throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.editText = null;
    target.arrow = null;
  }
}
