/*
 * Stores the video_thumb ImageView from source into GemItemViewHolder.mVideoThumb, and nulls it on
 * unbind.
 */
package com.dorvira.murge.ui.videodetails;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class GemItemViewHolder_ViewBinding implements Unbinder {
  private GemItemViewHolder target;

  public GemItemViewHolder_ViewBinding(GemItemViewHolder target, View source) {
    this.target = target;

    target.mVideoThumb = Utils.findRequiredViewAsType(source, R.id.video_thumb, "field 'mVideoThumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    GemItemViewHolder target = this.target;
    // A repeat unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoThumb = null;
  }
}
