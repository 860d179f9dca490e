/*
 * Stores the user image, user name and follow button of a participant row from source into
 * ParticipantViewHolder's fields, and nulls all three on unbind.
 */
package com.dorvira.murge.ui.videodetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class ParticipantViewHolder_ViewBinding implements Unbinder {
  private ParticipantViewHolder target;

  public ParticipantViewHolder_ViewBinding(ParticipantViewHolder target, View source) {
    this.target = target;

    target.mUserThumb = Utils.findRequiredViewAsType(source, R.id.user_thumb, "field 'mUserThumb'", ImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    // follow_button is bound as a TextView, so the layout's view must be one.
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'mFollowButton'", TextView.class);
  }

  @Override
  public void unbind() {
    ParticipantViewHolder target = this.target;
    // Unbinding twice throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserThumb = null;
    target.mUserName = null;
    target.mFollowButton = null;
  }
}
