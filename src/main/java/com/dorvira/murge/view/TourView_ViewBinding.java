/*
 * Finds the background and skip button views, stores them in TourView's fields and attaches click
 * listeners that call onBackgroundPressed and onSkipPressed. It keeps its own references so unbind
 * can detach the listeners after clearing the target's fields.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class TourView_ViewBinding implements Unbinder {
  private TourView target;

  private View backgroundView;

  private View skipButtonView;

  public TourView_ViewBinding(TourView target) {
    this(target, target);
  }

  public TourView_ViewBinding(final TourView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.background, "field 'background' and method 'onBackgroundPressed'");
    target.background = view;
    backgroundView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'onSkipPressed'");
    // The plain view is kept for the listener, while the field gets the cast TextView.
    target.skipButton = Utils.castView(view, R.id.skip_button, "field 'skipButton'", TextView.class);
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipPressed();
      }
    });
  }

  @Override
  public void unbind() {
    TourView target = this.target;
    // TourView.destroy nulls its unbinder so this exception is not reached twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.skipButton = null;

    backgroundView.setOnClickListener(null);
    backgroundView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
  }
}
