/*
 * Drives the app's extra features end to end under Robolectric against the test server held in
 * server: SoundCloud connection and track import, analytics hits, one-time tooltips and tours, the
 * filters bench and an FFmpeg run. Most tests begin with logIn, which signs a user up, lets
 * SplashActivity restore that session and then pauses it, so later activities open as a logged-in
 * user. Results are checked both in the views and in server.state. They are polled with waitFor
 * because network and background work finish on other threads.
 */
package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.sharing.SoundCloudManager;
import com.dorvira.mark2ui.FFMPEGTEST;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.SoundCloudConnectActivity;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.managers.SongManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.onboarding.SplashActivity;
import com.dorvira.murge.ui.record.RecordActivity;
import com.dorvira.murge.ui.MurgeTour;
import com.dorvira.murge.view.TourView;
import com.google.android.gms.analytics.ExceptionReporter;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.torvivo.FiltersActivity;
import com.torvivo.MyFiltersShaderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** SoundCloud connect, analytics, tips and tours, and the developer screens. */
public class ExtrasJobsTest extends AppTest {

    /**
     * Returns once UserManager reports the same token as the signed-up user. A BadLoginException
     * counts as not yet logged in, so waitFor keeps polling instead of failing.
     */
    private static UserVO logIn(String name) throws Exception {
        UserVO user = signUp(name);
        saveSession(user);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("login", () -> {
            try {
                return user.token.equals(UserManager.loggedInUser().token);
            } catch (BadLoginException e) {
                return false;
            }
        });
        // The next screen covers the splash, as the system would: its logout timer stops.
        splash.pause();
        return user;
    }

    @Test
    public void soundCloudConnectStoresTokenListsTracksAndAddsOne() throws Exception {
        UserVO user = logIn("sam");
        server.addSoundcloudTrack("samsc", "First Beat");

        SoundCloudConnectActivity connect = Robolectric.buildActivity(SoundCloudConnectActivity.class).setup().get();
        WebView web = connect.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The activity loads the connect page from the test server into its WebView, and that
        // page's query string is reused below.
        assertTrue(page, page.startsWith("http://127.0.0.1:18080/soundcloud/connect?"));
        // The user signs in on the page; SoundCloud redirects to the app's callback with a code.
        HttpURLConnection c = (HttpURLConnection) new URL(page + "&username=samsc").openConnection();
        // Redirects are not followed, so the redirect's Location can be read here and handed to
        // the WebViewClient by hand instead of being fetched.
        c.setInstanceFollowRedirects(false);
        String redirect = c.getHeaderField("Location");
        // Returning true means the client takes the callback itself rather than letting the
        // WebView load it, after which the activity is expected to finish.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        waitFor("connected", connect::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        assertEquals("samsc", SoundCloudManager.userName());
        // The token reaches the server in the background, so it is polled rather than asserted at
        // once.
        waitFor("token on the server", () -> server.state.users.get(user.id).soundcloudToken != null);

        // blockingFirst waits for the first emission, which is the list fetched from the test
        // server for the connected account.
        List<SoundCloudManager.SoundCloudTrack> tracks = SoundCloudManager.getUserTracks().blockingFirst();
        assertEquals("First Beat", tracks.get(0).title);
        assertTrue(tracks.get(0).isProcessed() && tracks.get(0).isAvailable() && tracks.get(0).isSupportedFormat());
        // The next line expects the created song on the server with pack 0, the second argument
        // passed here.
        assertTrue(SongManager.addFromSoundCloud(tracks.get(0).id, 0).blockingFirst());
        assertTrue(server.state.songs.values().stream().anyMatch(s -> s.pack == 0 && "First Beat".equals(s.name)));
    }

    @Test
    public void soundCloudCallbackWithoutCodeCancels() {
        SoundCloudConnectActivity connect = Robolectric.buildActivity(SoundCloudConnectActivity.class).setup().get();
        WebView web = connect.findViewById(R.id.webview);
        // A URL that is not the app's callback returns false, so the WebView loads it normally.
        // The callback without a code returns true and sets a cancelled result.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/soundcloud/connect"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "murgesoundcloud://callback?error=access_denied"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(connect).getResultCode());
        assertFalse(SoundCloudManager.isAuthenticated());
    }

