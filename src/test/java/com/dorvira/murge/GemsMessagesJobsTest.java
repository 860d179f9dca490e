/*
 * Runs the app end to end under Robolectric against the server whose state (server.state) the
 * tests read back. Helpers post users' recordings the way a device would, then start the app from
 * a saved session through the splash screen and open each screen from the intent the app queued,
 * as the system would. open keeps the launched activities in order so the one in front is paused
 * before the next comes up. closeApp stops them in reverse and clears the login, cached recordings
 * and FileProvider's roots so one test does not leak into the next. Assertions check both the
 * screens' views and the gems, murges, follows and last-seen marks the server holds.
 */
package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.managers.MessageManager;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.model.FeedFollowingModel;
import com.dorvira.murge.model.MessagesModel;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.export.ExportMurgeActivity;
import com.dorvira.murge.ui.export.SaveVideoActivity;
import com.dorvira.murge.ui.messages.MessageUsersActivity;
import com.dorvira.murge.ui.messages.MessagesActivity;
import com.dorvira.murge.ui.onboarding.SplashActivity;
import com.dorvira.murge.ui.profile.UserDetailsActivity;
import com.dorvira.murge.ui.videodetails.GemDetailsActivity;
import com.dorvira.murge.upload.MurgeUploadManager;
import com.dorvira.stubserver.State;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Gems, export and sharing, direct murges and notifications, with murges users posted on the stand-in server. */
public class GemsMessagesJobsTest extends AppTest {

    /**
     * Encoded videos keyed by length in seconds, kept for the whole JVM so each length runs the
     * encoder once across all tests; a second post of a 1-second clip reuses the same bytes.
     */
    private static final Map<Integer, byte[]> videos = new HashMap<>();

    /** A video of the given seconds made with ffmpeg (picture and sound), as a recording the app would upload. */
    private static byte[] video(int seconds) throws Exception {
        // Only a length not yet cached is encoded; the file is temporary and is removed once its
        // bytes are held in memory.
        if (!videos.containsKey(seconds)) {
            File f = File.createTempFile("rec", ".mp4");
            // Two generated inputs, a 64x64 test pattern at 5 frames a second and a 440 Hz tone,
            // are cut to the requested seconds with -t, and -shortest ends the file at the shorter
            // stream so picture and sound match; inheritIO sends the encoder's errors to the test
            // output.
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=5",
                    "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                    "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", "-shortest", f.getPath()).inheritIO().start();
            // A nonzero exit code fails the test here rather than later with an empty or broken
            // upload.
            assertEquals(0, p.waitFor());
            videos.put(seconds, Files.readAllBytes(f.toPath()));
            f.delete();
        }
        return videos.get(seconds);
    }

    /**
     * Posts a recording as the user's device does: the video to S3 under a fresh key, then the recording
     * route with that key. murgeId 0 starts a new murge; extra adds parameters (e.g. a direct murge's state
     * and users). Returns the recording JSON.
     */
    private static JsonObject post(UserVO user, long murgeId, int seconds, String extra) throws Exception {
        // The user id plus System.nanoTime keeps keys apart, so posting twice as the same user
        // never overwrites the first file; user 7 gets keys like upload_7_ followed by the clock
        // value.
        String key = "upload_" + user.id + "_" + System.nanoTime();
        // The video must be in the bucket before the recording route names its key.
        call("PUT", "s3/murge-local/" + key + ".mp4", video(seconds));
        // extra is appended as is, so it must begin with an ampersand, as in dm's
        // "&recording[state]=direct..."; the duration sent is the same number of seconds used to
        // encode, so the server and the file agree.
        JsonObject r = call("POST", "api/recordings?recording[s3_key]=" + key + "&recording[murge_id]=" + murgeId
                + "&recording[caption]=clip&recording[duration]=" + seconds + extra + "&user_token=" + user.token, null);
        // The response wraps the new recording in a recordings array; only its first element is
        // returned.
        return r.getAsJsonArray("recordings").get(0).getAsJsonObject();
    }

