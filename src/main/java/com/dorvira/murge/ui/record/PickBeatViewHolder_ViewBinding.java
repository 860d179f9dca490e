/*
 * Binds the five views of a beat row to PickBeatViewHolder and clears them on unbind.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

public class PickBeatViewHolder_ViewBinding implements Unbinder {
  private PickBeatViewHolder target;

  public PickBeatViewHolder_ViewBinding(PickBeatViewHolder target, View source) {
    this.target = target;

    // Every lookup is required: a missing id throws, and for typed lookups so does a view of
    // another class. The loading view is bound as a plain View.
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mArtist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
    target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.play_button, "field 'mPlayButton'", ImageView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgress'", ProgressBarView.class);
    target.mLoading = Utils.findRequiredView(source, R.id.loading_animation, "field 'mLoading'");
  }

  @Override
  public void unbind() {
    PickBeatViewHolder target = this.target;
    // Unbinding twice throws because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder drop its views.
    target.mName = null;
    target.mArtist = null;
    target.mPlayButton = null;
    target.mProgress = null;
    target.mLoading = null;
  }
}
