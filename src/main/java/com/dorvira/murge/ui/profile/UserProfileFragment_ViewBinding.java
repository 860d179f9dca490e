/*
 * Binds the views of the user profile screen from an inflated layout into fields of a
 * UserProfileFragment, wires five click handlers, and clears it all again in unbind. The
 * constructor looks up every view under the source root as a required view and fails at once if
 * one is absent. The five clickable views are also kept in private fields of this binding, so
 * unbind can still reach them to detach their listeners after the fragment's fields are nulled.
 * The constructor must run before unbind, and unbind may only be called once.
 */
package com.dorvira.murge.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeButtonRound;

/**
 * Holds the bound fragment between construction and unbind; a null target means the bindings were
 * already cleared.
 */
public class UserProfileFragment_ViewBinding implements Unbinder {
  private UserProfileFragment target;

  /**
   * Each view7f field keeps one clickable view only so unbind can remove its click listener; the
   * fragment's own field for the same view is nulled first.
   */
  private View view7f0a022e;

  private View view7f0a038d;

  private View view7f0a0174;

  private View view7f0a011e;

  private View view7f0a0135;

  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error raised when the id is not found under
    // source.
    view = Utils.findRequiredView(source, R.id.options_button, "field 'optionsButton' and method 'onOptionsClick'");
    target.optionsButton = view;
    view7f0a022e = view;
    // Clicks arrive through doClick only when the debouncing listener accepts them, so a rapid
    // repeat tap does not call onOptionsClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionsClick();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mAboutMe = Utils.findRequiredViewAsType(source, R.id.about_me_text, "field 'mAboutMe'", TextView.class);
    view = Utils.findRequiredView(source, R.id.website_text, "field 'mWebsite' and method 'onWebsiteClick'");
    // The view is found once and then type-checked as a TextView; the same untyped View object is
    // kept for listener cleanup.
    target.mWebsite = Utils.castView(view, R.id.website_text, "field 'mWebsite'", TextView.class);
    view7f0a038d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWebsiteClick();
      }
    });
    target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
    target.mEditThumb = Utils.findRequiredViewAsType(source, R.id.edit_thumb, "field 'mEditThumb'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.follow_button, "field 'mFollowButton' and method 'onFollowClick'");
    // The follow, direct murge and edit profile buttons are all cast to MurgeButtonRound, so the
    // layout must use that view type for those ids.
    target.mFollowButton = Utils.castView(view, R.id.follow_button, "field 'mFollowButton'", MurgeButtonRound.class);
    view7f0a0174 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.direct_murge, "field 'mDirectMurge' and method 'initiateDirectMurge'");
    target.mDirectMurge = Utils.castView(view, R.id.direct_murge, "field 'mDirectMurge'", MurgeButtonRound.class);
    view7f0a011e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initiateDirectMurge();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile, "field 'mEditProfile' and method 'showSettings'");
    target.mEditProfile = Utils.castView(view, R.id.edit_profile, "field 'mEditProfile'", MurgeButtonRound.class);
    view7f0a0135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSettings();
      }
    });
    // mFollowers, mFollowing, mMurges and contentHolder are bound as plain View with no type
    // check, unlike their count and label TextViews.
    target.mFollowers = Utils.findRequiredView(source, R.id.followers_view, "field 'mFollowers'");
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'mLocation'", TextView.class);
    target.mFollowing = Utils.findRequiredView(source, R.id.following_view, "field 'mFollowing'");
    target.mMurges = Utils.findRequiredView(source, R.id.murges_view, "field 'mMurges'");
    target.mMurgesCount = Utils.findRequiredViewAsType(source, R.id.murges_count, "field 'mMurgesCount'", TextView.class);
    target.mMurgesText = Utils.findRequiredViewAsType(source, R.id.murges_text, "field 'mMurgesText'", TextView.class);
    target.mFollowingCount = Utils.findRequiredViewAsType(source, R.id.following_count, "field 'mFollowingCount'", TextView.class);
    target.mFollowingText = Utils.findRequiredViewAsType(source, R.id.following_text, "field 'mFollowingText'", TextView.class);
    target.mFollowerCount = Utils.findRequiredViewAsType(source, R.id.followers_count, "field 'mFollowerCount'", TextView.class);
    target.mFollowersText = Utils.findRequiredViewAsType(source, R.id.followers_text, "field 'mFollowersText'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.MyAppbar, "field 'appBarLayout'", AppBarLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.contentHolder = Utils.findRequiredView(source, R.id.profile_content_holder, "field 'contentHolder'");
  }

  @Override
  public void unbind() {
    UserProfileFragment target = this.target;
    // A second unbind throws instead of silently nulling fields that may by then belong to a newer
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind hit the guard above.
    this.target = null;

    target.optionsButton = null;
    target.title = null;
    target.mName = null;
    target.mAboutMe = null;
    target.mWebsite = null;
    target.mThumb = null;
    target.mEditThumb = null;
    target.mFollowButton = null;
    target.mDirectMurge = null;
    target.mEditProfile = null;
    target.mFollowers = null;
    target.mLocation = null;
    target.mFollowing = null;
    target.mMurges = null;
    target.mMurgesCount = null;
    target.mMurgesText = null;
    target.mFollowingCount = null;
    target.mFollowingText = null;
    target.mFollowerCount = null;
    target.mFollowersText = null;
    target.appBarLayout = null;
    target.tabLayout = null;
    target.contentHolder = null;

    // Detaching the listeners matters because each anonymous listener captured the fragment;
    // leaving them would keep the fragment reachable from its old views.
    view7f0a022e.setOnClickListener(null);
    view7f0a022e = null;
    view7f0a038d.setOnClickListener(null);
    view7f0a038d = null;
    view7f0a0174.setOnClickListener(null);
    view7f0a0174 = null;
    view7f0a011e.setOnClickListener(null);
    view7f0a011e = null;
    view7f0a0135.setOnClickListener(null);
    view7f0a0135 = null;
  }
}
