/*
 * Finds the two required progress bar views under a FixedStartMurgeProgress, which is the view
 * itself by default. It stores them in the initialThreeSeconds and restOfProgress fields, and
 * unbind nulls both.
 */
package com.dorvira.murge.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

public class FixedStartMurgeProgress_ViewBinding implements Unbinder {
  private FixedStartMurgeProgress target;

  public FixedStartMurgeProgress_ViewBinding(FixedStartMurgeProgress target) {
    this(target, target);
  }

  public FixedStartMurgeProgress_ViewBinding(FixedStartMurgeProgress target, View source) {
    this.target = target;

    target.initialThreeSeconds = Utils.findRequiredViewAsType(source, R.id.initialThreeSeconds, "field 'initialThreeSeconds'", ProgressBarView.class);
    target.restOfProgress = Utils.findRequiredViewAsType(source, R.id.restOfProgress, "field 'restOfProgress'", ProgressBarView.class);
  }

  @Override
  public void unbind() {
    FixedStartMurgeProgress target = this.target;
    // Target is nulled before the fields, so a repeated unbind throws here instead of clearing
    // them again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.initialThreeSeconds = null;
    target.restOfProgress = null;
  }
}
