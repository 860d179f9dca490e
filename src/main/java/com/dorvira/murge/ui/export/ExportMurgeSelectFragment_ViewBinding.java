/*
 * Connects ExportMurgeSelectFragment to its layout. It finds the progress bar, the grid and three
 * buttons and stores them in the fragment, then routes clicks on the finish, create and back
 * buttons to onFinishClick, onCreateGemClick and backClicked. The click targets are also kept
 * privately so unbind can detach them, and unbind may run only once.
 */
package com.dorvira.murge.ui.export;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

public class ExportMurgeSelectFragment_ViewBinding implements Unbinder {
  private ExportMurgeSelectFragment target;

  /**
   * These three views are held only so unbind can clear the finish, create and back listeners, in
   * that order.
   */
  private View view2131362153;

  private View view2131362044;

  private View view2131361909;

  public ExportMurgeSelectFragment_ViewBinding(final ExportMurgeSelectFragment target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing from source or the view
    // has a different type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBarView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    View view;
    // The view is found once, then used both as the field value and as the click target.
    target.finishButton = Utils.castView(view = Utils.findRequiredView(source, R.id.finish_button, "field 'finishButton' and method 'onFinishClick'"), R.id.finish_button, "field 'finishButton'", TextView.class);
    view2131362153 = view;
    // Taps that follow too closely on an accepted one are ignored, so a handler does not run twice
    // for one gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishClick();
      }
    });
    target.createGemButton = Utils.castView(view = Utils.findRequiredView(source, R.id.create_gem_button, "field 'createGemButton' and method 'onCreateGemClick'"), R.id.create_gem_button, "field 'createGemButton'", TextView.class);
    view2131362044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateGemClick();
      }
    });
    target.backButton = Utils.castView(view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backClicked'"), R.id.backButton, "field 'backButton'", ImageView.class);
    view2131361909 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ExportMurgeSelectFragment target = this.target;
    // target is cleared by the first call, so any further call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.list = null;
    target.finishButton = null;
    target.createGemButton = null;
    target.backButton = null;

    // Detaching the listeners drops the references to the fragment held through the anonymous
    // listener classes.
    view2131362153.setOnClickListener(null);
    view2131362153 = null;
    view2131362044.setOnClickListener(null);
    view2131362044 = null;
    view2131361909.setOnClickListener(null);
    view2131361909 = null;
  }
}
