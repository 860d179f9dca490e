/*
 * Routes clicks on the share button, back image and video view of SaveVideoActivity to doShare,
 * onBackButtonClicked and onVideoClicked, and sets no fields of the activity. The views are kept
 * only so unbind, which is allowed once, can detach their listeners.
 */
package com.dorvira.murge.ui.export;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class SaveVideoActivity_ViewBinding implements Unbinder {
  private SaveVideoActivity target;

  private View view2131362482;

  private View view2131362207;

  private View view2131362677;

  public SaveVideoActivity_ViewBinding(SaveVideoActivity target) {
    // The one-argument form binds against the activity's window decor view, so the activity's
    // content must be set before it is called.
    this(target, target.getWindow().getDecorView());
  }

  public SaveVideoActivity_ViewBinding(final SaveVideoActivity target, View source) {
    this.target = target;

    View view;
    // Throws, naming the handler, when the id is absent from source.
    view = Utils.findRequiredView(source, R.id.share_button, "method 'doShare'");
    view2131362482 = view;
    // Taps that follow too closely on an accepted one are ignored, so doShare does not run twice
    // for one gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onBackButtonClicked'");
    view2131362207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_view, "method 'onVideoClicked'");
    view2131362677 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SaveVideoActivity target = this.target;
    // Once target is null, any further call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listeners drops the views' references to the activity held through the
    // anonymous listener classes.
    view2131362482.setOnClickListener(null);
    view2131362482 = null;
    view2131362207.setOnClickListener(null);
    view2131362207 = null;
    view2131362677.setOnClickListener(null);
    view2131362677 = null;
  }
}
