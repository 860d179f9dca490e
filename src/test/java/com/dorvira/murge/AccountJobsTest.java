package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorberel.kit.sdk.SnapLogin;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.interests.InterestsActivity;
import com.dorvira.murge.ui.onboarding.ChangePasswordActivity;
import com.dorvira.murge.ui.onboarding.LoginPageLoginFragment;
import com.dorvira.murge.ui.onboarding.LoginPageRecoverFragment;
import com.dorvira.murge.ui.onboarding.OnboardingActivity;
import com.dorvira.murge.ui.onboarding.SignUpPagerFragment;
import com.dorvira.murge.ui.onboarding.SplashActivity;
import com.dorvira.murge.ui.settings.SettingsActivity;
import com.dorvira.stubserver.State;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Start, onboarding, login, sign-up, password, interests and logout, driven through the screens. */
public class AccountJobsTest extends AppTest {

    /** A saved session the automatic login refuses (no token) is cleared, and the start goes to onboarding. */
    @Test
    public void refusedSavedSessionIsClearedAtStart() throws Exception {
        com.dorvira.model.data.vo.UserVO user = signUp("abe");
        user.token = null;
        saveSession(user);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("onboarding", () -> started(OnboardingActivity.class));
        // The next screen covers the splash, as the system would: its logout timer stops.
        splash.pause();
        assertNull(DorviRaEngine.engine().loginPreferences().getString("loggedInUser", null));
    }

    /** The three-page intro pager; Log in and Sign up swap their pages over it, and back returns to the intro. */
    @Test
    public void onboardingSwapsLoginAndSignupPages() {
        OnboardingActivity a = onboarding();
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
        a.findViewById(R.id.signInLayout).performClick();
        assertTrue(page(a) instanceof LoginPageLoginFragment);
        assertEquals(View.GONE, a.findViewById(R.id.main_content).getVisibility());
        a.onBackPressed();
        waitFor("intro", () -> a.findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.signupLayout).performClick();
        assertTrue(page(a) instanceof SignUpPagerFragment);
    }

    /** A wrong password shows the server's error; an empty or short one is refused; the right one logs in. */
    @Test
    public void loginWithEmail() throws Exception {
        signUp("bob");
        // Eleven people each way: the lists come in two pages of ten.
        State.User bob = server.state.userByName("bob");
        for (int i = 0; i < 11; i++) {
            long id = signUp("fan" + i).id;
            bob.following.add(id);
            server.state.users.get(id).following.add(bob.id);
        }
        OnboardingActivity a = onboarding();
        a.findViewById(R.id.signInLayout).performClick();
        type(a, R.id.email, "bob@example.com");
        assertFalse(view(a, R.id.bottomButton).isEnabled());
        type(a, R.id.password, "abc");
        click(a, R.id.bottomButton);
        assertEquals(a.getString(R.string.error_password_length), ((TextView) view(a, R.id.password)).getError());
        type(a, R.id.password, "wrong-one");
        click(a, R.id.bottomButton);
        waitFor("server error", () -> shows(a, "Invalid email or password"));
        type(a, R.id.password, "secret123");
        click(a, R.id.bottomButton);
        waitFor("main screen", () -> started(MainActivity.class));
        waitFor("both lists cached whole", () -> {
            try {
                // Login and its completion each fetch the lists, so a user may be listed twice.
                return UserManager.loggedInUser().mFollowing.stream().map(u -> u.id).distinct().count() == 11
                        && UserManager.loggedInUser().mFollowers.stream().map(u -> u.id).distinct().count() == 11;
            } catch (com.dorvira.model.data.BadLoginException | java.util.ConcurrentModificationException e) {
                return false;
            }
        });
    }

