/*
 * Lets the logged-in user edit profile fields, change the avatar, toggle notifications, set the
 * beat volume, and open the about, terms, privacy and feedback screens. onCreate loads the current
 * user once into the o-prefixed fields, fills the views from them and attaches listeners.
 * onSaveClick compares against those saved values to decide whether anything changed. Username
 * edits are checked on every change and again for being taken when the field loses focus, and
 * updateButton enables or dims the save button from the resulting errors. A new avatar passes
 * through SettingsActivityPermissionsDispatcher, a camera or gallery activity, a square oval crop,
 * and finally an upload in onActivityResult.
 */
package com.dorvira.murge.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.view.ContextMenu;
import com.dorvira.murge.view.SettingsItem;
import com.dorvira.murge.view.SettingsToggleItem;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these together with
     * the crop library's own request code.
     */
    private static final int CAMERA_RESULT = 0;
    private static final int GALLERY_RESULT = 1;
    private static final int PASSWORD_RESULT = 2;
    /**
     * Filled once in onCreate from the logged-in user; onSaveClick compares the current field text
     * against them to skip the update when nothing changed. They stay null if loading the user
     * throws BadLoginException.
     */
    private String oUsername;
    private String oEmail;
    private String oLocation;
    private String oWebsite;
    private String oDisplayName;

    /**
     * Image to crop: set to the FileProvider URI before the camera starts, or to the picked image
     * URI when a gallery result returns; addCropExtras reads it.
     */
    private Uri mSelectedImageURI;
    /**
     * Set only in onActivityResult from a non-empty PASSWORD extra.
     */
    private String newPassword;

    @BindView(R.id.edit_username)
    SettingsItem username;

    private String oAboutMe, oAvatar, oPhoneNumber;
    @BindView(R.id.edit_about_me)
    EditText aboutMe;
    @BindView(R.id.edit_display_name)
    SettingsItem displayName;
    @BindView(R.id.edit_website)
    SettingsItem website;

    @BindView(R.id.edit_email)
    SettingsItem email;

    @BindView(R.id.edit_location)
    SettingsItem location;

    @BindView(R.id.personal_info_label)
    TextView personalInfoLabel;

    @BindView(R.id.account_settings_label)
    TextView accountSettingsLabel;

    @BindView(R.id.save_button)
    View saveButton;

    @BindView(R.id.general_label)
    TextView generalLabel;

    @BindView(R.id.volume_label)
    TextView volumeLabel;

    @BindView(R.id.volume_bar)
    SeekBar volumeBar;

    @BindView(R.id.signout_button)
    TextView signoutButton;

    @BindView(R.id.change_avatar_button)
    TextView changeAvatarButton;

    @BindView(R.id.avatar)
    ImageView avatar;

    @BindView(R.id.bio_label)
    TextView bioLabel;

    @BindView(R.id.social_notifications_toggle)
    SettingsToggleItem socialToggle;

    @BindView(R.id.app_notifications_toggle)
    SettingsToggleItem appToggle;
    @BindView(R.id.about_button)
    SettingsItem aboutButton;

    @OnClick(R.id.about_button)
    public void onAboutClick(){
        // The version text is formatted into R.string.murge_v_x and shown in a dialog with a
        // single OK button.
        new AlertDialog.Builder(this)
                .setTitle(R.string.about)
                .setMessage(getString(R.string.murge_v_x, "1.4.30"))
                .setPositiveButton(android.R.string.ok, null).show();

    }

    @BindView(R.id.about_label)
    TextView aboutLabel;

    @BindView(R.id.phone_number_layout)
    LinearLayout llPhoneInputLayout;

    @BindView(R.id.phone_number)
    TextView phoneNumberLastDigits;

    @BindView(R.id.passwords)
    SettingsItem passwords;

    @BindView(R.id.terms_button)
    SettingsItem termsButton;

    public static SettingsActivity newInstance() {
        return new SettingsActivity();
    }

    @OnClick(R.id.passwords)
    protected void passwordsPressed() {
        // Uses plain startActivity, so no result from the password screen comes back to
        // onActivityResult through this path.
        Intent intent = new Intent(this, AccessorySettingsActivity.class);
        intent.putExtra(Constants.ITEM_DATA, AccessorySettingsActivity.AccessoryActivityState.PASSWORD);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @OnClick(R.id.back_button)
    protected void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.fragment_settings);

        Analytics.INSTANCE.sendScreenViewEvent("Settings");

        // Must run after setContentView and before any bound view is touched; every field marked
        // with BindView is null until then.
        ButterKnife.bind(this);

        MurgeFonts.setStyle(personalInfoLabel, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(accountSettingsLabel, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(generalLabel, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(volumeLabel, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(changeAvatarButton, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(signoutButton, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(bioLabel, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(aboutLabel, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(phoneNumberLastDigits, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(aboutMe, MurgeFonts.Style.REGULAR);


        // Input types pick the keyboard layout and auto-capitalisation for each field.
        website.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        displayName.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        email.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        location.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        aboutMe.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // If no user is logged in, BadLoginException skips all prefill, leaving the views empty
        // and the saved values null.
        try {
            UserVO user = UserManager.loggedInUser();
            oUsername = user.name;
            oEmail = user.email;
            oLocation = user.location;
            // Null profile values become empty strings, so the equals checks in onSaveClick
            // compare against empty text rather than null.
            oAboutMe = (user.aboutMe == null) ? "" : user.aboutMe;
            oWebsite = (user.website == null) ? "" : user.website;
            oDisplayName = (user.displayName == null) ? "" : user.displayName;
            oAvatar = MyApplication.getUserAvatarUrl(user.id, user.avatarUpdatedAt);
            oPhoneNumber = user.phoneNumber != null ? user.phoneNumber : "";

            username.getEditText().setText(oUsername);
            // Accounts without a phone number show the email field and the password entry; phone
            // accounts hide both and show the phone row instead.
            if (UiUtil.isNull(oPhoneNumber)) {
                email.getEditText().setText(oEmail);
                email.setVisibility(View.VISIBLE);
                llPhoneInputLayout.setVisibility(View.GONE);
                passwords.setVisibility(View.VISIBLE);

            } else {
                // Phone accounts show only the last three digits of the number
                email.getEditText().setText(oEmail);
                email.setVisibility(View.GONE);
                passwords.setVisibility(View.GONE);
                llPhoneInputLayout.setVisibility(View.VISIBLE);
                // Numbers of three characters or fewer are shown whole; longer ones keep the last
                // three, e.g. "0123456789" shows "789".
                if (oPhoneNumber.length() <= 3) {
                    phoneNumberLastDigits.setText(String.format(getString(R.string.phone_number_ending_in), oPhoneNumber));

                } else {
                    phoneNumberLastDigits.setText(String.format(getString(R.string.phone_number_ending_in), oPhoneNumber.substring(oPhoneNumber.length() - 3)));
                }
            }
            location.getEditText().setText(oLocation);

            aboutMe.setText(oAboutMe);
            website.getEditText().setText(oWebsite);
            displayName.getEditText().setText(oDisplayName);


            UiUtil.loadAvatarIfExists(avatar, oAvatar, R.drawable.default_image_round);

        } catch (BadLoginException e) {
            e.printStackTrace();
        }

        // Caps the username at 15 characters; this input type asks the keyboard for no
        // suggestions.
        username.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        username.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        username.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Error precedence: invalid characters first, then the UiUtil sign-up rule,
                // otherwise cleared. updateButton then reads these errors through hasErrors.
                if (hasInvalidCharacters(username.getText()))
                    username.getEditText().setError(getString(R.string.sign_up_redesign_error_username));
                else if (!hasValidUsername())
                    username.getEditText().setError(getString(R.string.error_username_length));
                else
                    username.getEditText().setError(null);

                updateButton();
            }
        });

        // When focus leaves the field, the typed name is looked up. A returned user with a
        // positive id who is not the logged-in user marks the name as taken, which disables save
        // until the next edit resets the error. Lookup errors are ignored.
        username.getEditText().setOnFocusChangeListener((view, b) -> {
            if (!b) {
                ObservableHelper.call(UserManager.fetch(username.getEditText().getText().toString()), this).subscribe(new DisposableObserver<UserVO>() {
                    @Override
                    public void onNext(UserVO user) {
                        if (user.id > 0 && !UserManager.isLoggedInUser(user.id)) {
                            username.getEditText().setError(getString(R.string.username_taken));
                            updateButton();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });


        // Both toggles are set before their listeners are attached, so loading the initial values
        // does not call the UserManager enable methods.
        try {
            socialToggle.setChecked(UserManager.loggedInUser().pushNotificationsEnabled);
            appToggle.setChecked(UserManager.loggedInUser().mixpanelNotificationsEnabled);
        } catch (BadLoginException e) {
            e.printStackTrace();
        }

        socialToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> UserManager.enableSocialNotifications(isChecked));

        appToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> UserManager.enableAppNotifications(isChecked));

        // Max and progress are set before the listener is attached, so opening the screen saves
        // nothing. After that, every progress change is saved, including each step while dragging.
        volumeBar.setMax(DorviRaEngine.engine().getMaxBeatVolume());
        volumeBar.setProgress(DorviRaEngine.engine().getBeatVolume());

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DorviRaEngine.engine().saveBeatVolume(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @OnClick(R.id.change_avatar_button)
    public void onChangeAvatarClick() {
        showEditPhotoMenu();
    }

    @OnClick(R.id.signout_button)
    public void onSignoutClick() {
        // Sign-out is left entirely to MyApplication.logout; this activity does not finish itself
        // here.
        MyApplication.logout();
    }

    @OnClick(R.id.terms_button)
    public void onTermsClick() {
        Analytics.INSTANCE.sendScreenActionEvent("T&C");
        // The terms page loads into a WebView that becomes the dialog's content; the privacy
        // handler below reuses the same URL with a #privacy fragment.
        WebView webView = new WebView(this);
        webView.loadUrl(DorviRaEngine.engine().termsUrl());
        new AlertDialog.Builder(this)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @OnClick(R.id.privacy_policy)
    public void onPrivacyPolicyClick() {
        // Sends the same T&C analytics action as the terms button.
        Analytics.INSTANCE.sendScreenActionEvent("T&C");
        WebView webView = new WebView(this);
        webView.loadUrl(DorviRaEngine.engine().termsUrl() + "#privacy");
        new AlertDialog.Builder(this)
                        .setView(webView)
                        .setPositiveButton(android.R.string.ok, null).show();
    }


    @OnClick(R.id.report_problem)
    public void onReportProblemClick() {
        // ACTION_SENDTO with a mailto URI targets mail apps. setData comes after setType, and
        // Intent.setData clears any type set earlier, so the intent carries only the URI.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        try {
            // Without a logged-in user the subject extra is left out and the mail still opens.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_subject, UserManager.loggedInUser().name));
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contact_us_body));
        emailIntent.setData(Uri.parse("mailto:feedback@helpdesk.example"));


        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app able to handle the intent, startActivity throws, and the address is shown in
        // a dialog instead.
        try {
            startActivity(emailIntent);
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setMessage("Please send your feedback to feedback@helpdesk.example")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

    }

    @OnClick(R.id.save_button)
    public void onSaveClick() {
        // Exactly six text fields are compared with their saved values. If any of the first three
        // saved values is null, the chain short-circuits and the tap falls through to validation.
        if (oUsername != null && oEmail != null && oLocation != null && oUsername.equals(username.getText()) && oEmail.equals(email.getText()) && oLocation.equals(location.getText()) && oAboutMe.equals(aboutMe.getText().toString()) && oWebsite.equals(website.getText()) && oDisplayName.equals(displayName.getText())) {
            finish();
        } else if (hasValidUsername()
                && hasValidEmail()) {
            // The third argument is passed as null. The screen closes on completion; on error a
            // message is shown and the screen stays open.
            UserManager
                .update(username.getText(), email.getText(), null, displayName.getText(), aboutMe.getText().toString(), website.getText(), location.getText())
                .subscribe( new DisposableObserver<UserVO>() {
                    @Override
                    public void onNext(UserVO userVO) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        UiUtil.showInfo(R.string.error_updating_user);
                    }

                    @Override
                    public void onComplete() {
                        finish();
                    }
                });
        }
    }

    private boolean canSubmit() {
        // Used by updateButton: both validity checks must pass and no error may currently show on
        // the username or email field.
        return hasValidUsername() && hasValidEmail() && !hasErrors();
    }

    private boolean hasErrors() {
        return username.getEditText().getError() != null || email.getEditText().getError() != null;
    }

    private boolean hasValidUsername() {
        String username = this.username.getText().toString();
        // A name must pass the character rule and UiUtil's sign-up rule; this is also the length
        // check behind error_username_length above.
        return !hasInvalidCharacters(username)
                && UiUtil.isValidUsernameForSignUp(username);
    }

    private boolean hasInvalidCharacters(String txt) {
        // Returns true at the first character that is not a letter, digit, lowercase character or
        // underscore. For example, "dj-k" fails at '-', while "dj_k9" passes; an empty string
        // passes.
        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            if (!Character.isLetterOrDigit(c) &&
                    !Character.isLowerCase(c) && c != '_') {
                return true;
            }
        }
        return false;
    }

    private boolean hasValidEmail() {
        // A hidden email field, as on phone accounts, counts as valid, so those accounts are not
        // blocked by email rules.
        return email.getVisibility() != View.VISIBLE || UiUtil.isValidEmail(email.getText().toString());
    }


    final void updateButton() {
        boolean submit = canSubmit();
        // The disabled state dims the button to 30% opacity as well as blocking taps.
        saveButton.setAlpha(submit ? 1 : 0.3f);
        saveButton.setEnabled(submit);
    }

    private void showEditPhotoMenu() {

        final ContextMenu menu = new ContextMenu();
        final int defaultColor = ContextCompat.getColor(this, R.color.default_color);

        // Each button goes through the permission dispatcher, which runs the matching action at
        // once or after a granted request, and then closes the menu.
        menu.addButton(getString(R.string.button_camera), defaultColor, v -> {
            SettingsActivityPermissionsDispatcher.captureAvatarWithPermissionCheck(this);
            menu.dismiss();
        });
        menu.addButton(getString(R.string.button_library), defaultColor, v -> {
            SettingsActivityPermissionsDispatcher.loadAvatarWithPermissionCheck(this);
            menu.dismiss();
        });

        menu.show(getSupportFragmentManager(), "");
    }

    //Must be package scope for PermissionsDispatcher access

    protected void loadAvatar() {
        // Opens a picker for any image type; the pick returns as GALLERY_RESULT.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_RESULT);
    }

    protected void captureAvatar() {
        // The camera writes its image to the FileProvider URI kept in mSelectedImageURI, and
        // CAMERA_RESULT crops from that URI rather than from the result intent. If the file cannot
        // be created, the IOException is swallowed and no camera starts.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
        }
        if (photoFile != null) {
            mSelectedImageURI = FileProvider.getUriForFile(this,
                    "com.dorvira.murge.fileprovider",
                    photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mSelectedImageURI);
            startActivityForResult(intent, CAMERA_RESULT);
        }

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Builds the prefix from a timestamp with one-second resolution. createTempFile adds a
        // unique part before ".jpg", so two captures in the same second still get distinct files
        // in the app's external pictures directory.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and gallery results other than RESULT_OK are ignored, so a cancelled capture or
        // pick leaves the avatar unchanged.
        switch (requestCode) {
            case CAMERA_RESULT:
                if (resultCode == RESULT_OK) {
                    addCropExtras();
                }
                break;
            case GALLERY_RESULT:
                if (resultCode == RESULT_OK) {
                    mSelectedImageURI = CropImage.getPickImageResultUri(this, data);
                    addCropExtras();
                }
                break;

            case PASSWORD_RESULT:
                // A non-empty PASSWORD extra replaces newPassword; an empty one leaves it as it
                // was.
                if (resultCode == RESULT_OK && data.getExtras() != null && data.hasExtra("PASSWORD")) {
                    String password = data.getStringExtra("PASSWORD");
                    if (!TextUtils.isEmpty(password)) {
                        newPassword = password;
                    }
                } else if (resultCode == RESULT_OK) {
                    // Without a password extra the result is handled like a picked image
                    mSelectedImageURI = CropImage.getPickImageResultUri(this, data);
                    addCropExtras();
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // On success, the cropped file is shown locally at once and then uploaded on the
                // io scheduler.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    final Uri resultUri = result.getUri();
                    ImageLoader.into(avatar).circle().load(resultUri.toString());
                    avatar.setAdjustViewBounds(true);
                    ObservableHelper.call(
                            UserManager.uploadAvatar(resultUri.getPath()))
                            .subscribeOn(Schedulers.io())
                            .subscribe(new DisposableObserver<UserVO>() {
                                @Override
                                public void onError(Throwable e) {
                                    UiUtil.showInfo(R.string.info_avatar_not_updated);
                                }


                                @Override
                                public void onNext(UserVO user) {
                                    // Posted to the UI thread because the upload subscribes on the
                                    // io scheduler. avatarUpdatedAt gets a random value that
                                    // varies the avatar URL before reloading it, and
                                    // UserInfoUpdated tells other listeners about the change.
                                    runOnUiThread(() -> {
                                        user.avatarUpdatedAt = "" + UiUtil.randomInt(1000);
                                        ImageLoader.into(avatar).circle().load(MyApplication.getUserAvatarUrl(user.id, user.avatarUpdatedAt));
                                        UiUtil.postEvent(new EventsBase.UserInfoUpdated());
                                    });
                                }


                                @Override
                                public void onComplete() {

                                    try {
                                        // The cropped file is deleted only after a successful
                                        // upload; on error it stays on disk.
                                        File file = new File(resultUri.getPath());
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    UiUtil.showInfo(R.string.info_avatar_updated);
                                }
                            });

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // Only the crop library's error code shows the failure message; a cancelled
                    // crop returns without a message.
                    UiUtil.showInfo(R.string.info_avatar_not_updated);
                }
                break;
        }
    }

    private void addCropExtras() {

        // Starts the crop activity on mSelectedImageURI with a 1:1 ratio, an oval overlay and a
        // requested 200x200 output; its result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(mSelectedImageURI)
                .setAspectRatio(1, 1)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setRequestedSize(200, 200)
                .start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Delegate the permission handling to the dispatcher
        SettingsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
