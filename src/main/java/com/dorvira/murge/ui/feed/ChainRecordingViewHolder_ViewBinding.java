/*
 * Connects the views of a chain-recording feed row to its holder's fields and later releases them.
 * The constructor finds each view by id in the source view and assigns it to the holder. unbind
 * may run only once: it drops the holder reference and nulls every field, so the holder no longer
 * keeps the view tree reachable.
 */
package com.dorvira.murge.ui.feed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeAnimatedParticipantsView;

public final class ChainRecordingViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ChainRecordingViewHolder target;

  public ChainRecordingViewHolder_ViewBinding(ChainRecordingViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once with an exception naming the field if the layout lacks the id or
    // the view is not of the requested class. A layout change that drops or retypes a view
    // therefore breaks here rather than later.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.recordingPager, "field 'mViewPager'", RecyclerViewPager.class);
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.imgUserIcon, "field 'userIcon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.userInfo = Utils.findRequiredViewAsType(source, R.id.txtUserInfo, "field 'userInfo'", TextView.class);
    target.participantsView = Utils.findRequiredViewAsType(source, R.id.participantsView, "field 'participantsView'", MurgeAnimatedParticipantsView.class);
    target.btnComments = Utils.findRequiredViewAsType(source, R.id.btnComments, "field 'btnComments'", ImageButton.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", ImageButton.class);
    target.btnGem = Utils.findRequiredViewAsType(source, R.id.btnGem, "field 'btnGem'", ImageButton.class);
    target.btnFavorite = Utils.findRequiredViewAsType(source, R.id.btnFavorite, "field 'btnFavorite'", ImageButton.class);
    target.txtCommentsBadge = Utils.findRequiredViewAsType(source, R.id.btnNotificationCount, "field 'txtCommentsBadge'", TextView.class);
    target.txtCaption = Utils.findRequiredViewAsType(source, R.id.txtCaption, "field 'txtCaption'", TextView.class);
    target.btnMore = Utils.findRequiredViewAsType(source, R.id.btnMore, "field 'btnMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local first, so the instance field can be cleared before the
    // holder's fields are reset.
    ChainRecordingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.userIcon = null;
    target.title = null;
    target.userInfo = null;
    target.participantsView = null;
    target.btnComments = null;
    target.btnShare = null;
    target.btnGem = null;
    target.btnFavorite = null;
    target.txtCommentsBadge = null;
    target.txtCaption = null;
    target.btnMore = null;
  }
}