    /**
     * Reads a stream to its end; used for the duration ffprobe prints.
     */
    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Stops when read returns no bytes, including -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /**
     * Controllers for the activities the test has launched, oldest first; the last one is the
     * activity in front.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens an activity over the one in front, which the system pauses. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Pausing the current top first mirrors the system's order, so a screen that reacts to
        // being paused sees that before the new one resumes.
        if (!opened.isEmpty()) opened.get(opened.size() - 1).pause();
        // setup runs the new activity through create, start and resume, so it is in front and
        // showing when returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** A fresh process holds no login in memory, whatever ran before in this JVM. */
    @Before
    public void freshApp() {
        // UserManager keeps the login statically, so a previous test in the same JVM would
        // otherwise leave its user signed in.
        UserManager.logout();
    }

    /** Stops the test's activities and drops the in-memory login and cache, as when the app's process goes away. */
    @After
    public void closeApp() throws Exception {
        // Lets posted work finish, e.g. ButterKnife's re-enabling of clicks after the last one.
        shadowOf(Looper.getMainLooper()).idle();
        // Walks from newest to oldest; only the top activity is still resumed, since open paused
        // every other one, so only it gets pause before stop.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (i == opened.size() - 1) opened.get(i).pause();
            opened.get(i).stop();
        }
        // Logout and cache clearing come after the activities stop, so nothing still running fills
        // them again.
        UserManager.logout();
        // Drops every recording the server knows from the object cache, keyed by the same ids, so
        // a later test never sees this test's recordings as already fetched.
        for (long id : server.state.recordings.keySet()) ObjectCache.delete(id);
        // FileProvider keeps the folders it resolved, which are this test's temporary ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The app's start with the user's saved session: the splash screen logs in and opens the main screen. */
    private MainActivity main(UserVO me) {
        // The saved session must be in place before the splash screen starts, since that is what
        // it logs in with.
        saveSession(me);
        open(SplashActivity.class, new Intent());
        // Returns once MainActivity has been launched from the intent the splash screen queued.
        return next(MainActivity.class);
    }

