/*
 * Drives the main screen and each route by which the system enters the app: splash login, dynamic
 * links, push messages, the install-referrer broadcast, a shared video, connectivity changes and
 * content polling. Each test runs against a local HTTP server whose `server.state` the tests seed
 * and then read to check what the app sent. `call` acts as a second client on that server, and
 * `openMain` and `outside` save a session before the main screen starts. `started` and the service
 * loops drain the Robolectric queues of started activities and services to find the intent they
 * expect. Services the app binds to are created by hand and registered with the application shadow
 * before the code that binds runs.
 */
package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.ContentPollingManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.gcm.MyFcmListenerService;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.feed.FeedDiscoverFragment;
import com.dorvira.murge.ui.feed.FeedFollowingFragment;
import com.dorvira.murge.ui.messages.MessagesActivity;
import com.dorvira.murge.ui.notifications.NotificationsFragment;
import com.dorvira.murge.ui.onboarding.SplashActivity;
import com.dorvira.murge.ui.profile.ProfilePagerFragment;
import com.dorvira.murge.ui.profile.UserDetailsActivity;
import com.dorvira.murge.ui.profile.UserProfileFragment;
import com.dorvira.android.io.NetworkConnectivityListener;
import com.dorvira.model.io.ConcatVideoService;
import com.dorvira.model.io.DownloadService;
import com.dorvira.model.io.EncodeVideoService;
import com.dorvira.model.upload.UploadRecordingService;
import com.dorvira.murge.ui.record.RecordActivity;
import com.dorvira.murge.ui.record.RecordFilterActivity;
import com.dorvira.murge.ui.trimmer.TrimmerActivity;
import com.dorvira.murge.upload.MurgeUploadManager;
import com.dorvira.murge.upload.NetworkStateReceiver;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;

/** The main screen and the system's ways into the app. */
public class MainJobsTest extends AppTest {

    /** A request to the stand-in server as another device would make it. */
    private static void call(String method, String pathAndQuery) throws Exception {
        // The base is the fixed local server, so `pathAndQuery` carries both the route and the
        // user token as a query parameter.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        // A PUT must carry a body, so the output stream is opened and one byte is written before
        // the request is sent.
        if (method.equals("PUT")) {
            c.setDoOutput(true);
            c.getOutputStream().write(1);
        }
        // `getResponseCode` sends the request and waits for the answer, and any status of 300 or
        // more fails the test.
        assertTrue(c.getResponseCode() < 300);
    }

    /** The app starts with the user's saved session, and the splash screen logs in and starts the main screen. */
    private static MainActivity openMain(UserVO user) {
        // The session must be saved before the splash starts, because the splash reads it to log
        // in.
        saveSession(user);
        // `setup` runs the splash through create, start and resume, and that sequence leads it to
        // start the main screen.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = started(MainActivity.class);
        // The main screen's new task ends the splash screen.
        splash.pause().stop().destroy();
        // Starting from the intent the splash produced keeps any extras the splash put on it.
        return start(MainActivity.class, main);
    }

