/*
 * Connects MurgeVideoPlayerFiltered to its inflated layout: it looks up the holder and progress
 * bar by id, assigns them to the view's fields, and routes clicks on root_view to videoClick
 * through a debouncing listener. unbind clears the fields and the click listener and can run only
 * once.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

public class MurgeVideoPlayerFiltered_ViewBinding implements Unbinder {
  private MurgeVideoPlayerFiltered target;

  private View rootView;

  public MurgeVideoPlayerFiltered_ViewBinding(MurgeVideoPlayerFiltered target) {
    this(target, target);
  }

  public MurgeVideoPlayerFiltered_ViewBinding(final MurgeVideoPlayerFiltered target, View source) {
    this.target = target;

    View view;
    target.videoHolder = Utils.findRequiredViewAsType(source, R.id.video_holder, "field 'videoHolder'", ViewGroup.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBarView.class);
    // The click target is kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.root_view, "method 'videoClick'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.videoClick();
      }
    });
  }

  @Override
  public void unbind() {
    MurgeVideoPlayerFiltered target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoHolder = null;
    target.progressBar = null;

    rootView.setOnClickListener(null);
    rootView = null;
  }
}