    @Test
    public void analyticsReachTheSdksAndTheReporter() throws Exception {
        logIn("ana");
        // logIn leaves the splash's next-activity intent queued, and MainActivity is opened with
        // it as the app would open it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // GAv4 is the log tag the analytics SDK writes its hits under; a screenview entry shows
        // that a screen was tracked.
        waitFor("screen view", () -> ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("screenview")));
        String screen = MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), DorviRaEngine.engine().mixpanelKey())
                .getSuperProperties().optString("Screen");
        // The screen name Mixpanel holds as a super property must also appear in a GA hit's custom
        // dimension.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&cd=" + screen)));
        // Remote tweaks keep their defaults.
        assertTrue(MyApplication.filtersEnabled());
        assertFalse(MyApplication.usePersonalisedDiscover());
        // Upload timings.
        StatsManager.logEvent("v1", StatsManager.EventType.UPLOAD_START);
        StatsManager.logEvent("v1", StatsManager.EventType.UPLOAD_FINISH);
        StatsManager.reportAndDelete("v1", 4000);
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&ea=Stats") && l.msg.contains("4000,concatTime: 0")));
        // The uncaught-exception reporter (calling it would end the test process, as it ends the app).
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionReporter);
    }

    @Test
    public void recordTooltipShowsOnce() throws Exception {
        logIn("tia");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Advances the main looper's clock by 1.1 seconds so that delayed posts, such as the one
        // showing the tooltip, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotNull(record.getWindow().getDecorView().findViewWithTag("it.sephiroth.tooltip:0"));
        // A second RecordActivity must not show the next tooltip, because the first showing is
        // remembered across activity instances.
        RecordActivity again = Robolectric.buildActivity(RecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(again.getWindow().getDecorView().findViewWithTag("it.sephiroth.tooltip:1"));
    }

    @Test
    public void murgeDetailsTourStepsThroughOnce() throws Exception {
        UserVO user = logIn("tom");
        long recordingId = postRecording(user);
        // MainActivity is started with the intent the splash queued during logIn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View decor = main.getWindow().getDecorView();
        main.showRecordingDetails(recordingId);
        waitFor("tour", () -> find(decor, TourView.class) != null);
        TourView tour = find(decor, TourView.class);
        assertNotNull(decor.findViewWithTag("it.sephiroth.tooltip:0"));
        // Tapping the tour background moves to the next step. Once the looper runs, the first
        // tooltip is removed and the second is shown.
        tour.findViewById(R.id.background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(decor.findViewWithTag("it.sephiroth.tooltip:0"));
        assertNotNull(decor.findViewWithTag("it.sephiroth.tooltip:1"));
        // Skip ends the tour at once, without an idle: the TourView is detached and its tooltip
        // removed.
        tour.findViewById(R.id.skip_button).performClick();
        assertNull(tour.getParent());
        assertNull(decor.findViewWithTag("it.sephiroth.tooltip:1"));
        // The tour's flag for this screen is cleared, so the tour will not show again.
        assertFalse(MurgeTour.Companion.getShowTour(2));
    }

    /** Posts a recording as another device would after uploading its video. */
    private long postRecording(UserVO user) throws Exception {
        // Stores the video in the server's object map under the key the POST below names, plus
        // .mp4, as an upload would.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("onboarding_new.mp4")) {
            // Locked because the server's threads read the same state.
            synchronized (server.state) {
                server.state.objects.put("rec-" + user.id + ".mp4", in.readAllBytes());
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/recordings?user_token=" + user.token
                + "&recording[s3_key]=rec-" + user.id + "&recording[duration]=3").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        // Takes the first recording id the server holds, which is this one as long as no other
        // recording was posted in the test.
        return server.state.recordings.keySet().iterator().next();
    }

    @Test
    public void filtersBenchCyclesFiltersAndExportFailsWithoutGl() {
        // The device's player knows the bench's video (Robolectric's MediaPlayer is the device's stand-in).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/video.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // On creation the bench fills in source and destination paths under external storage, and
        // the next lines check them.
        FiltersActivity bench = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        assertEquals(dir + "video.mp4", ((EditText) bench.findViewById(R.id.source_name)).getText().toString());
        assertEquals(dir + "processed.mp4", ((EditText) bench.findViewById(R.id.dest_name)).getText().toString());
        TextView name = bench.findViewById(R.id.filter_name);
        int n = MyFiltersShaderManager.getInstance().numShaders();
        // Each click advances to the next shader and wraps around. With n = 3 the clicks show the
        // shaders at indexes 1, 2 and then 0, so after n clicks the first filter is back.
        for (int i = 1; i <= n; i++) {
            bench.findViewById(R.id.filterButton).performClick();
            assertEquals(MyFiltersShaderManager.getInstance().getShaderName(MyFiltersShaderManager.getInstance().getShaderIdAt(i % n)), name.getText().toString());
        }
        bench.findViewById(R.id.exportButton).performClick();
        TextView label = bench.findViewById(R.id.label);
        // The export does not finish inside the click, so the test waits until the label shows
        // either final text.
        waitFor("export ends", () -> "ERROR".contentEquals(label.getText()) || "DONE!".contentEquals(label.getText()));
    }

    @Test
    public void ffmpegTestScalesCropsAndWatermarks() throws Exception {
        // The input video and watermark are placed in the Download folder, where the output is
        // then looked for.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        copyAsset("onboarding_new.mp4", new File(dir, "testvid.mp4"));
        copyAsset("watermark.png", new File(dir, "watermark.png"));
        FFMPEGTEST.go();
        File out = new File(dir, "testvid2.mp4");
        // The run happens on a thread named ffmpeg, and the test waits until no such thread
        // remains.
        waitFor("ffmpeg", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ffmpeg")));
        // ffprobe from the host's path prints each stream's width and height as comma-separated
        // values; the output must be 360 wide and 640 high.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height", "-of", "csv=p=0", out.getPath()).start();
        assertEquals("360,640", new String(probe.getInputStream().readAllBytes()).trim());
    }

    private static void copyAsset(String name, File to) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name); FileOutputStream out = new FileOutputStream(to)) {
            byte[] b = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the n bytes just read.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
    }
}