    /** The system starts the main screen for an intent from outside, the user's session saved. */
    private static Intent outside(UserVO user, Intent intent) {
        saveSession(user);
        // `setClass` returns the same intent, so its action, data and extras are kept, and only
        // its target becomes the main screen.
        return intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static Fragment content(MainActivity main) {
        // The tab fragments take turns in `content_holder`, so the fragment found there is the tab
        // now showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_holder);
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // The wait follows the click so that the fragment change the tab makes has run before the
        // caller inspects `content_holder`.
        waitFor("tab", () -> true);
    }

    @Test
    public void j14_tabsBadgeUploadsAndExit() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob");
        // Bob follows Ann before she opens the app, which gives her exactly one notification for
        // the badge to count.
        call("POST", "api/users/" + ann.id + "/followers?user_token=" + bob.token);
        MainActivity main = openMain(ann);
        assertTrue(content(main) instanceof FeedDiscoverFragment);
        waitFor("the notifications badge", () -> {
            View badge = main.findViewById(R.id.badge);
            return badge != null && badge.getVisibility() == View.VISIBLE
                    && "1".equals(((TextView) badge.findViewById(R.id.badge_text)).getText().toString());
        });
        // No upload is queued, so the uploads indicator stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.uploads_indicator).getVisibility());

        tab(main, R.id.nav_home);
        assertTrue(content(main) instanceof FeedFollowingFragment);
        tab(main, R.id.nav_notifications);
        assertTrue(content(main) instanceof NotificationsFragment);
        tab(main, R.id.nav_profile);
        assertTrue(content(main) instanceof UserProfileFragment);
        // The new-murge tab replaces no fragment; it starts the recording screen instead.
        tab(main, R.id.nav_new_murge);
        assertEquals(RecordActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back on the main screen asks before leaving, and the test confirms with the dialog's
        // first button.
        main.onBackPressed();
        waitFor("exit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
        assertEquals(main.getString(R.string.confirm_exit), text.getText().toString());
        tapDialogButton(0);
        assertTrue(main.isFinishing());
    }

    /** Bob posts a world murge on the server; returns its first recording's id. */
    private long postRecording(UserVO bob) throws Exception {
        // The clip is stored before the recording is created, and `recording[s3_key]=clip` refers
        // to it.
        call("PUT", "s3/bucket/clip.mp4");
        call("POST", "api/recordings?user_token=" + bob.token + "&recording[s3_key]=clip&recording[duration]=3");
        // This takes the first key the map yields, which is the new recording only when it is the
        // one recording on the server.
        return server.state.recordings.keySet().iterator().next();
    }

    @Test
    public void j15_dynamicLinkOpensUserThenRecording() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob");
        long recording = postRecording(bob);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-links.example/user/" + bob.id));
        // Resolving the link through the package manager shows that the manifest routes the link's
        // host and path to the main screen.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        // Play services hands the resolved link back to the app inside the intent, where the SDK reads it.
        withLinkData(link);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, outside(ann, link)).setup();
        // A user link opens that user's details, with the whole `UserVO` passed in `ITEM_DATA`.
        assertEquals(bob.id, ((UserVO) started(UserDetailsActivity.class).getSerializableExtra(Constants.ITEM_DATA)).id);

        Intent second = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-links.example/recording/" + recording));
        withLinkData(second);
        // The link comes while the main screen runs: the system pauses it and hands it the new intent.
        controller.pause().newIntent(second).resume();
        // A recording link opens the details view inside the main screen itself and starts no new
        // activity.
        waitFor("the recording", () -> controller.get().detailsOpen());
    }

    private static void withLinkData(Intent link) {
        // Only the deep link, the intent's own data string, is filled in, and it is stored under
        // the extra key the SDK reads.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, link.getDataString(), 0, 0, null, null),
                link, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
    }

    /** A push as Firebase hands it to the app's messaging service, from the sender the app knows. */
    private static Notification push(MyFcmListenerService fcm, String event, long pushId, long objectId, UserVO from) {
        Bundle data = new Bundle();
        // `from` must equal the app's own sender id for the service to treat the message as its
        // own.
        data.putString("from", RuntimeEnvironment.getApplication().getString(R.string.gcm_sender_id));
        data.putString("message", "hello");
        data.putString("event", event);
        // Remote message data holds only strings, so the numeric ids are sent as text.
        data.putString("push_id", String.valueOf(pushId));
        data.putString("object_id", String.valueOf(objectId));
        data.putString("user_id", String.valueOf(from.id));
        data.putString("user_name", from.name);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Integer> before = new HashSet<>();
        // The ids shown before the push are recorded so that afterwards only the notification the
        // push added is returned.
        for (StatusBarNotification shown : shadowOf(nm).getActiveNotifications()) before.add(shown.getId());
        fcm.onMessageReceived(new RemoteMessage(data));
        for (StatusBarNotification shown : shadowOf(nm).getActiveNotifications()) {
            // A push posted under an id that was already showing is not counted as new, and the
            // loop then ends in the error below.
            if (!before.contains(shown.getId())) return shown.getNotification();
        }
        throw new AssertionError("no notification for the push");
    }

