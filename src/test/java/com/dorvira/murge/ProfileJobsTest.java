/*
 * Covers the profile screens: the user's own counts, tabs and polling, the followers list with
 * search and follow, another user's profile with unfollow, share and website, and a new avatar
 * from the camera. Tests seed `server.state` directly, with `recording` and by editing users, then
 * save a session, start the main screen and open the profile tab. The helpers read visible lists
 * through their adapters and collect context-menu buttons from the latest dialog. They also
 * measure and lay out a `RecyclerView` by hand so its rows exist without a window.
 */
package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import androidx.core.content.FileProvider;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.murge.ui.browser.MurgeWebBrowser;
import com.dorvira.murge.ui.profile.UserDetailsActivity;
import com.dorvira.murge.view.MurgeButtonWide;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.assertNull;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.mark2ui.EndlessListAdapter;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.profile.UserProfileFragment;
import com.dorvira.stubserver.State;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Profiles, following and the profile's links. */
public class ProfileJobsTest extends AppTest {


    /** A world murge with one recording by the user, as a posted recording leaves it on the server. */
    private long recording(long user) {
        State.Murge m = new State.Murge();
        // Ids count up from the map sizes. With empty maps the first call makes murge 1000 and
        // recording 5000, and the next call makes 1001 and 5001.
        m.id = 1000 + server.state.murges.size();
        m.access = "world";
        m.creator = user;
        m.users.add(user);
        State.Recording x = new State.Recording();
        x.id = 5000 + server.state.recordings.size();
        x.user = user;
        x.murge = m.id;
        // Adding the id keeps creation times distinct and increasing even when two calls run in
        // the same millisecond, so the newest recording sorts first.
        x.created = System.currentTimeMillis() + x.id;
        x.createdAt = "2026-01-01T00:00:00Z";
        // The murge lists the recording and the recording points back to the murge, so both
        // directions of the link exist on the server.
        m.recordings.add(x.id);
        server.state.murges.put(m.id, m);
        server.state.recordings.put(x.id, x);
        return x.id;
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Fragment tabContent(UserProfileFragment profile) {
        return profile.getChildFragmentManager().findFragmentById(R.id.profile_content_holder);
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<Long> shown(UserProfileFragment profile) {
        Fragment f = tabContent(profile);
        // A missing fragment, view or adapter yields an empty list, so a waiting condition stays
        // false instead of throwing.
        if (f == null || f.getView() == null) return java.util.Collections.emptyList();
        RecyclerView list = f.getView().findViewById(R.id.videos_list);
        // The adapter's dataset holds recording ids, which the tests compare with the ids
        // `recording` returned.
        return list.getAdapter() == null ? java.util.Collections.emptyList()
                : ((EndlessListAdapter<?, Long>) list.getAdapter()).getDataset();
    }

    private static UserProfileFragment openMyProfile(MainActivity main) {
        main.findViewById(R.id.nav_profile).performClick();
        waitFor("profile", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_holder) instanceof UserProfileFragment);
        return (UserProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_holder);
    }

    private static void selectTab(UserProfileFragment profile, int position) {
        TabLayout tabs = profile.getView().findViewById(R.id.tabs);
        // Tab positions as the tests use them: 0 grid, 1 list, 2 favourites, 3 gems.
        tabs.getTabAt(position).select();
    }

    /** The user as the server answers a login now (the app shows the counts of its login). */
    static UserVO relogin(UserVO u) throws Exception {
        java.net.URL url = new java.net.URL("http://127.0.0.1:18080/api/users/" + u.id + "?user_token=" + u.token);
        // The server answers with a `users` array, and its first element is read into a `UserVO`
        // with Gson.
        try (java.io.Reader in = new java.io.InputStreamReader(url.openStream(), "UTF-8")) {
            com.google.gson.JsonObject body = new com.google.gson.Gson().fromJson(in, com.google.gson.JsonObject.class);
            return new com.google.gson.Gson().fromJson(body.getAsJsonArray("users").get(0), UserVO.class);
        }
    }

    static UserVO me() {
        try {
            // Any `Throwable` is turned into an `AssertionError`, so waiting lambdas can call this
            // without handling checked exceptions.
            return UserManager.loggedInUser();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    static void click(View v) {
        v.performClick();
        // Idling the main looper runs the work the click posted before the caller looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The buttons of the context menu on screen, in the order they were added. */
    static List<View> menuButtons() {
        List<View> l = new ArrayList<>();
        // The whole dialog window is searched, starting from its decor view.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), l);
        return l;
    }

    private static void collect(View v, List<View> l) {
        // A `MurgeButtonWide` is collected whole and never searched inside, even though it may be
        // a `ViewGroup`.
        if (v instanceof MurgeButtonWide) l.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), l);
    }

    static Intent nextStarted() {
        // Removes and returns the next started activity, or null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A row of a list once laid out. */
    static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> {
            // Without a window nothing lays the list out, so each check measures it at exactly 480
            // by 2000 and lays it out, which binds the rows that fit.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void myProfileShowsCountsGridListFavouritesAndPolls() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob");
        long mine = recording(ann.id), liked = recording(bob.id);
        // Ann favourites Bob's recording, so her favourites tab should list exactly that
        // recording.
        server.state.recordings.get(liked).favouritedBy.add(ann.id);
        // Bob follows Ann, which makes her follower count 1.
        server.state.users.get(bob.id).following.add(ann.id);
        State.Gem gem = new State.Gem();
        gem.id = 9000;
        gem.user = ann.id;
        gem.murge = server.state.recordings.get(mine).murge;
        gem.name = "best";
        gem.recordings.add(mine);
        server.state.gems.put(gem.id, gem);
        // The session comes from a fresh login so the counts saved with it include the data just
        // seeded.
        saveSession(relogin(ann));
        MainActivity main = start(MainActivity.class, new Intent());
        UserProfileFragment profile = openMyProfile(main);

        waitFor("counts", () -> "1".equals(text(main, R.id.followers_count)) && "1".equals(text(main, R.id.murges_count)));
        waitFor("grid", () -> shown(profile).contains(mine));
        // A recording that finished processing shows on the next poll.
        long next = recording(ann.id);
        ((com.dorvira.mark2ui.ContentPollingManager.ContentPollingListener) tabContent(profile)).checkForUpdates();
        waitFor("polled grid", () -> shown(profile).size() == 2 && shown(profile).get(0) == next);

        selectTab(profile, 1);
        waitFor("list", () -> shown(profile).size() == 2);
        selectTab(profile, 2);
        waitFor("favourites", () -> shown(profile).size() == 1 && shown(profile).get(0) == liked);
        selectTab(profile, 3);
        waitFor("gems", () -> {
            Fragment f = tabContent(profile);
            RecyclerView gems = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.videos_list);
            return gems != null && gems.getAdapter() != null && gems.getAdapter().getItemCount() == 1;
        });
        View gemRow = row(tabContent(profile).getView().findViewById(R.id.videos_list), 0);
        assertEquals("best", ((TextView) gemRow.findViewById(R.id.title)).getText().toString());
        // A gem row shows its name and leaves the user name empty.
        assertEquals("", ((TextView) gemRow.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void followersSearchFollowAndOtherProfile() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob"), carl = signUp("carl");
        server.state.users.get(bob.id).following.add(ann.id);
        server.state.users.get(carl.id).following.add(ann.id);
        saveSession(ann);
        MainActivity main = start(MainActivity.class, new Intent());
        UserProfileFragment profile = openMyProfile(main);
        click(profile.getView().findViewById(R.id.followers_view));
        waitFor("followers", () -> profile.getChildFragmentManager().findFragmentById(R.id.holder) != null);
        View followers = profile.getChildFragmentManager().findFragmentById(R.id.holder).getView();
        RecyclerView list = followers.findViewById(R.id.list);
        EditText search = followers.findViewById(R.id.search_edit_text);
        // Both followers are listed, Bob before Carl.
        waitFor("both followers", () -> names(list).equals("bob,carl"));
        search.setText("ca");
        waitFor("search", () -> names(list).equals("carl"));
        search.setText("");
        // Clearing the search brings back the full list.
        waitFor("empty search lists all", () -> names(list).equals("bob,carl"));

        // Row 1 is Carl, and tapping his follow button must reach the server.
        click(row(list, 1).findViewById(R.id.follow_button));
        waitFor("follow", () -> server.state.users.get(ann.id).following.contains(carl.id));

        // A name in a list opens that user's profile.
        click(row(list, 1));
        Intent details = nextStarted();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        UserDetailsActivity carlProfile = start(UserDetailsActivity.class, details);
        waitFor("carl's profile", () -> "carl".equals(text(carlProfile, R.id.title)));
        // Ann follows Carl by this point, so his profile hides the follow button.
        assertEquals(View.GONE, carlProfile.findViewById(R.id.follow_button).getVisibility());

        // Unfollowing and following again brings the shown count back to where it was.
        String count = text(carlProfile, R.id.followers_count);
        click(carlProfile.findViewById(R.id.options_button));
        // The first option in the profile's menu unfollows.
        click(menuButtons().get(0));
        waitFor("unfollow", () -> !server.state.users.get(ann.id).following.contains(carl.id));
        waitFor("follow button back", () -> carlProfile.findViewById(R.id.follow_button).getVisibility() == View.VISIBLE);
        click(carlProfile.findViewById(R.id.follow_button));
        waitFor("follow again", () -> server.state.users.get(ann.id).following.contains(carl.id));
        // After an unfollow and a follow again, the follower count shown matches the value read
        // before.
        assertEquals(count, text(carlProfile, R.id.followers_count));

        click(carlProfile.findViewById(R.id.direct_murge));
        Intent record = nextStarted();
        // Only that some activity with a component is started is checked here.
        assertTrue(record != null && record.getComponent() != null);
    }

    private static String names(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (Object u : ((EndlessListAdapter<?, ?>) list.getAdapter()).getDataset())
            b.append(b.length() == 0 ? "" : ",").append(((UserVO) u).name);
        return b.toString();
    }

    @Test
    public void shareLinkAndWebsite() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob");
        // The website has no scheme, and the browser must add one.
        server.state.users.get(bob.id).website = "www.bob.example/songs";
        saveSession(ann);
        MainActivity main = start(MainActivity.class, new Intent());
        MyApplication.showUserDetails(bob.id, null);
        // `peekNextStartedActivity` leaves the intent in the queue for `nextStarted` to take.
        waitFor("details", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        UserDetailsActivity bobProfile = start(UserDetailsActivity.class, nextStarted());

        // The share option asks Dynamic Links for a short link; without its server nothing is shown.
        click(bobProfile.findViewById(R.id.options_button));
        List<View> buttons = menuButtons();
        // Share is the last button in the menu.
        click(buttons.get(buttons.size() - 1));
        waitFor("menu closed", () -> true);
        // The short link never comes, so no share chooser starts.
        assertNull(nextStarted());

        // The website opens in the app's browser, titled with its host.
        click(bobProfile.findViewById(R.id.website_text));
        Intent browse = nextStarted();
        assertEquals(MurgeWebBrowser.class.getName(), browse.getComponent().getClassName());
        MurgeWebBrowser browser = start(MurgeWebBrowser.class, browse);
        // The browser's title is only the host, with the path dropped.
        assertEquals("www.bob.example", text(browser, R.id.title));
        assertEquals("http://www.bob.example/songs", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void newAvatarFromCameraIsCroppedAndUploaded() throws Exception {
        UserVO ann = signUp("ann");
        saveSession(ann);
        // The camera permission is granted in advance, so taking a photo proceeds without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.dorvira.murge.fileprovider";
        provider.grantUriPermissions = true;
        // Registering the provider under this authority lets the URI in the camera intent open for
        // writing.
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        MainActivity main = start(MainActivity.class, new Intent());
        UserProfileFragment profile = openMyProfile(main);
        waitFor("own profile", () -> profile.getView().findViewById(R.id.edit_thumb).getVisibility() == View.VISIBLE);

        click(profile.getView().findViewById(R.id.thumb));
        // The first menu button on the avatar takes a photo.
        click(menuButtons().get(0));
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its picture to the FileProvider address it was given.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = main.getContentResolver().openOutputStream(out)) {
            // A 40x30 JPEG is written where the camera would save its photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The result carries no data, because the photo is read from the output URI.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent cropRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // The crop button has no id, so it is reached by position: child 1 of child 1 of the first
        // child of the content view.
        Button cropButton = (Button) ((ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getChildAt(1);
        cropButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(main).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        waitFor("avatar sent", () -> server.state.users.get(ann.id).avatarKey != null);
        String key = server.state.users.get(ann.id).avatarKey;
        assertTrue(server.state.objects.get(key).length > 0);
        // `String.valueOf` lets a null `avatarUpdatedAt` from sign-up be compared as text, and the
        // logged-in user must carry a different value.
        waitFor("new avatar", () -> !String.valueOf(ann.avatarUpdatedAt).equals(me().avatarUpdatedAt));
    }
}
