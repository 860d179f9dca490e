/*
 * Binds the required label_text TextView into a MurgeUserLabel's labelText field, throwing if the
 * layout lacks it. unbind nulls the field, and unbinding twice throws IllegalStateException.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MurgeUserLabel_ViewBinding implements Unbinder {
  private MurgeUserLabel target;

  public MurgeUserLabel_ViewBinding(MurgeUserLabel target) {
    // The label is its own search root.
    this(target, target);
  }

  public MurgeUserLabel_ViewBinding(MurgeUserLabel target, View source) {
    this.target = target;

    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
  }

  @Override
  public void unbind() {
    MurgeUserLabel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelText = null;
  }
}
