/*
 * Finds the required ImageView with id iv_recording_thumb and stores it in the holder's mThumb
 * field, failing if the view is missing or of the wrong type. unbind nulls mThumb and releases the
 * holder; a second call throws IllegalStateException.
 */
package com.dorvira.murge.ui.profile;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class SquareRecordingViewHolder_ViewBinding implements Unbinder {
  private SquareRecordingViewHolder target;

  public SquareRecordingViewHolder_ViewBinding(SquareRecordingViewHolder target, View source) {
    this.target = target;

    target.mThumb = Utils.findRequiredViewAsType(source, R.id.iv_recording_thumb, "field 'mThumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    SquareRecordingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumb = null;
  }
}
