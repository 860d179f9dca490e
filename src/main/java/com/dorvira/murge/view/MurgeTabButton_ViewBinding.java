/*
 * Binds the tab's text, line and lowerLineGray views into label, line and accentLine. Each lookup
 * is required, so a missing view throws at bind time. unbind nulls all three fields and rejects a
 * second call with IllegalStateException.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MurgeTabButton_ViewBinding implements Unbinder {
  private MurgeTabButton target;

  public MurgeTabButton_ViewBinding(MurgeTabButton target) {
    // Searches the tab's own view tree.
    this(target, target);
  }

  public MurgeTabButton_ViewBinding(MurgeTabButton target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.text, "field 'label'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.accentLine = Utils.findRequiredView(source, R.id.lowerLineGray, "field 'accentLine'");
  }

  @Override
  public void unbind() {
    MurgeTabButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.line = null;
    target.accentLine = null;
  }
}
