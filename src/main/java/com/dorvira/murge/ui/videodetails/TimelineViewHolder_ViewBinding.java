/*
 * Binds a TimelineViewHolder's view fields to child views of a root view, and clears those fields
 * again on unbind. The constructor looks up each view by id, and Butter Knife's required lookups
 * throw if a view is missing. unbind works once per binding.
 */
package com.dorvira.murge.ui.videodetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class TimelineViewHolder_ViewBinding implements Unbinder {

  private TimelineViewHolder target;

  public TimelineViewHolder_ViewBinding(TimelineViewHolder target, View source) {
    this.target = target;

    target.mVideoThumb = Utils.findRequiredViewAsType(source, R.id.video_thumb, "field 'mVideoThumb'", ImageView.class);
    target.mUserThumb = Utils.findRequiredViewAsType(source, R.id.user_thumb, "field 'mUserThumb'", ImageView.class);
    target.mUserThumbBorder = Utils.findRequiredViewAsType(source, R.id.user_thumb_border, "field 'mUserThumbBorder'", ImageView.class);
    // This lookup has no type check, so mVideoHighlight is typed only as a plain View.
    target.mVideoHighlight = Utils.findRequiredView(source, R.id.video_highlight, "field 'mVideoHighlight'");
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'mDate'", TextView.class);
  }

  @Override
  public void unbind() {
    TimelineViewHolder target = this.target;
    // A second unbind call lands here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoThumb = null;
    target.mUserThumb = null;
    target.mUserThumbBorder = null;
    target.mVideoHighlight = null;
    target.mDate = null;
  }
}
