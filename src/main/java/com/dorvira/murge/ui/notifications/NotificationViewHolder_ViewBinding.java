/*
 * Finds the five required views of a notification row by id, casts each to its field type and
 * assigns it to the holder. The follow button is cast to MurgeButtonRound. unbind nulls the five
 * fields and the target, and throws IllegalStateException on a second call.
 */
package com.dorvira.murge.ui.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeButtonRound;

public class NotificationViewHolder_ViewBinding implements Unbinder {
  private NotificationViewHolder target;

  public NotificationViewHolder_ViewBinding(NotificationViewHolder target, View source) {
    this.target = target;

    target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mUserImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'mUserImage'", ImageView.class);
    target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
    // The view with id follow_button must be a MurgeButtonRound, or this cast fails.
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'mFollowButton'", MurgeButtonRound.class);
  }

  @Override
  public void unbind() {
    NotificationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind hits the null check above and throws.
    this.target = null;

    target.mDesc = null;
    target.mDate = null;
    target.mUserImage = null;
    target.mThumb = null;
    target.mFollowButton = null;
  }
}
