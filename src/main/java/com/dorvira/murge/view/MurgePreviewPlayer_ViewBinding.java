/*
 * Binds the optional video_view child, cast to MurgeVideoPlayerSurface, into a
 * MurgePreviewPlayer's videoView field, and clears it on unbind. If the view is missing, the field
 * stays null. Unbinding twice throws IllegalStateException.
 */
package com.dorvira.murge.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class MurgePreviewPlayer_ViewBinding implements Unbinder {
  private MurgePreviewPlayer target;

  public MurgePreviewPlayer_ViewBinding(MurgePreviewPlayer target) {
    this(target, target);
  }

  public MurgePreviewPlayer_ViewBinding(MurgePreviewPlayer target, View source) {
    this.target = target;

    target.videoView = Utils.findOptionalViewAsType(source, R.id.video_view, "field 'videoView'", MurgeVideoPlayerSurface.class);
  }

  @Override
  public void unbind() {
    MurgePreviewPlayer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
  }
}
