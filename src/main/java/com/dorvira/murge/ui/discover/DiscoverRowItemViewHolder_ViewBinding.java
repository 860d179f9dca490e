/*
 * Binds the four views of a discover row item: video thumbnail, user thumbnail, preview container
 * and progress bar. Each is looked up by id under the source view and cast to the stated type,
 * failing with the field name if either step fails. unbind nulls all four and may run once.
 */
package com.dorvira.murge.ui.discover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

public final class DiscoverRowItemViewHolder_ViewBinding implements Unbinder {
  private DiscoverRowItemViewHolder target;

  public DiscoverRowItemViewHolder_ViewBinding(DiscoverRowItemViewHolder target, View source) {
    this.target = target;

    target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
    target.mUserThumb = Utils.findRequiredViewAsType(source, R.id.user_thumb, "field 'mUserThumb'", ImageView.class);
    // Any ViewGroup subtype in the layout passes this check, since the cast is only to ViewGroup.
    target.mVideoPreviewHolder = Utils.findRequiredViewAsType(source, R.id.video_preview_holder, "field 'mVideoPreviewHolder'", ViewGroup.class);
    // The view under video_progress must be a ProgressBarView or a subclass of it, or the lookup
    // throws.
    target.mVideoProgress = Utils.findRequiredViewAsType(source, R.id.video_progress, "field 'mVideoProgress'", ProgressBarView.class);
  }

  @Override
  public void unbind() {
    DiscoverRowItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumb = null;
    target.mUserThumb = null;
    target.mVideoPreviewHolder = null;
    target.mVideoProgress = null;
  }
}
