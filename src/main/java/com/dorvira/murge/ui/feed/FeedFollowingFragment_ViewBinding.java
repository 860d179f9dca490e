/*
 * Hooks the DM button's click to the fragment's onDMClicked through a debouncing listener, and
 * unhooks it on unbind.
 */
package com.dorvira.murge.ui.feed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class FeedFollowingFragment_ViewBinding implements Unbinder {
  private FeedFollowingFragment target;

  /**
   * Kept so that unbind can remove the listener from the same view.
   */
  private View dmButton;

  public FeedFollowingFragment_ViewBinding(final FeedFollowingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.dm_button, "method 'onDMClicked'");
    dmButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDMClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    dmButton.setOnClickListener(null);
    dmButton = null;
  }
}
