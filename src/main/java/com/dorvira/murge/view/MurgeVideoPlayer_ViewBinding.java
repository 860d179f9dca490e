/*
 * Fills MurgeVideoPlayer's bound view fields from its inflated layout by id; each lookup requires
 * the view to exist with the expected type. unbind nulls those fields and refuses to run twice.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

public class MurgeVideoPlayer_ViewBinding implements Unbinder {
  private MurgeVideoPlayer target;

  public MurgeVideoPlayer_ViewBinding(MurgeVideoPlayer target) {
    // The single-argument form searches the player's own view tree.
    this(target, target);
  }

  public MurgeVideoPlayer_ViewBinding(MurgeVideoPlayer target, View source) {
    this.target = target;

    target.loadingAnimation = Utils.findRequiredViewAsType(source, R.id.loading_animation, "field 'loadingAnimation'", ProgressBar.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", MurgeVideoPlayerSurface.class);
    target.videoStill = Utils.findRequiredViewAsType(source, R.id.video_still, "field 'videoStill'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBarView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
  }

  @Override
  public void unbind() {
    MurgeVideoPlayer target = this.target;
    // Clearing target first makes a second call fail here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingAnimation = null;
    target.videoView = null;
    target.videoStill = null;
    target.progressBar = null;
    target.errorText = null;
  }
}
