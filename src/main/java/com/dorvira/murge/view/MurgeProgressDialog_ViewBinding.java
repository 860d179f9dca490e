/*
 * Binds the loading_animation and dialog_background views of a MurgeProgressDialog from the
 * fragment's inflated root into its fields, and clears them on unbind. Both lookups are required,
 * so a layout missing either view fails at bind time. A second unbind throws
 * IllegalStateException.
 */
package com.dorvira.murge.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MurgeProgressDialog_ViewBinding implements Unbinder {
  private MurgeProgressDialog target;

  public MurgeProgressDialog_ViewBinding(MurgeProgressDialog target, View source) {
    this.target = target;

    target.loadingAnimation = Utils.findRequiredView(source, R.id.loading_animation, "field 'loadingAnimation'");
    target.background = Utils.findRequiredView(source, R.id.dialog_background, "field 'background'");
  }

  @Override
  public void unbind() {
    MurgeProgressDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingAnimation = null;
    target.background = null;
  }
}