    /** Sign up with the kit's account, and a chosen username, its avatar goes up through S3, then log in with it. */
    @Test
    public void signupAndLoginWithKit() throws Throwable {
        SnapLogin.setAccount("snap-77", "Cy Dee", "http://127.0.0.1:18080/media/packs/1.png");
        OnboardingActivity a = onboarding();
        a.findViewById(R.id.signupLayout).performClick();
        click(a, R.id.button_snap);
        waitFor("username page", () -> page(a) instanceof SignUpPagerFragment && "cydee".equals(text(a, R.id.email)));
        // A name that another device takes after the page's own check found it free (the pause lets that check answer)
        // is refused on Next, and the page stays.
        type(a, R.id.email, "eve");
        Thread.sleep(500);
        signUp("eve");
        click(a, R.id.bottomButton);
        waitFor("taken", () -> a.getString(R.string.username_taken).equals(String.valueOf(((TextView) view(a, R.id.email)).getError())));
        assertEquals("eve", text(a, R.id.email));
        type(a, R.id.email, "cydee");
        click(a, R.id.bottomButton);
        waitFor("interests", () -> started(InterestsActivity.class));
        State.User cy = server.state.userByName("cydee");
        assertEquals("snap-77", cy.snapchatId);
        // The kit's avatar goes up to the S3 stand-in and becomes the user's, on the server and in the app's session.
        waitFor("avatar", () -> cy.avatarKey != null && cy.avatarUpdatedAt.equals(new com.google.gson.Gson().fromJson(
                DorviRaEngine.engine().loginPreferences().getString("loggedInUser", null), com.dorvira.model.data.vo.UserVO.class).avatarUpdatedAt));
        assertTrue(server.state.objects.get(cy.avatarKey).length > 0);

        // Signing up again with the same kit account is refused by the server: the page showing says so and stays.
        UserManager.setUserLoggedOut();
        OnboardingActivity c = onboarding();
        c.findViewById(R.id.signupLayout).performClick();
        click(c, R.id.button_snap);
        waitFor("username page again", () -> page(c) instanceof SignUpPagerFragment && "cydee".equals(text(c, R.id.email)));
        type(c, R.id.email, "cyagain");
        click(c, R.id.bottomButton);
        waitFor("refused", () -> shows(c, c.getString(R.string.error_signin)));
        assertEquals("cyagain", text(c, R.id.email));
        assertNull(server.state.userByName("cyagain"));

        OnboardingActivity b = onboarding();
        b.findViewById(R.id.signInLayout).performClick();
        click(b, R.id.button_snap);
        waitFor("main screen", () -> started(MainActivity.class));
        assertEquals(server.state.userByName("cydee").token, UserManager.loggedInUser().token);

        // With the server out of reach, the login says that it failed.
        UserManager.setUserLoggedOut();
        OnboardingActivity d = onboarding();
        d.findViewById(R.id.signInLayout).performClick();
        server.stop();
        click(d, R.id.button_snap);
        waitFor("unreachable", () -> shows(d, d.getString(R.string.error_signin)));
    }

    /** The Facebook button hands on to the served SDK, which asks for its login screen with the read permissions. */
    @Test
    public void facebookButtonStartsSdkLogin() {
        OnboardingActivity a = onboarding();
        a.findViewById(R.id.signInLayout).performClick();
        click(a, R.id.button_facebook);
        Intent sdk = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", sdk.getComponent().getClassName());
    }