    @Test
    public void j16_pushOpensItsRecordingAndIsMarkedOpened() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob");
        long recording = postRecording(bob);
        openMain(ann);
        waitFor("login", UserManager::isUserLoggedIn);
        // The service is only created and never started, because the test hands it messages by
        // calling `onMessageReceived` directly.
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // A comment push carries the recording as its object id, and 77 is the push id the server
        // will mark.
        Notification n = push(fcm, "comment", 77, recording, bob);
        MainActivity main = tap(n);
        // Opening the notification reports push 77 to the server, which then records it as opened.
        waitFor("push opened", () -> "opened".equals(server.state.pushes.get(77L)));
        waitFor("the recording", main::detailsOpen);
    }

    /** The user taps the notification: the system starts what its intent names. */
    private static MainActivity tap(Notification n) {
        // The saved intent is what the system would launch, and here it is taken to target the
        // main screen.
        return start(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent());
    }

    @Test
    public void j16_pushLandingPages() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob");
        openMain(ann);
        waitFor("login", UserManager::isUserLoggedIn);
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // A suggested user opens the profile.
        tap(push(fcm, "recommended_user", 1, bob.id, bob));
        assertEquals(bob.id, ((UserVO) started(UserDetailsActivity.class).getSerializableExtra(Constants.ITEM_DATA)).id);
        // A direct message opens the messages, on the home tab.
        MainActivity main = tap(push(fcm, "message", 2, 55, bob));
        // The object id of a message push, 55 here, reaches the messages screen as its `ITEM_ID`.
        assertEquals(55, started(MessagesActivity.class).getLongExtra(Constants.ITEM_ID, 0));
        // The main screen also selects the home tab beneath the messages screen.
        assertEquals(R.id.nav_home, ((BottomNavigationView) main.findViewById(R.id.navigation_view)).getSelectedItemId());
        // Any other push opens the notifications tab.
        main = tap(push(fcm, "follow", 3, bob.id, bob));
        // The wait lets the fragment change from the new intent run before `content_holder` is
        // checked.
        waitFor("the notifications tab", () -> true);
        assertTrue(content(main) instanceof NotificationsFragment);
    }

    @Test
    public void j18_tokenRegistersDeviceAndPushShowsNotification() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob");
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // A new token is registered with the server as a device keyed by that token, with no login
        // needed first.
        fcm.onNewToken("token-1");
        waitFor("device", () -> server.state.devices.containsKey("token-1"));
        assertEquals("Android", server.state.devices.get("token-1").os);

        openMain(ann);
        waitFor("login", UserManager::isUserLoggedIn);
        Notification n = push(fcm, "follow", 78, bob.id, bob);
        // The notification's text is the push's `message` value.
        assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));
        // Showing the push reports it to the server as received.
        waitFor("push received", () -> "received".equals(server.state.pushes.get(78L)));
    }

    @Test
    public void j19_installReferrerReachesMixpanelAndAnalytics() {
        Context app = RuntimeEnvironment.getApplication();
        // The Play Store install action, restricted to the app's own package, reaches only the
        // app's own receivers.
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=friend&utm_campaign=spring");
        app.sendBroadcast(install);
        waitFor("the referrer", () -> true);
        // One receiver parses the referrer and stores each `utm_` value separately, so
        // `utm_source=friend` becomes `friend`.
        assertEquals("friend", app.getSharedPreferences("com.mixpanel.android.mpmetrics.ReferralInfo", 0).getString("utm_source", null));
        // The other receiver keeps the whole referrer string exactly as it arrived.
        assertEquals("utm_source=friend&utm_campaign=spring",
                app.getSharedPreferences("gms_analytics_campaign", 0).getString("referrer", null));
    }

    /**
     * Robolectric's MediaMetadataRetriever knows only metadata a test adds; this one also reads a real
     * file's with ffprobe, as the device's retriever reads the file the app names.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbedRetriever extends ShadowMediaMetadataRetriever {
        /**
         * The path is kept so that metadata can later be read from the file itself.
         */
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            // Metadata the test registered wins, and ffprobe runs only for a path that names an
            // existing file.
            String known = super.extractMetadata(key);
            if (known != null || path == null || !new File(path).isFile()) return known;
            Map<String, String> m = new HashMap<>();
            // ffprobe prints no rotate line for a stream without that tag, so the rotation
            // defaults to "0".
            m.put("rotate", "0");
            for (String line : run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height:stream_tags=rotate:format=duration", "-of", "default=nw=1", path).split("\n")) {
                // The key is the text between the first colon and the equals sign. For "width=180"
                // there is no colon, so `indexOf` gives -1 and the key starts at 0 as "width". For
                // "TAG:rotate=90" the key is "rotate".
                if (line.contains("=")) m.put(line.substring(line.indexOf(':') + 1, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return m.get("width");
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return m.get("height");
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION: return m.get("rotate");
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    // ffprobe reports seconds and the retriever reports milliseconds, so
                    // "2.000000" becomes "2000".
                    return m.containsKey("duration") ? String.valueOf(Math.round(Double.parseDouble(m.get("duration")) * 1000)) : null;
                default: return null;
            }
        }
    }

    private static String run(String... command) {
        try {
            // Error output is merged into standard output, so a failure message shows both
            // streams.
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            // All output is read before `waitFor`, so the process cannot stall on a full pipe
            // while the test waits for it to exit.
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A non-zero exit fails the test with the command line and what it printed. That
            // `AssertionError` is not an `Exception`, so the catch below passes it through
            // unchanged.
            if (p.waitFor() != 0) throw new AssertionError(String.join(" ", command) + ": " + out);
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts an activity of the given class; returns its intent. */
    private static Intent started(Class<?> type) {
        // A one-element array lets the lambda store its result, because a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent next;
            // Each check drains the whole queue, so intents for other classes are lost and the
            // last matching intent wins.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void tapDialogButton(int index) {
        LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buttons);
        // Buttons are found by their position under `dialog_buttons`, and index 0 is the first
        // button added.
        buttons.getChildAt(index).performClick();
    }

    /**
     * Searches depth-first through the view tree and returns the first `TextView` whose text
     * matches exactly, or null if none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    @Config(shadows = ProbedRetriever.class)
    public void j17_sharedVideoIsTrimmedProcessedAndPosted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "shared.mp4");
        // ffmpeg makes a 2-second 180x320 clip with a 440 Hz tone, which gives the import a real
        // H.264 and AAC file to probe and trim.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=180x320:rate=10", "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", "2", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", "-shortest", video.getPath());
        // The file arrives as a `file:` URI in `EXTRA_STREAM`, the way a gallery would share it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        MainActivity main = start(MainActivity.class, outside(signUp("ann"), share));

        // The import asks for the storage permission, and the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The result is delivered by hand, because the shadow only records the request and does
        // not call back.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent trim = started(TrimmerActivity.class);
        // The trimmer receives the file's plain path, not the URI it was shared with.
        assertEquals(video.getPath(), trim.getStringExtra(TrimmerActivity.EXTRA_VIDEO_PATH));

        ActivityController<TrimmerActivity> trimming = Robolectric.buildActivity(TrimmerActivity.class, trim).setup();
        TrimmerActivity trimmer = trimming.get();
        tapDialogButton(0); // the landscape warning: go on
        // The system runs the concat service the processing binds to and starts.
        ServiceController<ConcatVideoService> concat = Robolectric.buildService(ConcatVideoService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ConcatVideoService.class), concat.get().onBind(null));
        // The Save control has no id of its own, so it is found by its label inside the timeline.
        withText(trimmer.findViewById(R.id.timeLine), "Save").performClick();
        Intent[] process = new Intent[1];
        // The processing starts the concat service and also binds to it, and this loop takes the
        // first start intent aimed at that service.
        waitFor("the processing", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ConcatVideoService.class.getName())) process[0] = next;
            return process[0] != null;
        });
        // The start command is delivered by hand, with flags 0 and start id 1.
        concat.withIntent(process[0]).startCommand(0, 1);
        waitFor("the trimmer's result", trimmer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        // The finished trimmer stops and lets the processing service go.
        trimming.pause().stop();
        // A bound connection of the engine's handler class would mean the processing was still
        // holding the service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .noneMatch(c -> c.getClass().getName().endsWith("ProcessVideoRecordingEngine$ConcatVideoServiceHandler")));

        // The trimmer's result goes back to the main screen under the intent that started it.
        shadowOf(main).receiveResult(trim, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());
        Intent post = started(RecordFilterActivity.class);
        File processed = new File(post.getStringExtra(Constants.FILENAME_STR));
        assertTrue(processed.length() > 0);
        // Both the processed video and its thumbnail must exist and be non-empty.
        assertTrue(new File(post.getStringExtra(Constants.THUMB_FILENAME)).length() > 0);
    }

    /** The system's connectivity broadcast, after the network went up or down. */
    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is Wi-Fi and always available, and only its connected flag and detailed
        // state follow `up`.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        // Receivers learn of the change only through this broadcast, because setting the network
        // info alone sends nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the broadcast", () -> true);
    }

    @Test
    public void j20_offlineBannerServicesAndUploadQueueFollowConnectivity() throws Exception {
        // A new process has no receiver yet; this JVM may keep the one an earlier test's app registered.
        for (String field : new String[]{"registeredReceiver", "lastConnected"}) {
            Field f = NetworkStateReceiver.class.getDeclaredField(field);
            f.setAccessible(true);
            // Setting both static fields to null makes the app register a new receiver and forget
            // the last state it saw.
            f.set(null, null);
        }
        UserVO ann = signUp("ann");
        MainActivity main = openMain(ann);
        // The download service is kept running through the test and destroyed at its end.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // The system runs the services the upload queue binds to.
        Application app = RuntimeEnvironment.getApplication();
        EncodeVideoService encoder = Robolectric.buildService(EncodeVideoService.class).create().get();
        // The upload queue binds by intent, so each binding is matched on the exact intent the
        // queue uses for its service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, EncodeVideoService.class),
                new ComponentName(app, EncodeVideoService.class), encoder.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UploadRecordingService.class),
                new ComponentName(app, UploadRecordingService.class), Robolectric.buildService(UploadRecordingService.class).create().get().onBind(null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen listens from a second after it shows
        View banner = main.findViewById(R.id.status_text);
        assertEquals(View.GONE, banner.getVisibility());

        network(false);
        // Going offline shows the banner at once, and the shared listener reports `NOT_CONNECTED`.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(NetworkConnectivityListener.State.NOT_CONNECTED, NetworkConnectivityListener.connectivityListener().getState());
        // A take posted offline is processed, and its upload waits in the queue.
        File movie = new File(app.getCacheDir(), "take.mp4"), thumb = new File(app.getCacheDir(), "take.jpg");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=180x320:rate=10", "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", "2", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", "-shortest", movie.getPath());
        // The thumbnail is the clip's first frame.
        run("ffmpeg", "-y", "-i", movie.getPath(), "-frames:v", "1", thumb.getPath());
        // The caption "offline" is what the later check looks for among the server's recordings.
        MurgeUploadManager.getInstance().processAndUpload(0, null, movie.getPath(), null, 0, thumb.getPath(), null, 0, 0,
                new long[0], "world", ann.token, 0, 30, "offline", null, false, null);
        MurgeUploadManager.getInstance().finalize(movie.getPath(), "world", new long[0], "offline", null, false, null, 0);
        Intent encode;
        while (!new ComponentName(app, EncodeVideoService.class).equals((encode = shadowOf(app).getNextStartedService()).getComponent())) ;
        // The encode is run by hand, because the test created the encoder and the system will not
        // start it.
        encoder.onStartCommand(encode, 0, 1);
        // While offline, the processed take stops in `UPLOAD_ERROR` and waits there instead of
        // being dropped.
        waitFor("the upload to wait", () -> MurgeUploadManager.getItemAt(0).state == MurgeUploadManager.UploadInfo.State.UPLOAD_ERROR);
        assertTrue(server.state.recordings.isEmpty());

        network(true);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(NetworkConnectivityListener.State.CONNECTED, NetworkConnectivityListener.connectivityListener().getState());
        waitFor("the upload", () -> {
            // The check locks `server.state` while it streams the recordings.
            synchronized (server.state) {
                return server.state.recordings.values().stream().anyMatch(r -> "offline".equals(r.caption));
            }
        });
        service.destroy();
    }

    @Test
    public void j21_pollingRefreshesTheNotificationsEvery30sAndTheProfileStopsWhenTheAppLeaves() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob");
        saveSession(ann);
        // The splash is run by hand instead of through `openMain`, so the test keeps the main
        // screen's controller and can later pause and stop it.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent start = started(MainActivity.class);
        splash.pause().stop().destroy();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = app.get();
        waitFor("login", UserManager::isUserLoggedIn);
        // Two seconds of main-looper time pass so the first poll and login work can settle before
        // the badge is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, main.findViewById(R.id.badge).getVisibility());
        // Bob follows Ann while she looks at the main screen; the next poll brings the notification.
        long followed = System.currentTimeMillis();
        call("POST", "api/users/" + ann.id + "/followers?user_token=" + bob.token);
        // The budget is 35 seconds of wall-clock time, a 30-second polling period plus 5 seconds
        // of margin.
        long end = followed + 35000;
        while (main.findViewById(R.id.badge).getVisibility() != View.VISIBLE) {
            assertTrue("no poll within 35 s", System.currentTimeMillis() < end);
            waitFor("a poll", () -> true);
            // The sleep lets real time move toward the next poll between checks.
            Thread.sleep(200);
        }
        // The own profile polls while it is in front; when the app leaves, its polling stops.
        tab(main, R.id.nav_profile);
        // The profile pager registers itself with the polling manager while it is in front.
        waitFor("profile polls", () -> polling().stream().anyMatch(l -> l instanceof ProfilePagerFragment));
        app.pause().stop();
        // Pausing and stopping the app must remove the profile from the listeners.
        assertTrue(polling().stream().noneMatch(l -> l instanceof ProfilePagerFragment));
    }

    private static List<?> polling() {
        try {
            // Reads the polling manager's private singleton and its `listeners` list through
            // reflection.
            Field instance = ContentPollingManager.class.getDeclaredField("instance"), listeners = ContentPollingManager.class.getDeclaredField("listeners");
            instance.setAccessible(true);
            listeners.setAccessible(true);
            // The copy is a snapshot, so later registrations do not change the list the caller
            // checks.
            return new ArrayList<>((List<?>) listeners.get(instance.get(null)));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
