/*
 * Sets the holder's mThumb field to the ImageView R.id.thumb in its item view, and nulls it in
 * unbind(). A second unbind() throws because target is already null.
 */
package com.dorvira.murge.ui.search;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class VideoThumbViewHolder_ViewBinding implements Unbinder {
  private VideoThumbViewHolder target;

  public VideoThumbViewHolder_ViewBinding(VideoThumbViewHolder target, View source) {
    this.target = target;

    target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoThumbViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumb = null;
  }
}
