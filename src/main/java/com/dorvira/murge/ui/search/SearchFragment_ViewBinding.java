/*
 * Connects six clickable views in the fragment's layout to SearchFragment handlers: four tab
 * views, a cancel button and an invite-friends view. Each uses a DebouncingOnClickListener that
 * forwards the click to the matching method. There is no constructor taking only the target, so
 * the caller must pass the fragment's root view. unbind() removes every listener it set, and
 * throws if called a second time.
 */
package com.dorvira.murge.ui.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  private View view7f0a00a3;

  private View view7f0a00a0;

  private View view7f0a00ad;

  private View view7f0a00a2;

  private View view7f0a00b2;

  private View view7f0a01b2;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    // One local is reused for every lookup, but each found view is also kept in its own field,
    // because unbind() needs those same view objects to remove their listeners.
    View view;
    view = Utils.findRequiredView(source, R.id.murgesTab, "method 'onMurgesTabClick'");
    view7f0a00a3 = view;
    // ButterKnife's debouncing drops a click that arrives before the main thread has run again
    // after an earlier debounced click. So two near-simultaneous taps on different tabs reach the
    // fragment only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMurgesTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.hashtagsTab, "method 'onHashtagsTabClick'");
    view7f0a00a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHashtagsTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.usersTab, "method 'onUsersTabClick'");
    view7f0a00ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUsersTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.locationsTab, "method 'onLocationsTabClick'");
    view7f0a00a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationsTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClick'");
    view7f0a00b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inviteFriends, "method 'onInviteFriendsClick'");
    view7f0a01b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteFriendsClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind() throw, before the nulled view fields could
    // cause a NullPointerException.
    target = null;

    view7f0a00a3.setOnClickListener(null);
    view7f0a00a3 = null;
    view7f0a00a0.setOnClickListener(null);
    view7f0a00a0 = null;
    view7f0a00ad.setOnClickListener(null);
    view7f0a00ad = null;
    view7f0a00a2.setOnClickListener(null);
    view7f0a00a2 = null;
    view7f0a00b2.setOnClickListener(null);
    view7f0a00b2 = null;
    view7f0a01b2.setOnClickListener(null);
    view7f0a01b2 = null;
  }
}
