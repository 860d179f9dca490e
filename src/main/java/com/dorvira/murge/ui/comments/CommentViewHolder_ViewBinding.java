/*
 * Binds and releases the views of one comment row. The constructor looks up each id in the row's
 * view and assigns it to the holder, checking the type wherever a class is given. unbind clears
 * every field, and only once. Every lookup is required, so a row layout lacking any of these ids
 * fails when the holder is built rather than on later use.
 */
package com.dorvira.murge.ui.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.dorvira.murge.R;

public class CommentViewHolder_ViewBinding implements Unbinder {
  private CommentViewHolder target;

  public CommentViewHolder_ViewBinding(CommentViewHolder target, View source) {
    // Stored so that unbind knows which holder to clear and can detect a repeated call.
    this.target = target;

    target.mText = Utils.findRequiredViewAsType(source, R.id.comment, "field 'mText'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.name, "field 'mAuthor'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mReply = Utils.findRequiredViewAsType(source, R.id.reply, "field 'mReply'", TextView.class);
    target.swipableActionContainer = Utils.findRequiredViewAsType(source, R.id.swipable_action_container, "field 'swipableActionContainer'", LinearLayout.class);
    // These three are looked up as plain View without a cast, matching their declared field types.
    target.mViewContent = Utils.findRequiredView(source, R.id.comment_main_content, "field 'mViewContent'");
    target.mActionDelete = Utils.findRequiredView(source, R.id.swipable_action_delete, "field 'mActionDelete'");
    target.mActionReport = Utils.findRequiredView(source, R.id.swipable_action_report, "field 'mActionReport'");
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeLayout.class);
  }

  @Override
  public void unbind() {
    CommentViewHolder target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to the row's views.
    target.mText = null;
    target.mImage = null;
    target.mAuthor = null;
    target.mTime = null;
    target.mReply = null;
    target.swipableActionContainer = null;
    target.mViewContent = null;
    target.mActionDelete = null;
    target.mActionReport = null;
    target.swipeLayout = null;
  }
}