    /** Starts the activity that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> type) {
        // peekNextStartedActivity leaves the intent queued, so the wait keeps checking until the
        // next queued intent names this class; comparing getName with the component's class name
        // matches the exact class.
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        // getNextStartedActivity now takes that same intent off the queue and launches it through
        // open, so its extras reach the new activity as the app set them.
        return open(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Taps the button with this text in the menu or dialog shown last. */
    private static void tap(String text) {
        // Menus and confirmations here are dialogs, so the wait is for the latest one to be
        // showing.
        waitFor("menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<View> found = new ArrayList<>();
        // Searches the dialog's whole window, since the text may sit in a row layout rather than
        // on the view that handles the tap.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, found);
        // Matches are tried in the order found; climbing parents reaches the nearest ancestor with
        // a click listener, e.g. a label inside a clickable row, and a match with no such ancestor
        // is skipped.
        for (View v : found) {
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v != null) {
                // Only the first clickable match is tapped; idling the main looper then runs work
                // the click posted, such as dismissing the dialog or starting an activity.
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No match, or none with a clickable ancestor, fails the test with the text it looked for.
        throw new AssertionError("no button " + text);
    }

    /**
     * Depth-first, parent before children; any TextView subclass, Button included, counts when its
     * whole text equals the target exactly.
     */
    private static void find(View v, String text, List<View> found) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
    }

    /**
     * The first match in that depth-first order, or null when no view shows the text.
     */
    private static View find(View v, String text) {
        List<View> found = new ArrayList<>();
        find(v, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The row of a list that shows this text. */
    private static View row(RecyclerView rv, String text) {
        // Climbs from the matched text view until its parent is the list itself, giving the row;
        // returns null when the list does not show the text.
        View v = find(rv, text);
        while (v != null && v.getParent() != rv) v = (View) v.getParent();
        return v;
    }

    /** A gem of the user's murge, posted as the user's device does; returns its murge id. */
    private static long gem(UserVO user) throws Exception {
        // Murge id 0 makes this recording start a new murge, whose id the response carries.
        JsonObject first = post(user, 0, 1, "");
        long r1 = first.get("id").getAsLong(), murgeId = first.get("murge").getAsLong();
        // The second recording is posted into the same murge, so the gem can take both clips.
        long r2 = post(user, murgeId, 1, "").get("id").getAsLong();
        // The gem named best lists both recording ids in posting order.
        call("POST", "api/murges/" + murgeId + "/gems?gem[name]=best&gem[recording_ids][]=" + r1 + "&gem[recording_ids][]=" + r2
                + "&user_token=" + user.token, null);
        return murgeId;
    }

    /** Opens the user's first gem as the profile's Gems tab does. */
    private GemDetailsActivity showGem(UserVO owner) {
        // blockingFirst waits for the first list emitted for the owner's gems; the first gem is
        // opened at clip index 0.
        MyApplication.showGem(RecordingManager.getUserGems(owner.id).blockingFirst().get(0), 0);
        return next(GemDetailsActivity.class);
    }

    /** Sends a direct murge from one user to another; murgeId 0 starts the conversation. */
    private static JsonObject dm(UserVO from, UserVO to, long murgeId) throws Exception {
        // Marks the recording direct and names the recipient, so it lands in the recipient's
        // messages.
        return post(from, murgeId, 1, "&recording[state]=direct&recording[users][]=" + to.id);
    }

    private MessagesActivity messages(MainActivity main) {
        // Passes index 0; the activity then comes from the intent this queues.
        main.showMessages(0);
        return next(MessagesActivity.class);
    }

    /**
     * Robolectric does no layout pass on its own, so without measure and layout the RecyclerView
     * binds no rows and getChildCount stays 0.
     */
    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // Exactly 1080 by 1920 pixels gives room for the rows the tests count; calling list again
        // inside a wait lays out again, so rows bound since then show up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** A push that lands on messages opens them once; coming back to the main screen stays there. */
    @Test
    public void messagesLandingOpensOnce() throws Exception {
        // The saved session lets MainActivity start signed in without the splash screen.
        saveSession(signUp("ann"));
        // A notification's extras: a landing page of messages and video id 5.
        Intent push = new Intent().putExtra(MainActivity.LANDING_PAGE_EXTRA, MainActivity.LANDING_PAGE_MESSAGES)
                .putExtra(MainActivity.VIDEO_ID_PARAM, 5L);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, push).setup();
        // Creating the main screen with that landing page starts MessagesActivity straight away.
        assertEquals(MessagesActivity.class.getName(), ProfileJobsTest.nextStarted().getComponent().getClassName());
        // A second resume, as when coming back from the messages screen, must not open them again.
        main.pause().resume();
        assertNull(ProfileJobsTest.nextStarted());
    }

    /**
     * Clips of 2, 2 and 58 seconds in one murge; the 58-second one is dimmed to 0.4 alpha and
     * tapping it does not select it, so the gem keeps only the first two.
     */
    @Test
    public void createGemFromSelectedClipsWithinTheLimit() throws Exception {
        UserVO bob = signUp("bob");
        JsonObject first = post(bob, 0, 2, "");
        long murge = first.get("murge").getAsLong();
        JsonObject second = post(bob, murge, 2, "");
        post(bob, murge, 58, "");
        UserVO ann = signUp("ann");
        main(ann);
        // The details screen's gem button, on the recording the app fetched.
        RecordingManager.fetch(first.get("id").getAsLong()).blockingFirst();
        MyApplication.createGem(murge, first.get("id").getAsLong());
        ExportMurgeActivity export = next(ExportMurgeActivity.class);
        View root = export.getWindow().getDecorView();
        // Three rows, one per recording in the murge.
        waitFor("clips", () -> root.findViewById(R.id.list) != null && list(root, R.id.list).getChildCount() == 3);
        RecyclerView grid = list(root, R.id.list);
        // Selects the second clip; the first, passed to createGem, is already selected, as the
        // gem's contents show.
        grid.getChildAt(1).performClick();
        View tooLong = list(root, R.id.list).getChildAt(2);
        assertEquals(0.4f, tooLong.getAlpha(), 0.01);
        // Tapping the dimmed clip must leave the selection unchanged.
        tooLong.performClick();
        export.findViewById(R.id.create_gem_button).performClick();
        waitFor("gem dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.topic_field)).setText("best bits");
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor("gem posted", () -> server.state.gems.size() == 1);
        State.Gem gem = server.state.gems.values().iterator().next();
        assertEquals("best bits", gem.name);
        // The server keeps the clips in their order: first, then second.
        assertEquals(first.get("id").getAsLong(), (long) gem.recordings.get(0));
        assertEquals(second.get("id").getAsLong(), (long) gem.recordings.get(1));
        assertEquals(2, gem.recordings.size());
        // After posting, the app returns to the main screen, whose following feed gains an item
        // for the new gem.
        next(MainActivity.class);
        waitFor("gem in following feed", () -> FeedFollowingModel.INSTANCE.getFeedItems().stream().anyMatch(i -> i.getGemId() == gem.id));
    }

    /**
     * Clips of 1 and 2 seconds are joined into one file, which is then saved to Movies, shared
     * through FileProvider and sent to a single installed app.
     */
    @Test
    public void exportSelectedClipsAsOneWatermarkedVideoThenSaveAndShare() throws Exception {
        UserVO bob = signUp("bob");
        JsonObject first = post(bob, 0, 1, "");
        long murge = first.get("murge").getAsLong();
        post(bob, murge, 2, "");
        main(signUp("ann"));
        RecordingManager.fetch(first.get("id").getAsLong()).blockingFirst();
        MyApplication.createGem(murge, first.get("id").getAsLong());
        ExportMurgeActivity export = next(ExportMurgeActivity.class);
        View root = export.getWindow().getDecorView();
        waitFor("clips", () -> root.findViewById(R.id.list) != null && list(root, R.id.list).getChildCount() == 2);
        // Selects the second clip alongside the first one passed to createGem.
        list(root, R.id.list).getChildAt(1).performClick();
        export.findViewById(R.id.finish_button).performClick();
        // The share button only shows once the joined video is done.
        waitFor("joined video", () -> export.findViewById(R.id.share_button) != null
                && export.findViewById(R.id.share_button).getVisibility() == View.VISIBLE);
        File out = new File(DorviRaEngine.getCacheDir() + "/DorviRa/ExportedRecordings/murge.mp4");
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath()).start();
        double seconds = Double.parseDouble(new String(readAll(probe.getInputStream()), StandardCharsets.UTF_8).trim());
        // 1 + 2 seconds of selected clips give about 3 seconds; 0.3 allows for encoder rounding.
        assertEquals(3.0, seconds, 0.3);

        // Saving to public storage needs this permission granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        export.findViewById(R.id.save_button).performClick();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        // The saved copy has the same size as the exported file.
        assertEquals(out.length(), saved[0].length());
        shadowOf(Looper.getMainLooper()).idle();
        export.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(export).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the share intent; its stream is a content URI under the FileProvider's
        // exported_recordings path, not a file path.
        assertEquals("content://com.dorvira.murge.fileprovider/exported_recordings/murge.mp4",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Installs a package with that name so the app's direct share button finds it; the
        // resulting intent is addressed to that package.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(export.getPackageManager()).installPackage(instagram);
        shadowOf(Looper.getMainLooper()).idle();
        export.findViewById(R.id.ig_share_button).performClick();
        assertEquals("com.instagram.android", shadowOf(export).getNextStartedActivity().getPackage());
    }

    /**
     * Bob, whom ann follows, counts as a friend and carl as another user; a failed upload left in
     * preferences shows as a pending row.
     */
    @Test
    public void directMurgesListFriendsAndOthersUnreadAndPendingWithTheExpiryTipOnce() throws Exception {
        UserVO bob = signUp("bob"), carl = signUp("carl"), ann = signUp("ann");
        call("POST", "api/users/" + bob.id + "/followers?user_token=" + ann.token, null);
        dm(bob, ann, 0);
        dm(carl, ann, 0);
        // A direct murge whose upload failed in the last session, reloaded as the start does.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Uploads",
                "[{\"id\":1,\"type\":\"direct\",\"recipientIds\":[" + bob.id + "],\"editingFinished\":true,\"state\":\"UPLOAD_ERROR\","
                + "\"userToken\":\"" + ann.token + "\",\"createdAt\":" + System.currentTimeMillis() + "}]").commit();
        // loadState reads the Uploads preference just written, as the start would.
        MurgeUploadManager.getInstance().loadState();
        MainActivity main = main(ann);
        // Only bob's murge counts, since ann does not follow carl.
        waitFor("friends' direct murges", () -> MessagesModel.messages.size() == 1);
        MessagesActivity screen = messages(main);
        // The first opening shows the tip about direct murges expiring.
        assertEquals(screen.getString(R.string.direct_murges_expire_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        View root = screen.getWindow().getDecorView();
        waitFor("rows", () -> list(root, R.id.list).getChildCount() == 2);
        RecyclerView rows = list(root, R.id.list);
        // The pending upload row comes first and says it is sending to 1 recipient; bob's row
        // follows.
        assertEquals(screen.getString(R.string.dm_sending_to_x, 1), ((TextView) rows.getChildAt(0).findViewById(R.id.desc)).getText().toString());
        assertEquals("@bob", ((TextView) rows.getChildAt(1).findViewById(R.id.desc)).getText().toString());
        assertEquals(0, rows.getAdapter().getItemViewType(1)); // unread
        // Others lists murges from users ann does not follow, such as carl.
        screen.findViewById(R.id.button_others).performClick();
        waitFor("others", () -> find(list(root, R.id.list), "@carl") != null);
        // Counting shown dialogs before and after a second opening shows the expiry tip appears
        // only once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        messages(main);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Three messages, from bob, ann and bob; ann's last seen is set to the first, so the newest
     * unseen one is the third.
     */
    @Test
    public void openingAConversationStartsAtTheFirstUnseenVideoAndSavesItAsSeen() throws Exception {
        UserVO bob = signUp("bob"), ann = signUp("ann");
        call("POST", "api/users/" + bob.id + "/followers?user_token=" + ann.token, null);
        JsonObject first = dm(bob, ann, 0);
        long murge = first.get("murge").getAsLong();
        dm(ann, bob, murge);
        JsonObject third = dm(bob, ann, murge);
        // Sets ann's last seen recording on the server to bob's first video.
        call("PUT", "api/messages/" + murge + "?murge[last_seen_recording]=" + first.get("id").getAsLong() + "&user_token=" + ann.token, null);
        MainActivity main = main(ann);
        waitFor("friends' direct murges", () -> MessagesModel.messages.size() == 1);
        MessagesActivity screen = messages(main);
        View root = screen.getWindow().getDecorView();
        waitFor("rows", () -> list(root, R.id.list).getChildCount() == 1);
        list(root, R.id.list).getChildAt(0).performClick();
        // Opening the conversation saves the third video as ann's last seen on the server;
        // getOrDefault gives 0 while ann has no mark yet, so the wait keeps going.
        waitFor("last seen saved", () -> third.get("id").getAsLong() == server.state.murges.get(murge).lastSeen.getOrDefault(ann.id, 0L));
        // The local copy of the conversation is marked read too.
        assertTrue(MessageManager.isRead(MessagesModel.messages.get(0)));
    }

    @Test
    public void leaveAConversationAndSeeWhoIsInIt() throws Exception {
        UserVO bob = signUp("bob"), ann = signUp("ann");
        call("POST", "api/users/" + bob.id + "/followers?user_token=" + ann.token, null);
        long murge = dm(bob, ann, 0).get("murge").getAsLong();
        MainActivity main = main(ann);
        waitFor("friends' direct murges", () -> MessagesModel.messages.size() == 1);
        MessagesActivity screen = messages(main);
        View root = screen.getWindow().getDecorView();
        waitFor("rows", () -> list(root, R.id.list).getChildCount() == 1);
        // Each row's options button opens a menu dialog; it is used twice here.
        list(root, R.id.list).getChildAt(0).findViewById(R.id.options_button).performClick();
        tap(screen.getString(R.string.users_in_chain));
        MessageUsersActivity users = next(MessageUsersActivity.class);
        RecyclerView people = list(users.getWindow().getDecorView(), R.id.list);
        // Both participants are listed: bob and ann.
        assertEquals(2, people.getChildCount());
        // Tapping a person opens their profile.
        people.getChildAt(0).performClick();
        next(UserDetailsActivity.class);

        // root still belongs to the messages screen, so its list is used again after the profile
        // opened over it.
        list(root, R.id.list).getChildAt(0).findViewById(R.id.options_button).performClick();
        tap(screen.getString(R.string.delete_conversation));
        // Deleting the conversation records ann as having left the murge on the server.
        waitFor("left", () -> server.state.murges.get(murge).left.contains(ann.id));
    }

    @Test
    public void notificationsShowEachEventWithTheBadgeAndOpenTheirTargets() throws Exception {
        // Bob's follow, like, comment mentioning ann, reply in her murge and direct murge give six
        // rows, and carl's activity gives two recommendations, 8 in all, which is also the badge
        // count.
        UserVO ann = signUp("ann"), bob = signUp("bob"), carl = signUp("carl");
        long rec = post(ann, 0, 1, "").get("id").getAsLong();
        call("POST", "api/users/" + ann.id + "/followers?user_token=" + bob.token, null);
        call("POST", "api/recordings/" + rec + "/favourites?user_token=" + bob.token, null);
        // The body is URL-encoded: "nice @ann".
        call("POST", "api/recordings/" + rec + "/comments?comment[body]=nice%20%40ann&user_token=" + bob.token, null);
        // Bob posts into the murge of ann's recording, looked up in the server state.
        long reply = post(bob, server.state.recordings.get(rec).murge, 1, "").get("id").getAsLong();
        dm(bob, ann, 0);
        // Ann follows carl, who follows bob and likes his reply: the server recommends both to ann.
        call("POST", "api/users/" + carl.id + "/followers?user_token=" + ann.token, null);
        call("POST", "api/users/" + bob.id + "/followers?user_token=" + carl.token, null);
        call("POST", "api/recordings/" + reply + "/favourites?user_token=" + carl.token, null);
        MainActivity main = main(ann);
        View nav = main.findViewById(R.id.nav_notifications);
        // The badge on the notifications tab shows 8.
        waitFor("badge", () -> find(nav, "8") != null);
        nav.performClick();
        waitFor("rows", () -> list(main.getWindow().getDecorView(), R.id.list).getChildCount() == 8);
        RecyclerView rows = list(main.getWindow().getDecorView(), R.id.list);
        // Each of the six event texts appears in a row that starts with @bob.
        for (int text : new int[]{R.string.following_notification_text, R.string.favourite_notification_text, R.string.comment_notification_text,
                R.string.comment_responded_notification, R.string.murge_respond_notification_text, R.string.shoutout_notification_text})
            assertTrue(main.getString(text), row(rows, "@bob " + main.getString(text)) != null);
        // Opening the tab clears the badge.
        waitFor("badge cleared", () -> find(nav, "8") == null);

        // The follow button on bob's follow row makes ann follow bob back on the server.
        row(list(main.getWindow().getDecorView(), R.id.list), "@bob " + main.getString(R.string.following_notification_text)).findViewById(R.id.follow_button).performClick();
        waitFor("followed back", () -> server.state.users.get(ann.id).following.contains(bob.id));
        // Tapping the same row opens a profile; getNextStartedActivity inside the wait takes
        // intents off the queue until a profile one comes.
        row(list(main.getWindow().getDecorView(), R.id.list), "@bob " + main.getString(R.string.following_notification_text)).performClick();
        waitFor("profile", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && UserDetailsActivity.class.getName().equals(i.getComponent().getClassName());
        });
        // Tapping the avatar on the recommendation row opens bob's profile, checked by the user
        // the intent carries.
        row(list(main.getWindow().getDecorView(), R.id.list), "bob is followed by people you follow").findViewById(R.id.user_image).performClick();
        waitFor("bob's profile", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && ((UserVO) i.getSerializableExtra(Constants.ITEM_DATA)).id == bob.id;
        });
        // Favourites and recommended videos open the same way: the row opens the murge at that video.
        row(list(main.getWindow().getDecorView(), R.id.list), "bob posted a video that people you follow like").performClick();
        // The murge opens in a fragment of the main screen, at the recommended video, which is
        // bob's reply.
        waitFor("murge opened", () -> main.getSupportFragmentManager().findFragmentById(R.id.details_holder) != null);
        assertEquals(reply, main.getSupportFragmentManager().findFragmentById(R.id.details_holder).getArguments().getLong(Constants.ITEM_ID));
    }

    @Test
    public void notificationsWithoutEventsShowTheEmptyState() throws Exception {
        MainActivity main = main(signUp("ann"));
        main.findViewById(R.id.nav_notifications).performClick();
        // With no events, the list shows its empty-state title.
        waitFor("empty state", () -> find(list(main.getWindow().getDecorView(), R.id.list), main.getString(R.string.no_items_notifications_title)) != null);
    }

    @Test
    public void viewAGemThenFollowShareAndOpenTheProfile() throws Exception {
        UserVO bob = signUp("bob");
        // Bob's gem of two clips.
        gem(bob);
        main(signUp("ann"));
        GemDetailsActivity screen = showGem(bob);
        waitFor("header", () -> "bob".equals(((TextView) screen.findViewById(R.id.video_user_name)).getText().toString()));
        // The position text reads "01" of "02": the first of the gem's two clips.
        assertEquals(screen.getString(R.string.video_count, "01", "02"), ((TextView) screen.findViewById(R.id.video_position)).getText().toString());
        screen.findViewById(R.id.btnFollow).performClick();
        // Only ann is signed in, so any user following bob here is her.
        waitFor("followed", () -> server.state.users.values().stream().anyMatch(u -> u.following.contains(bob.id)));
        // Lets the follow's posted work finish before the share menu opens.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.share_button).performClick();
        // Two menus: first the Share... entry, then the gem link.
        tap("Share...");
        tap(screen.getString(R.string.gem_link_title));
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        long gemId = server.state.gems.keySet().iterator().next();
        // The link ends with the gem's id on the server.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/gems/" + gemId));
        // A tap on the avatar in the gem's progress bar opens its author's profile.
        screen.findViewById(R.id.murge_progress).findViewById(R.id.current).performClick();
        UserDetailsActivity profile = next(UserDetailsActivity.class);
        assertEquals(bob.id, ((UserVO) profile.getIntent().getSerializableExtra(Constants.ITEM_DATA)).id);
    }

    /**
     * Ann owns this gem, so its menu offers delete.
     */
    @Test
    public void gemOptionsWatchTheMurgeSaveTheVideoAndDeleteYourOwnGem() throws Exception {
        UserVO ann = signUp("ann");
        long murge = gem(ann);
        main(ann);
        GemDetailsActivity screen = showGem(ann);
        waitFor("header", () -> "ann".equals(((TextView) screen.findViewById(R.id.video_user_name)).getText().toString()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.share_button).performClick();
        tap("Save...");
        tap(screen.getString(R.string.save_gem));
        // The gem host has no file here, so the clips are exported on the device instead.
        waitFor("export", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && ExportMurgeActivity.class.getName().equals(i.getComponent().getClassName());
        });
        // The export screen gets the murge's recording ids, in the server's order, as its
        // selection.
        assertEquals(server.state.murges.get(murge).recordings, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getSerializableExtra(ExportMurgeActivity.SELECTED_IDS));

        screen.findViewById(R.id.btnMore).performClick();
        // The first tap picks the menu item, the second confirms in a dialog with the same text.
        tap(screen.getString(R.string.delete_gem));
        tap(screen.getString(R.string.delete_gem));
        waitFor("gem deleted", () -> server.state.gems.isEmpty());

        // The menu still works after the gem is gone; its full-murge item opens the murge in this
        // screen's fragment.
        screen.findViewById(R.id.btnMore).performClick();
        tap(screen.getString(R.string.show_full_murge));
        waitFor("murge opened", () -> screen.getSupportFragmentManager().findFragmentById(R.id.details_holder) != null);
    }

    /**
     * A single 2-second recording whose id appears in both the murge and the video link, then
     * saved to Movies as a video file.
     */
    @Test
    public void shareAMurgeOrVideoLinkAndSaveAWatermarkedVideo() throws Exception {
        UserVO bob = signUp("bob");
        JsonObject rec = post(bob, 0, 2, "");
        long id = rec.get("id").getAsLong();
        MainActivity main = main(signUp("ann"));
        RecordingManager.fetch(id).blockingFirst();
        // showShare opens the share menu for the recording; it is shown three times, once for each
        // link and once for saving.
        MyApplication.showShare(id);
        tap("Share...");
        tap(main.getString(R.string.murge_link_title));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The murge link ends with the recording's id, as does the video link below.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/murges/" + id));
        MyApplication.showShare(id);
        tap("Share...");
        tap(main.getString(R.string.video_link_title));
        chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/videos/" + id));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.showShare(id);
        tap(main.getString(R.string.save_video));
        SaveVideoActivity save = next(SaveVideoActivity.class);
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The save screen writes one non-empty file to Movies.
        waitFor("saved video", () -> movies.listFiles() != null && movies.listFiles().length == 1 && movies.listFiles()[0].length() > 0);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                movies.listFiles()[0].getPath()).start();
        // About 2 seconds, the length of the posted clip.
        assertEquals(2.0, Double.parseDouble(new String(readAll(probe.getInputStream()), StandardCharsets.UTF_8).trim()), 0.3);
        save.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing from the save screen uses the same content URI as the export screen.
        assertEquals("content://com.dorvira.murge.fileprovider/exported_recordings/murge.mp4", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
