/*
 * Wires the finish button to RecipientsFragment.onFinishClick and unhooks it on unbind.
 */
package com.dorvira.murge.ui.record;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class RecipientsFragment_ViewBinding implements Unbinder {
  private RecipientsFragment target;

  /**
   * Kept so unbind can remove the click listener from the same button.
   */
  private View view7f0a0169;

  public RecipientsFragment_ViewBinding(final RecipientsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.finish_button, "method 'onFinishClick'");
    view7f0a0169 = view;
    // The debouncing listener ignores taps that follow too quickly after an accepted one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFinishClick();
      }
    });
  }

  @Override
  public void unbind() {
    RecipientsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listener drops its reference to the fragment.
    view7f0a0169.setOnClickListener(null);
    view7f0a0169 = null;
  }
}
