/*
 * Wires click handling for MurgeDetailsFragmentNew. Eleven views in source get debouncing
 * listeners that call the fragment's handlers, and unbind detaches every one. No fragment fields
 * are set; each view is kept here only so unbind can reach it. touch_intercept1, touch_intercept2
 * and side_view all call onSideClicked. The remaining views map one to one onto close, options,
 * murge, comments, share, gem, favourite and follow.
 */
package com.dorvira.murge.ui.videodetails;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class MurgeDetailsFragmentNew_ViewBinding implements Unbinder {
  private MurgeDetailsFragmentNew target;

  /**
   * Each of these fields holds one view whose listener the constructor set, so unbind can clear it
   * later.
   */
  private View view2131361996;

  private View view2131362636;

  private View view2131362637;

  private View view2131362610;

  private View view2131361941;

  private View view2131362313;

  private View view2131361936;

  private View view2131361942;

  private View view2131361940;

  private View view2131361938;

  private View view2131361939;

  public MurgeDetailsFragmentNew_ViewBinding(final MurgeDetailsFragmentNew target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source. The quoted text names the handler in
    // that error.
    view = Utils.findRequiredView(source, R.id.new_feed_item_close, "method 'onCloseClicked'");
    view2131361996 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a double tap calls onCloseClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    // This is the first of three views wired to the same onSideClicked handler.
    view = Utils.findRequiredView(source, R.id.touch_intercept1, "method 'onSideClicked'");
    view2131362636 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSideClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.touch_intercept2, "method 'onSideClicked'");
    view2131362637 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSideClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.side_view, "method 'onSideClicked'");
    view2131362610 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSideClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMore, "method 'onOptionsClicked'");
    view2131361941 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionsClicked();
      }
    });
    // murge_button calls onMurgeClicked on the fragment.
    view = Utils.findRequiredView(source, R.id.murge_button, "method 'onMurgeClicked'");
    view2131362313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMurgeClicked();
      }
    });
    // comments_button calls showComments, whose name does not follow the on...Clicked pattern of
    // the others.
    view = Utils.findRequiredView(source, R.id.comments_button, "method 'showComments'");
    view2131361936 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showComments();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_button, "method 'onShareClicked'");
    view2131361942 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked();
      }
    });
    // gem_button and favourite_button below call separate handlers, onGemClicked and
    // onFavouriteClicked.
    view = Utils.findRequiredView(source, R.id.gem_button, "method 'onGemClicked'");
    view2131361940 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.favourite_button, "method 'onFavouriteClicked'");
    view2131361938 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavouriteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFollow, "method 'onFollowClicked'");
    view2131361939 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws. Otherwise all eleven listeners are removed and their fields nulled,
    // so the views stop holding the fragment through them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131361996.setOnClickListener(null);
    view2131361996 = null;
    view2131362636.setOnClickListener(null);
    view2131362636 = null;
    view2131362637.setOnClickListener(null);
    view2131362637 = null;
    view2131362610.setOnClickListener(null);
    view2131362610 = null;
    view2131361941.setOnClickListener(null);
    view2131361941 = null;
    view2131362313.setOnClickListener(null);
    view2131362313 = null;
    view2131361936.setOnClickListener(null);
    view2131361936 = null;
    view2131361942.setOnClickListener(null);
    view2131361942 = null;
    view2131361940.setOnClickListener(null);
    view2131361940 = null;
    view2131361938.setOnClickListener(null);
    view2131361938 = null;
    view2131361939.setOnClickListener(null);
    view2131361939 = null;
  }
}