    /** The Google button starts the SDK's sign-in; its answer (an account with an ID token) logs in by POST api/sessions. */
    @Test
    public void loginWithGoogle() throws Throwable {
        post("api/users?user[name]=gil&user[google_token]=gtok-1");
        OnboardingActivity a = onboarding();
        a.findViewById(R.id.signInLayout).performClick();
        click(a, R.id.button_google);
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(signIn);
        Intent answer = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(
                "{\"id\":\"g1\",\"tokenId\":\"gtok-1\",\"displayName\":\"Gil\",\"expirationTime\":4102444800,"
                        + "\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[\"profile\"]}"));
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, answer);
        waitFor("main screen", () -> started(MainActivity.class));
        assertEquals(server.state.userByName("gil").token, UserManager.loggedInUser().token);
    }

    /** Phone number, the SMS code the server logged, then a new username; the same number then logs in to that account. */
    @Test
    public void signupWithPhone() throws Throwable {
        OnboardingActivity a = onboarding();
        a.findViewById(R.id.signupLayout).performClick();
        click(a, R.id.button_phone);
        type(a, R.id.phone_input_layout, "2015550123");
        click(a, R.id.bottomButton);
        waitFor("code page", () -> !server.state.phoneTokens.isEmpty() && view(a, R.id.phone_input_layout).getVisibility() == View.GONE);
        String[] sms = server.state.phoneTokens.values().iterator().next();
        type(a, R.id.email, sms[1]);
        click(a, R.id.bottomButton);
        waitFor("username page", () -> a.getString(R.string.sign_up_redesign_username_hint).equals(
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) view(a, R.id.emailTextInputLayout)).getHint())));
        type(a, R.id.email, "dee");
        click(a, R.id.bottomButton);
        waitFor("interests", () -> started(InterestsActivity.class));
        assertEquals("+12015550123", server.state.userByName("dee").phoneNumber);

        UserManager.setUserLoggedOut();
        OnboardingActivity b = onboarding();
        b.findViewById(R.id.signInLayout).performClick();
        click(b, R.id.button_phone);
        type(b, R.id.phone_input_layout, "2015550123");
        click(b, R.id.bottomButton);
        waitFor("second code", () -> server.state.phoneTokens.size() == 2 && view(b, R.id.phone_input_layout).getVisibility() == View.GONE);
        String[] again = server.state.phoneTokens.values().toArray(new String[0][])[1];
        type(b, R.id.email, again[1]);
        click(b, R.id.bottomButton);
        waitFor("main screen", () -> started(MainActivity.class));
    }

    /** A taken username is flagged, email, password and confirm, the Terms page, then interests. */
    @Test
    public void signupWithEmailThenInterests() throws Exception {
        signUp("eve");
        OnboardingActivity a = onboarding();
        a.findViewById(R.id.signupLayout).performClick();
        type(a, R.id.email, "fay@example.com");
        click(a, R.id.bottomButton);
        waitFor("username page", () -> view(a, R.id.social_buttons).getVisibility() == View.GONE);
        type(a, R.id.email, "eve");
        waitFor("taken", () -> a.getString(R.string.username_taken).equals(String.valueOf(((TextView) view(a, R.id.email)).getError())));
        type(a, R.id.email, "fay");
        click(a, R.id.bottomButton);
        waitFor("password page", () -> view(a, R.id.passwordInputLayout).getVisibility() == View.VISIBLE);
        type(a, R.id.password, "secret99");
        click(a, R.id.bottomButton);
        waitFor("confirm page", () -> ((TextView) view(a, R.id.password)).getText().length() == 0);
        type(a, R.id.password, "secret9");
        assertFalse(view(a, R.id.bottomButton).isEnabled());
        type(a, R.id.password, "secret99");
        Spanned terms = (Spanned) ((TextView) view(a, R.id.terms_button)).getText();
        terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(view(a, R.id.terms_button));
        ShadowWebView web = shadowOf(findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertEquals(DorviRaEngine.engine().termsUrl(), web.getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        click(a, R.id.bottomButton);
        waitFor("interests", () -> started(InterestsActivity.class));
        State.User fay = server.state.userByName("fay");
        assertEquals("secret99", fay.password);

        InterestsActivity interests = start(InterestsActivity.class, new Intent());
        ViewGroup lifestyle = interests.findViewById(R.id.category_text_2);
        lifestyle.getChildAt(lifestyle.getChildCount() - 1).performClick();
        RecyclerView topics = interests.findViewById(R.id.topics_list);
        topics.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        topics.layout(0, 0, 1080, 1920);
        topics.getChildAt(1).performClick();
        interests.findViewById(R.id.continue_button).performClick();
        waitFor("interests saved", () -> fay.interests.size() == 1);
        assertEquals(Long.valueOf(6), fay.interests.get(0));
        assertTrue(started(MainActivity.class));
    }

    /** A reset request for an account's email makes the server issue a reset token, and the screen says it was sent. */
    @Test
    public void requestPasswordReset() throws Exception {
        signUp("gus");
        OnboardingActivity a = onboarding();
        a.findViewById(R.id.signInLayout).performClick();
        click(a, R.id.recoverPass);
        assertTrue(page(a) instanceof LoginPageRecoverFragment);
        type(a, R.id.email, "gus@example.com");
        click(a, R.id.bottomButton);
        waitFor("reset token", () -> server.state.userByName("gus").resetToken != null);
        waitFor("sent message", () -> shows(a, String.format(a.getString(R.string.message_reset_password_success), "gus@example.com")));
    }

    /** The reset link opens ChangePasswordActivity; a mismatch is refused, a match sets the new password. */
    @Test
    public void setNewPasswordFromLink() throws Exception {
        signUp("hal");
        State.User hal = server.state.userByName("hal");
        hal.resetToken = "rst-link";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18080/password_resets/edit?reset_password_token=rst-link"));
        assertEquals(ChangePasswordActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ChangePasswordActivity a = start(ChangePasswordActivity.class, link);
        ((TextView) a.findViewById(R.id.password)).setText("newpass1");
        ((TextView) a.findViewById(R.id.confirmPassword)).setText("newpass2");
        assertFalse(a.findViewById(R.id.bottomButton).isEnabled());
        ((TextView) a.findViewById(R.id.confirmPassword)).setText("newpass1");
        // Changing the password after a match is refused until the confirmation matches again.
        ((TextView) a.findViewById(R.id.password)).setText("newpass3");
        assertFalse(a.findViewById(R.id.bottomButton).isEnabled());
        ((TextView) a.findViewById(R.id.password)).setText("newpass1");
        a.findViewById(R.id.bottomButton).performClick();
        waitFor("new password", () -> "newpass1".equals(hal.password));
        waitFor("success message", () -> shows(a, a.getString(R.string.password_changed_successfully)));
    }

    /** Sign out in Settings clears the saved session and goes back to the splash, which leads to onboarding. */
    @Test
    public void logoutFromSettings() throws Exception {
        saveSession(signUp("ivy"));
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        waitFor("logged in", UserManager::isUserLoggedIn);
        settings.findViewById(R.id.signout_button).performClick();
        waitFor("splash", () -> started(SplashActivity.class));
        assertFalse(UserManager.isUserLoggedIn());
        assertNull(DorviRaEngine.engine().loginPreferences().getString("loggedInUser", null));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("onboarding", () -> started(OnboardingActivity.class));
        splash.pause();
    }

    /** A request to the stand-in server, as another device would make it. */
    private static void post(String pathAndQuery) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18080/" + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    private static OnboardingActivity onboarding() {
        return Robolectric.buildActivity(OnboardingActivity.class).setup().get();
    }

    /** The step fragment currently shown over the intro. */
    private static Fragment page(OnboardingActivity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_holder);
    }

    private static View view(OnboardingActivity a, int id) {
        return page(a).requireView().findViewById(id);
    }

    private static String text(OnboardingActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void type(OnboardingActivity a, int id, String text) {
        View v = view(a, id);
        TextView field = v instanceof com.lamudi.phonefield.PhoneInputLayout
                ? ((com.lamudi.phonefield.PhoneInputLayout) v).getEditText() : (TextView) v;
        field.setText(text);
    }

    private static void click(OnboardingActivity a, int id) {
        view(a, id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** True once the app has asked to start an activity of this type (the latest such request). */
    private static boolean started(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type.getName().equals(next.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** True when some view of the activity's window shows this text (a popup or field). */
    private static boolean shows(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text);
    }

    private static boolean findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (findText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
