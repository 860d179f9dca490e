/*
 * Extends the dialog's base binding with the progress bar. The superclass binds its fields first,
 * this class adds progressBar, and unbind clears it before delegating upward.
 */
package com.dorvira.murge.view;

import android.view.View;

import butterknife.internal.Utils;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeDialog_ViewBinding;

public class SaveLocalDialog_ViewBinding extends MurgeDialog_ViewBinding {
  private SaveLocalDialog target;

  public SaveLocalDialog_ViewBinding(SaveLocalDialog target) {
    // Lookups start at the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SaveLocalDialog_ViewBinding(SaveLocalDialog target, View source) {
    super(target, source);

    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBarView.class);
  }

  @Override
  public void unbind() {
    SaveLocalDialog target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;

    super.unbind();
  }
}
