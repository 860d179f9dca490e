/*
 * Binds AccessorySettingsActivity's five view fields and its two click handlers, back and
 * performSave, and reverses both in unbind(). The activity calls ButterKnife.bind after
 * setContentView, and that order matters because the lookups search the content already set. A
 * second unbind() throws before touching anything.
 */
package com.dorvira.murge.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.dorvira.murge.R;

public class AccessorySettingsActivity_ViewBinding implements Unbinder {
  private AccessorySettingsActivity target;

  private View view7f0a0075;

  private View view7f0a0091;

  public AccessorySettingsActivity_ViewBinding(AccessorySettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccessorySettingsActivity_ViewBinding(final AccessorySettingsActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'back'");
    // The back button is both a field and a click target. The one lookup is cast to ImageView for
    // the field and also kept in view7f0a0075 for its listener.
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageView.class);
    view7f0a0075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirmPassword, "field 'confirmPassword'", EditText.class);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordInputLayout, "field 'passwordInputLayout'", TextInputLayout.class);
    target.confirmPasswordInputLayout = Utils.findRequiredViewAsType(source, R.id.confirmPasswordInputLayout, "field 'confirmPasswordInputLayout'", TextInputLayout.class);
    // btnDone has no field in the activity; it is looked up only to attach performSave.
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'performSave'");
    view7f0a0091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.performSave();
      }
    });
  }

  @Override
  public void unbind() {
    AccessorySettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.password = null;
    target.confirmPassword = null;
    target.passwordInputLayout = null;
    target.confirmPasswordInputLayout = null;

    // Once the fields are nulled, a later click would reach back() or performSave() with null
    // views. Removing the listeners stops that.
    view7f0a0075.setOnClickListener(null);
    view7f0a0075 = null;
    view7f0a0091.setOnClickListener(null);
    view7f0a0091 = null;
  }
}
