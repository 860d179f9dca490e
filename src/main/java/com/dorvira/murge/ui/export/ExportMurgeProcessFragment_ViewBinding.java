/*
 * Connects ExportMurgeProcessFragment to its inflated layout. The constructor looks up each
 * required view in source, stores it in the fragment's fields and attaches click listeners that
 * forward to the fragment's handlers. Each view that gets a listener is also kept in a private
 * field so unbind can detach the listener later. unbind may run only once, and after it the
 * fragment's view fields are null.
 */
package com.dorvira.murge.ui.export;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeVideoPlayer;

public class ExportMurgeProcessFragment_ViewBinding implements Unbinder {
  private ExportMurgeProcessFragment target;

  /**
   * These five views are kept only so unbind can remove their click listeners. In declaration
   * order they are the video, share, save, ig-share and back views.
   */
  private View view2131362678;

  private View view2131362482;

  private View view2131361908;

  private View view2131362168;

  private View view2131362207;

  public ExportMurgeProcessFragment_ViewBinding(final ExportMurgeProcessFragment target,
      View source) {
    this.target = target;

    // findRequiredView throws an exception naming the quoted field when the id is absent from
    // source, so a layout missing any of these views cannot be bound.
    target.progressHolder = Utils.findRequiredView(source, R.id.progress_holder, "field 'progressHolder'");
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
    View view;
    // The same view is both a field and a click target, so it is found once, kept in view for the
    // listener and then cast to the field's type.
    target.video = Utils.castView(view = Utils.findRequiredView(source, R.id.video_view, "field 'video' and method 'onVideoClicked'"), R.id.video_view, "field 'video'", MurgeVideoPlayer.class);
    view2131362678 = view;
    // DebouncingOnClickListener ignores taps that follow too closely on an accepted one, so a
    // handler is not run twice for one gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoClicked();
      }
    });
    target.shareButton = Utils.castView(view = Utils.findRequiredView(source, R.id.share_button, "field 'shareButton' and method 'doShare'"), R.id.share_button, "field 'shareButton'", ViewGroup.class);
    view2131362482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doShare();
      }
    });
    target.saveButton = Utils.castView(view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveButtonClick'"), R.id.save_button, "field 'saveButton'", TextView.class);
    view2131361908 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClick();
      }
    });
    target.igShareButton = Utils.castView(view = Utils.findRequiredView(source, R.id.ig_share_button, "field 'igShareButton' and method 'onShareButtonClick'"), R.id.ig_share_button, "field 'igShareButton'", ViewGroup.class);
    view2131362168 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClick();
      }
    });
    target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.rlContainerProgressbar = Utils.findRequiredViewAsType(source, R.id.rl_container_progressbar, "field 'rlContainerProgressbar'", RelativeLayout.class);
    target.progressBarView = Utils.findRequiredViewAsType(source, R.id.progress_bar_view, "field 'progressBarView'", ProgressBarView.class);
    // The back image has only a handler and no field, so only its listener reference is kept.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onBackButtonClicked'");
    view2131362207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ExportMurgeProcessFragment target = this.target;
    // target is cleared on the first call, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressHolder = null;
    target.statusText = null;
    target.video = null;
    target.shareButton = null;
    target.saveButton = null;
    target.igShareButton = null;
    target.topBar = null;
    target.rlContainerProgressbar = null;
    target.progressBarView = null;

    // Removing the listeners drops the views' references to the fragment held through the
    // anonymous listener classes.
    view2131362678.setOnClickListener(null);
    view2131362678 = null;
    view2131362482.setOnClickListener(null);
    view2131362482 = null;
    view2131361908.setOnClickListener(null);
    view2131361908 = null;
    view2131362168.setOnClickListener(null);
    view2131362168 = null;
    view2131362207.setOnClickListener(null);
    view2131362207 = null;
  }
}
