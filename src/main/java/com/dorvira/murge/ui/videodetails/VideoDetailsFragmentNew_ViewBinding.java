package com.dorvira.murge.ui.videodetails;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeVideoPlayer;

public final class VideoDetailsFragmentNew_ViewBinding implements Unbinder {

  private VideoDetailsFragmentNew target;

  public VideoDetailsFragmentNew_ViewBinding(VideoDetailsFragmentNew target, View source) {
    this.target = target;

    // This lookup is optional: `video` stays null when the layout has no video view, so code
    // using it must check for null.
    target.video = Utils.findOptionalViewAsType(source, R.id.video, "field 'video'", MurgeVideoPlayer.class);
  }

  @Override
  public void unbind() {
    VideoDetailsFragmentNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video = null;
  }
}
