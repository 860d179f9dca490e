/*
 * Exercises the settings screens under Robolectric against the local test server: each test signs
 * users up, opens SettingsActivity the way the profile menu does, edits or taps rows, then checks
 * the server's stored user or the intents and dialogs the screen produced. openSettings is the
 * shared entry, and field unwraps a SettingsItem row into its text field. A save is recognised by
 * the activity finishing, a refusal by it staying open with the server value unchanged. The last
 * test goes from Settings into RecordActivity to see the saved volume reach the beat's player.
 */
package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dorvira.murge.ProfileJobsTest.click;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.robolectric.Robolectric;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.ViewGroup;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.Constants;
import com.dorvira.model.data.vo.SongVO;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.record.RecordActivity;
import com.dorvira.murge.ui.record.RecordingSettings;
import com.dorvira.murge.ui.settings.AccessorySettingsActivity;
import com.dorvira.murge.ui.settings.SettingsActivity;
import com.dorvira.murge.view.SettingsItem;
import com.dorvira.stubserver.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings screens. */
public class SettingsJobsTest extends AppTest {


    /** Logs the user in and opens Settings from the own profile, as the profile's settings button does. */
    private SettingsActivity openSettings(UserVO user) {
        saveSession(user);
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.nav_profile));
        // The profile page loads asynchronously, so its options button exists only after the wait.
        waitFor("profile", () -> main.findViewById(R.id.options_button) != null);
        click(main.findViewById(R.id.options_button));
        // The first menu button opens Settings.
        click(ProfileJobsTest.menuButtons().get(0));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so the test checks its target and then
        // starts SettingsActivity itself.
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return start(SettingsActivity.class, next);
    }

    private static EditText field(SettingsActivity s, int id) {
        // Throws ClassCastException for a row that is not a SettingsItem, which is why the
        // about-me row is cast straight to EditText.
        return ((SettingsItem) s.findViewById(id)).getEditText();
    }

    @Test
    public void editProfileDetailsChecksUsernameAndSaves() throws Exception {
        // This user exists only so its name is already taken.
        signUp("bob");
        UserVO ann = signUp("ann");
        SettingsActivity settings = openSettings(ann);
        EditText name = field(settings, R.id.edit_username);
        // Each row reads what it is; a row that only opens something shows no field.
        assertEquals("Username", ((TextView) settings.findViewById(R.id.edit_username).findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, field(settings, R.id.passwords).getVisibility());

        // A name another user has is reported taken when the field loses focus.
        name.requestFocus();
        name.setText("bob");
        // Moving focus away is what runs the name check.
        settings.findViewById(R.id.edit_about_me).requestFocus();
        waitFor("taken", () -> name.getError() != null);
        // Save stays disabled while the field shows the taken error.
        assertFalse(settings.findViewById(R.id.save_button).isEnabled());

        name.requestFocus();
        name.setText("annie");
        field(settings, R.id.edit_display_name).setText("Ann A");
        field(settings, R.id.edit_email).setText("annie@example.com");
        ((EditText) settings.findViewById(R.id.edit_about_me)).setText("I sing");
        field(settings, R.id.edit_website).setText("http://ann.example");
        field(settings, R.id.edit_location).setText("Oslo");
        // The Save text is not clickable itself: a tap on it lands on its frame, btnDone.
        click(settings.findViewById(R.id.btnDone));
        // Finishing is the screen's sign that the server accepted the save.
        waitFor("saved", settings::isFinishing);
        State.User u = server.state.users.get(ann.id);
        assertEquals("annie|Ann A|annie@example.com|I sing|http://ann.example|Oslo",
                u.name + "|" + u.displayName + "|" + u.email + "|" + u.aboutMe + "|" + u.website + "|" + u.location);
        // The stored local user is updated too, not just the server copy.
        assertEquals("annie", ProfileJobsTest.me().name);
    }

    @Test
    public void changePasswordRefusesDifferentPasswords() throws Exception {
        UserVO ann = signUp("ann");
        SettingsActivity settings = openSettings(ann);
        click(settings.findViewById(R.id.passwords));
        Intent next = shadowOf(settings).getNextStartedActivity();
        AccessorySettingsActivity screen = start(AccessorySettingsActivity.class, next);
        EditText password = screen.findViewById(R.id.password), confirm = screen.findViewById(R.id.confirmPassword);

        password.requestFocus();
        password.setText("newsecret1");
        confirm.requestFocus();
        // The activity's current focus is set to the confirm field, so the screen treats it as the
        // field being edited when Done is tapped.
        shadowOf(screen).setCurrentFocus(confirm);
        confirm.setText("newsecret2");
        click(screen.findViewById(R.id.btnDone));
        // An always-true wait gives any request time to run before the checks.
        waitFor("nothing sent", () -> true);
        assertFalse(screen.isFinishing());
        // The password from signUp is unchanged, so nothing was sent.
        assertEquals("secret123", server.state.users.get(ann.id).password);

        // A password changed after the confirmation matched is refused too.
        confirm.setText("newsecret1");
        password.requestFocus();
        password.setText("newsecret3");
        // The confirmation still holds newsecret1 while the password is now newsecret3, so the
        // pair differs again.
        click(screen.findViewById(R.id.btnDone));
        assertFalse(screen.isFinishing());
        assertEquals("secret123", server.state.users.get(ann.id).password);

        // Both fields now hold newsecret1, so the save goes through.
        password.setText("newsecret1");
        click(screen.findViewById(R.id.btnDone));
        waitFor("saved", screen::isFinishing);
        assertEquals("newsecret1", server.state.users.get(ann.id).password);
    }

    /** An account made by phone has no e-mail row; its other details still save. */
    @Test
    public void phoneAccountSavesWithoutEmail() throws Exception {
        UserVO ann = signUp("ann");
        State.User u = server.state.users.get(ann.id);
        // Local session and server user are changed alike, so the screen and the server agree on a
        // phone-only account.
        ann.phoneNumber = u.phoneNumber = "+15555550100";
        ann.email = u.email = null;
        SettingsActivity settings = openSettings(ann);
        assertEquals(View.GONE, settings.findViewById(R.id.edit_email).getVisibility());
        field(settings, R.id.edit_display_name).setText("Ann A");
        click(settings.findViewById(R.id.btnDone));
        waitFor("saved", settings::isFinishing);
        // u is the server's own object, so it shows the saved value directly.
        assertEquals("Ann A", u.displayName);
    }

    @Test
    public void togglesVolumeAboutTermsAndReport() throws Exception {
        UserVO ann = signUp("ann");
        SettingsActivity settings = openSettings(ann);
        State.User u = server.state.users.get(ann.id);

        click(settings.findViewById(R.id.social_notifications_toggle));
        // Each toggle sends its setting, and the wait ends once the server's flag turns false.
        waitFor("social off", () -> !u.pushNotificationsEnabled);
        click(settings.findViewById(R.id.app_notifications_toggle));
        waitFor("app off", () -> !u.mixpanelNotificationsEnabled);

        SeekBar volume = settings.findViewById(R.id.volume_bar);
        volume.setProgress(volume.getMax());
        // The slider's value goes straight into the engine's beat volume, so the maximum stores
        // the same number.
        assertEquals(volume.getMax(), DorviRaEngine.engine().getBeatVolume());

        click(settings.findViewById(R.id.about_button));
        TextView about = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(about.getText().toString().contains("1.4.30"));

        click(settings.findViewById(R.id.privacy_policy_button));
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The privacy policy opens in a dialog WebView at the terms page's privacy anchor.
        assertEquals("http://127.0.0.1:18080/terms#privacy", shadowOf(web).getLastLoadedUrl());

        click(settings.findViewById(R.id.report_problem_button));
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals("mailto:feedback@helpdesk.example", mail.getDataString());
        // Reporting a problem hands off to a mail app through a SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void newAvatarFromGalleryIsCroppedAndUploaded() throws Exception {
        UserVO ann = signUp("ann");
        SettingsActivity settings = openSettings(ann);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(settings.findViewById(R.id.change_avatar_button));
        // The second menu button picks a picture from the gallery.
        click(ProfileJobsTest.menuButtons().get(1));
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery answers with a picture file.
        File picture = new File(settings.getCacheDir(), "picked.png");
        try (OutputStream os = new FileOutputStream(picture)) {
            // A 30 by 40 PNG is written for the gallery to return.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Receiving the picture makes the app start the cropper for a result.
        Intent cropRequest = shadowOf(settings).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(settings).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Upload is done once the server records an avatar key whose stored object is not empty.
        waitFor("avatar sent", () -> server.state.users.get(ann.id).avatarKey != null);
        assertTrue(server.state.objects.get(server.state.users.get(ann.id).avatarKey).length > 0);
    }

    /** The recorder plays its beat at the volume saved in Settings. */
    @Test
    public void recorderPlaysTheBeatAtTheSavedVolume() throws Exception {
        SeekBar volume = openSettings(signUp("ann")).findViewById(R.id.volume_bar);
        // Sets the saved volume to a third of the maximum, with integer division.
        volume.setProgress(volume.getMax() / 3);
        // A beat already on the device, and the recorder started with it.
        TrackVO beat = new TrackVO(3);
        beat.encryptedM4aUrl = "http://127.0.0.1:18080/s3/beats/drum.m4a.enc";
        beat.songVO = new SongVO();
        // The beat's local file is created so the recorder finds it already on the device.
        new File(beat.getLocalBackingTrackUrl()).getParentFile().mkdirs();
        new File(beat.getLocalBackingTrackUrl()).createNewFile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        View record = start(RecordActivity.class, new Intent().putExtra(Constants.RECORDING_SETTINGS,
                new RecordingSettings(beat, 0, 0, null, 0, 0, 0, false))).findViewById(R.id.button_record);
        // Record is enabled only once the beat is ready.
        waitFor("beat ready", record::isEnabled);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the recorder creates when recording starts.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        click(record);
        waitFor("the beat's player", () -> player[0] != null);
        // The player's volume is progress over max: with a max of 100, 100 / 3 gives 33, so 0.33.
        assertEquals((float) (volume.getMax() / 3) / volume.getMax(), shadowOf(player[0]).getLeftVolume(), 0.001f);
    }
}
