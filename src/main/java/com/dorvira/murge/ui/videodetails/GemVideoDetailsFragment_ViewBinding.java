/*
 * Sets GemVideoDetailsFragment.video from source, and nulls it on unbind.
 */
package com.dorvira.murge.ui.videodetails;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeVideoPlayer;

public final class GemVideoDetailsFragment_ViewBinding implements Unbinder {
  private GemVideoDetailsFragment target;

  public GemVideoDetailsFragment_ViewBinding(GemVideoDetailsFragment target, View source) {
    this.target = target;

    // This is an optional lookup. If the layout has no video view, the field becomes null instead
    // of the lookup throwing, so readers of video can see null.
    target.video = Utils.findOptionalViewAsType(source, R.id.video, "field 'video'", MurgeVideoPlayer.class);
  }

  @Override
  public void unbind() {
    GemVideoDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video = null;
  }
}
