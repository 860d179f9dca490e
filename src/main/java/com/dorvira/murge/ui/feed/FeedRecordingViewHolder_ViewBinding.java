/*
 * Binds the thumbnail and counter views of a feed recording row to its holder. unbind nulls both
 * fields and throws if it is called a second time.
 */
package com.dorvira.murge.ui.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class FeedRecordingViewHolder_ViewBinding implements Unbinder {
  private FeedRecordingViewHolder target;

  public FeedRecordingViewHolder_ViewBinding(FeedRecordingViewHolder target, View source) {
    this.target = target;

    // Both lookups throw, naming the field, if the layout lacks the id or the view is not the
    // expected type.
    target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
    target.mCounter = Utils.findRequiredViewAsType(source, R.id.counter, "field 'mCounter'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedRecordingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumb = null;
    target.mCounter = null;
  }
}
