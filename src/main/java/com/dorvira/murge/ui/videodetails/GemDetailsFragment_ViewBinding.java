/*
 * Wires click handling for GemDetailsFragment. Seven views in source get debouncing listeners that
 * call the fragment's close, side, options, share and follow methods, and unbind detaches them. No
 * fragment fields are set, and each view is kept in this class only so unbind can reach it.
 * touch_intercept1, touch_intercept2 and side_view all call onSideClicked.
 */
package com.dorvira.murge.ui.videodetails;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class GemDetailsFragment_ViewBinding implements Unbinder {
  private GemDetailsFragment target;

  /**
   * Each of these fields holds one view whose listener the constructor set. unbind needs them to
   * clear those listeners.
   */
  private View view2131361996;

  private View view2131362636;

  private View view2131362637;

  private View view2131362610;

  private View view2131361941;

  private View view2131361942;

  private View view2131361939;

  public GemDetailsFragment_ViewBinding(final GemDetailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing. The quoted text names the handler in that
    // error.
    view = Utils.findRequiredView(source, R.id.new_feed_item_close, "method 'onCloseClicked'");
    view2131361996 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap calls
    // onCloseClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    // This is the first of three views sharing onSideClicked, so a tap on any of them has the same
    // effect.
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
    view = Utils.findRequiredView(source, R.id.share_button, "method 'onShareClicked'");
    view2131361942 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked();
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
    // A second unbind throws. Otherwise each listener is removed before its field is nulled, so
    // the views stop holding the fragment through those listeners.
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
    view2131361942.setOnClickListener(null);
    view2131361942 = null;
    view2131361939.setOnClickListener(null);
    view2131361939 = null;
  }
}
