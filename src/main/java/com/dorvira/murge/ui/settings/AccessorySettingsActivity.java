/*
 * Lets the user set a new password. In the PASSWORD state, read from the launching intent,
 * watchers put error text on the password and confirmation fields as the user types. Pressing done
 * rechecks the confirmation. Only when neither field carries an error does it send the password
 * through UserManager.update, then close the screen once that completes. The EditText error
 * markers are the state shared by the watchers and performSave.
 */
package com.dorvira.murge.ui.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;

import io.reactivex.observers.DisposableObserver;

public class AccessorySettingsActivity extends BaseActivity {

  /**
   * Passed serialized in the intent under Constants.ITEM_DATA; only PASSWORD changes what initUi
   * sets up.
   */
  enum AccessoryActivityState {
      PASSWORD,
      BLOCKED_USERS,
      LANGUAGE
  }

  @BindView(R.id.backButton)
  ImageView backButton;
  @BindView(R.id.password)
  EditText password;
  @BindView(R.id.confirmPassword)
  EditText confirmPassword;
  @BindView(R.id.passwordInputLayout)
  TextInputLayout passwordInputLayout;
  @BindView(R.id.confirmPasswordInputLayout)
  TextInputLayout confirmPasswordInputLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_accesory_activity);
    ButterKnife.bind(this);
    //parse settings state from intent
    AccessoryActivityState activityState =
      (AccessoryActivityState)getIntent().getSerializableExtra(Constants.ITEM_DATA);

    // With no extra, activityState is null, which matches no state, so no watchers are attached.
    initUi(activityState);
  }

  private void initUi(AccessoryActivityState activityState){
    if (activityState == AccessoryActivityState.PASSWORD) {
        password.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) { }

          @Override
          public void afterTextChanged(Editable editable) {
            if (!hasValidPassword()) {
              password.setError(getString(R.string.error_password_length));
            } else {
              password.setError(null);
            }
          }
        });
        confirmPassword.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) { }

          @Override
          public void afterTextChanged(Editable editable) {
            // Example: password "abc1234" with confirmation "abc123" keeps this marker until the
            // final "4" is typed.
            if (!passwordsMatch()) {
              confirmPassword.setError(getString(R.string.passwords_do_not_match));
            } else {
              confirmPassword.setError(null);
            }
          }
        });
    }
  }

  @OnClick(R.id.btnDone) protected void performSave() {
    // The confirmation marker is rechecked here, since the password may have changed after it was
    // set; saving then depends on the error markers.
    confirmPassword.setError(passwordsMatch() ? null : getString(R.string.passwords_do_not_match));
    // The password marker is not recomputed here; it reflects that field's last edit, so a field
    // never edited has no error.
    if (password.getError() == null && confirmPassword.getError() == null) {
      final AccessorySettingsActivity self = this;
      // Only the third argument, the typed password, carries a value; the rest are null.
      UserManager.update(null, null, password.getText().toString(), null,
        null, null, null).subscribe(new DisposableObserver<UserVO>() {
        // The emitted UserVO is ignored; closing waits for onComplete.
        @Override
        public void onNext(UserVO userVO) {
        }
  
        @Override
        public void onError(Throwable e) {
          UiUtil.showInfo(R.string.error_updating_user);
        }
  
        @Override public void onComplete() {
          UiUtil.hideKeyboard(self.getCurrentFocus());
          self.finish();
        }
      });
    }
  }

  @OnClick(R.id.backButton) protected void back() {
    super.onBackPressed();
    // Called after the back handling starts, so these animations replace the default exit
    // transition.
    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
  }

  /**
   * True when UiUtil.isNull or UiUtil.isValidPassword accepts the text; either case clears the
   * length error.
   */
  private boolean hasValidPassword() {
    return UiUtil.isNull(password.getText().toString())
      || UiUtil.isValidPassword(password.getText().toString());
  }

  /**
   * Case-sensitive String.equals, so two empty fields match.
   */
  private boolean passwordsMatch() {
    return password.getText().toString().equals(confirmPassword.getText().toString());
  }
}
