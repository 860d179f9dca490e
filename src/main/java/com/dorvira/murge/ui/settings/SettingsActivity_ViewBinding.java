/*
 * Connects SettingsActivity to its layout by looking up each required view, storing it in the
 * matching activity field, and attaching click listeners that call the activity's handler methods.
 * Construction does all the lookups at once, so any missing or mistyped view fails there rather
 * than on first use. Nine click-bound views are also kept in this object's own fields. unbind()
 * later uses them to remove the listeners, and it also clears every activity field. unbind() may
 * run only once per binding.
 */
package com.dorvira.murge.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.SettingsItem;
import com.dorvira.murge.view.SettingsToggleItem;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first thing in unbind(), so a null value means the bindings
   * have already been cleared.
   */
  private SettingsActivity target;

  /**
   * Each of the nine view fields holds one view that got a click listener, so unbind() can detach
   * it; for the last four, which bind only a method, this is the only reference kept.
   */
  private View view2131361813;

  private View view2131362589;

  private View view2131361986;

  private View view2131362493;

  private View view2131362369;

  private View view2131361909;

  private View view2131362427;

  private View view2131362405;

  private View view2131361937;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Uses the whole window's decor view as the lookup root, so the content view must already be
    // set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, quoting the description string, when
    // the id is absent or the view is not of the given class; a layout change must keep every id
    // and type here in step.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.personalInfoLabel = Utils.findRequiredViewAsType(source, R.id.personal_info_label, "field 'personalInfoLabel'", TextView.class);
    target.accountSettingsLabel = Utils.findRequiredViewAsType(source, R.id.account_settings_label, "field 'accountSettingsLabel'", TextView.class);
    target.generalLabel = Utils.findRequiredViewAsType(source, R.id.general_label, "field 'generalLabel'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'username'", SettingsItem.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'email'", SettingsItem.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.edit_location, "field 'location'", SettingsItem.class);
    target.bioLabel = Utils.findRequiredViewAsType(source, R.id.bio_label, "field 'bioLabel'", TextView.class);
    target.aboutLabel = Utils.findRequiredViewAsType(source, R.id.about_label, "field 'aboutLabel'", TextView.class);
    target.aboutMe = Utils.findRequiredViewAsType(source, R.id.edit_about_me, "field 'aboutMe'", EditText.class);
    target.website = Utils.findRequiredViewAsType(source, R.id.edit_website, "field 'website'", SettingsItem.class);
    target.displayName = Utils.findRequiredViewAsType(source, R.id.edit_display_name, "field 'displayName'", SettingsItem.class);
    target.llPhoneInputLayout = Utils.findRequiredViewAsType(source, R.id.phone_number_layout, "field 'llPhoneInputLayout'", LinearLayout.class);
    target.phoneNumberLastDigits = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberLastDigits'", TextView.class);
    target.volumeLabel = Utils.findRequiredViewAsType(source, R.id.volume_label, "field 'volumeLabel'", TextView.class);
    target.volumeBar = Utils.findRequiredViewAsType(source, R.id.volume_bar, "field 'volumeBar'", SeekBar.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.saveButton = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton'");
    target.socialToggle = Utils.findRequiredViewAsType(source, R.id.social_notifications_toggle, "field 'socialToggle'", SettingsToggleItem.class);
    target.appToggle = Utils.findRequiredViewAsType(source, R.id.app_notifications_toggle, "field 'appToggle'", SettingsToggleItem.class);
    // The view is found once and then used twice: it is cast for the field and it also gets the
    // click listener.
    view = Utils.findRequiredView(source, R.id.about_button, "field 'aboutButton' and method 'onAboutClick'");
    target.aboutButton = Utils.castView(view, R.id.about_button, "field 'aboutButton'", SettingsItem.class);
    view2131361813 = view;
    // ButterKnife's debouncing listener ignores a repeat click until its re-enable step has run on
    // the main thread, so a quick double tap calls the handler once; the anonymous class captures
    // target, which is why unbind() must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_button, "field 'termsButton' and method 'onTermsClick'");
    target.termsButton = Utils.castView(view, R.id.terms_button, "field 'termsButton'", SettingsItem.class);
    view2131362589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_avatar_button, "field 'changeAvatarButton' and method 'onChangeAvatarClick'");
    target.changeAvatarButton = Utils.castView(view, R.id.change_avatar_button, "field 'changeAvatarButton'", TextView.class);
    view2131361986 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeAvatarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signout_button, "field 'signoutButton' and method 'onSignoutClick'");
    target.signoutButton = Utils.castView(view, R.id.signout_button, "field 'signoutButton'", TextView.class);
    view2131362493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.passwords, "field 'passwords' and method 'passwordsPressed'");
    target.passwords = Utils.castView(view, R.id.passwords, "field 'passwords'", SettingsItem.class);
    view2131362369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passwordsPressed();
      }
    });
    // Method-only binding: the activity has no field for this view, and the view reaches doClick
    // only through the listener.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'back'");
    view2131361909 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy_button, "method 'onPrivacyPolicyClick'");
    view2131362405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_problem_button, "method 'onReportProblemClick'");
    view2131362427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportProblemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onSaveClick'");
    view2131361937 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind() lands here, because the first call nulled this.target before doing
    // anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after unbinding; code that reads
    // these fields later must expect null.
    target.avatar = null;
    target.personalInfoLabel = null;
    target.accountSettingsLabel = null;
    target.generalLabel = null;
    target.username = null;
    target.email = null;
    target.location = null;
    target.bioLabel = null;
    target.aboutLabel = null;
    target.aboutMe = null;
    target.website = null;
    target.displayName = null;
    target.llPhoneInputLayout = null;
    target.phoneNumberLastDigits = null;
    target.volumeLabel = null;
    target.volumeBar = null;
    target.saveButton = null;
    target.socialToggle = null;
    target.appToggle = null;
    target.aboutButton = null;
    target.termsButton = null;
    target.changeAvatarButton = null;
    target.signoutButton = null;
    target.passwords = null;

    // Removing each listener drops its captured reference to the activity; the view field is then
    // nulled, so this block cannot run twice.
    view2131361813.setOnClickListener(null);
    view2131361813 = null;
    view2131362589.setOnClickListener(null);
    view2131362589 = null;
    view2131361986.setOnClickListener(null);
    view2131361986 = null;
    view2131362493.setOnClickListener(null);
    view2131362493 = null;
    view2131362369.setOnClickListener(null);
    view2131362369 = null;
    view2131361909.setOnClickListener(null);
    view2131361909 = null;
    view2131362405.setOnClickListener(null);
    view2131362405 = null;
    view2131362427.setOnClickListener(null);
    view2131362427 = null;
    view2131361937.setOnClickListener(null);
    view2131361937 = null;
  }
}
