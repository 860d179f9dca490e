/*
 * Drives the recorder's AR scene and the post-record preview screen under Robolectric, with the
 * encode and upload services bound through the inherited bindServices and a local HTTP server
 * whose state the tests read directly. device() runs before each test so media players can prepare
 * and both services exist; preview() then opens MainActivity and hands a fresh copy of the shared
 * take to RecordFilterActivity. Clicks and waits go through helpers that pump the main looper and
 * forward started services, and the upload queue is searched by movie filename, so each test
 * follows one take through processing to its post, take-back or discard.
 */
package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.mark2ui.ARManager;
import com.dorvira.mark2ui.Constants;
import com.dorvira.model.data.vo.SongVO;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.EncodeVideoService;
import com.dorvira.model.upload.UploadRecordingService;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.record.RecordActivity;
import com.dorvira.murge.ui.record.RecordFilterActivity;
import com.dorvira.murge.ui.record.RecordingSettings;
import com.dorvira.murge.ui.record.ar.WritingArFragment;
import com.dorvira.murge.ui.search.LocationSearchActivity;
import com.dorvira.murge.upload.MurgeUploadManager;
import com.dorvira.stubserver.State;
import com.google.ar.core.Anchor;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.torvivo.videosurfaceview.VideoSurfaceView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The AR scene of the recorder, the preview screen after it (RecordFilterActivity) and its caption sheet. */
@org.robolectric.annotation.Config(shadows = RecordScreensJobsTest.WorkerFilter.class)
public class RecordScreensJobsTest extends ServicesTest {

    /** The device: a Filter filters on its own worker thread (Robolectric's own shadow filters on the calling thread). */
    @Implements(Filter.class)
    public static class WorkerFilter {
    }

    @Before
    public void device() throws Exception {
        // ShadowMediaPlayer needs media info for every data source; this provider gives each
        // source a 30000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Both services must be bound here, because await only forwards startService intents whose
        // class is in the services map; starts for any other class are dropped.
        bindServices(EncodeVideoService.class, UploadRecordingService.class);
    }

    /** The take as the recorder hands it on, on the preview screen. */
    RecordFilterActivity preview(RecordingSettings settings) throws Exception {
        start(MainActivity.class, new Intent());
        // Each call makes a new temp movie in the app cache, so two previews in one test get
        // different filenames; the shared take's path goes along as the separate audio file.
        return preview(File.createTempFile("movie", ".mp4", app.getCacheDir()), take.getPath(), settings);
    }

    /**
     * Linear search of the upload queue by recording filename; null means the item has left the
     * queue, which the tests use to see a discard or take-back.
     */
    static MurgeUploadManager.UploadInfo queued(String movie) {
        for (int i = 0; i < MurgeUploadManager.getItemsCount(); i++)
            if (MurgeUploadManager.getItemAt(i).recordingFilename.equals(movie)) return MurgeUploadManager.getItemAt(i);
        return null;
    }

    /**
     * Both events share the same downTime and land at view-local (10, 10), so the view sees one
     * press and release at the same spot.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * With ARCore on the device, the AR toggle shows the scene; a model chosen in the spinner (with its own scale) is
     * placed at each tap on a plane, and clear takes every placed object out of the scene again.
     */
    @Test
    public void arPlacesScaledModelsAndClearsThem() throws Exception {
        saveSession(signUp("ari"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks ARCore as supported and installed, the state the test's setup relies on for the AR
        // toggle to show the scene.
        ARManager.INSTANCE.setAR_STATE(ARManager.ARStatus.SUPPORTED_INSTALLED);
        RecordActivity rec = start(RecordActivity.class, new Intent(app, RecordActivity.class).putExtra(Constants.RECORDING_SETTINGS,
                new RecordingSettings(null, 0, 0, null, 0, 0, 0, false)));
        // The device's ARCore (its native library): a tracking session whose every tap hits a plane.
        List<Anchor> detached = new ArrayList<>();
        // Every pose counts as inside this plane's polygon, so any hit is accepted as on the
        // plane.
        Plane plane = new Plane() {
            @Override public boolean isPoseInPolygon(Pose pose) { return true; }
        };
        HitResult hit = new HitResult() {
            @Override public Trackable getTrackable() { return plane; }
            @Override public Pose getHitPose() { return Pose.IDENTITY; }
            // Each hit makes a new anchor that adds itself to detached when detached, which is how
            // the test counts what clear removes.
            @Override public Anchor createAnchor() { return new Anchor() { @Override public void detach() { detached.add(this); } }; }
        };
        // The camera always reports TRACKING and hitTest returns the same single hit wherever the
        // event lands, so every tap finds the plane.
        Frame frame = new Frame() {
            @Override public com.google.ar.core.Camera getCamera() {
                return new com.google.ar.core.Camera() { @Override public TrackingState getTrackingState() { return TrackingState.TRACKING; } };
            }
            @Override public List<HitResult> hitTest(MotionEvent event) { return Collections.singletonList(hit); }
        };
        // Lifecycle calls do nothing and update always returns the same frame, so each scene
        // update sees a tracking camera.
        Session session = new Session() {
            @Override public void resume() { }
            @Override public void pause() { }
            @Override public void close() { }
            // The config's setFocusMode returns the config itself, so a chained configure call
            // gets an object back.
            @Override public Config getConfig() { return new Config() { @Override public Config setFocusMode(FocusMode mode) { return this; } }; }
            @Override public void configure(Config config) { }
            @Override public Frame update() { return frame; }
        };
        // Installs the session as soon as the AR fragment's view exists; the cast assumes every
        // fragment whose view is created here is WritingArFragment, and false limits the callback
        // to this manager's own fragments.
        rec.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                ((WritingArFragment) f).getArSceneView().setupSession(session);
            }
        }, false);

        // The toggle puts WritingArFragment into camera_preview, where the next lines look it up.
        rec.findViewById(R.id.ar_toggle).performClick();
        ((Spinner) rec.findViewById(R.id.ar_spinner)).setSelection(2); // "Cake", at 0.15
        ArSceneView view = ((WritingArFragment) rec.getSupportFragmentManager().findFragmentById(R.id.camera_preview)).getArSceneView();
        Scene scene = view.getScene();
        // Taps are ignored until the model has loaded.
        await("placed", () -> {
            tap(view);
            // A fresh scene has two children of its own, so a third means a tap after loading
            // placed an anchor; taps before then add nothing, so the loop keeps tapping.
            return scene.getChildren().size() == 3;
        });
        // Once the model has loaded, each further tap adds exactly one anchor node: 3 becomes 4.
        tap(view);
        assertEquals(4, scene.getChildren().size());
        // subList(2, 4) skips the scene's own two children and checks both placed anchors.
        for (Node node : scene.getChildren().subList(2, 4)) {
            assertTrue(node instanceof AnchorNode);
            assertEquals(0.15f, node.getWorldScale().y, 1e-6);
            // Each anchor node's first child carries the renderable loaded from the raw cake
            // resource chosen at index 2.
            assertEquals(R.raw.cake, node.getChildren().get(0).getRenderable().getSourceResourceId());
        }
        View clear = rec.findViewById(R.id.ar_clear);
        click(clear);
        assertEquals(2, scene.getChildren().size()); // the scene's own camera and sun
        // Clear detaches both anchors as well as removing their nodes, and then hides itself as
        // nothing is left to clear.
        assertEquals(2, detached.size());
        assertEquals(View.GONE, clear.getVisibility());
    }

    /**
     * The take previews in the filtered player; the filters cycle round to none; text and a sticker go on it; the
     * audio offset is set; all of it goes into the queued processing. Back closes the sheet, then discards to the recorder.
     */
    @Test
    public void previewDecorateAdjustAndDiscardToTheRecorder() throws Exception {
        saveSession(signUp("fay"));
        // Track id 4 must come back on the recorder's intent after the discard, checked at the
        // end.
        TrackVO track = new TrackVO(4);
        track.songVO = new SongVO();
        track.songVO.name = "Slow Wave";
        RecordingSettings settings = new RecordingSettings(track, 0, 0, null, 0, 0, 0, false);
        settings.mHeadsetUsed = true;
        RecordFilterActivity filter = preview(settings);
        // The movie path is the key the queue is searched by.
        String movie = filter.getIntent().getStringExtra(Constants.FILENAME_STR);
        ViewGroup holder = filter.findViewById(R.id.reviewFilteredVideoView).findViewById(R.id.video_holder);
        // The filtered player is ready once the holder holds exactly one child, a
        // VideoSurfaceView.
        await("preview", () -> holder.getChildCount() == 1 && holder.getChildAt(0) instanceof VideoSurfaceView);

        // One click per shader brings the filter index round to 0, checked on the queued item:
        // with n shaders, n clicks return to none.
        for (int i = 0; i < DorviRaShaderManager.getInstance().numShaders(); i++)
            click(filter.findViewById(R.id.update_filter_button));

        click(filter.findViewById(R.id.add_text_button));
        ((TextView) filter.findViewById(R.id.text_overlay)).setText("hi");
        click(filter.findViewById(R.id.done_button));
        View removeStickers = filter.findViewById(R.id.remove_sticker_button);
        // The remove button stays hidden while no sticker is on the take.
        assertEquals(View.GONE, removeStickers.getVisibility());
        // The sticker kit hands back a chosen sticker (its picker button stays hidden while STICKERS_ENABLED is false).
        filter.onBitmojiSelected(null, new ColorDrawable(Color.RED));
        // click asserts VISIBLE first, so this also proves the chosen sticker showed the button;
        // removing it hides it again.
        click(removeStickers);
        assertEquals(View.GONE, removeStickers.getVisibility());

        click(filter.findViewById(R.id.audio_adjust_button));
        SeekBar adjuster = filter.findViewById(R.id.audioAdjuster);
        // Progress 1250 is expected to read as 250ms on the label.
        adjuster.setProgress(1250);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener as a
        // finished drag would.
        shadowOf(adjuster).getOnSeekBarChangeListener().onStopTrackingTouch(adjuster);
        assertEquals("250ms", ((TextView) filter.findViewById(R.id.audioOffsetValue)).getText().toString());

        click(filter.findViewById(R.id.next_button));
        await("queued", () -> queued(movie) != null);
        MurgeUploadManager.UploadInfo item = queued(movie);
        assertEquals(0, item.mSelectedFilter);
        assertEquals(250 - 600, item.audioOffset); // the player's fixed compensation is part of the offset
        // The separate audio file handed in by preview is kept as the item's audio.
        assertEquals(take.getPath(), item.audioFilename);
        // Text and sticker are rendered into an overlay file, which must not be empty.
        assertTrue(new File(item.overlayFilename).length() > 0);

        // The first back closes the sheet, which takes the queued item out of the queue.
        filter.onBackPressed();
        await("cancelled", () -> queued(movie) == null);
        filter.onBackPressed();
        // The second back opens the discard dialog; the first child of its button row confirms.
        click(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buttons)).getChildAt(0));
        assertTrue(filter.isFinishing());
        RecordingSettings again = (RecordingSettings) nextActivity(RecordActivity.class).getSerializableExtra(Constants.RECORDING_SETTINGS);
        assertEquals(4L, again.getTrackId());
    }

    /**
     * A take taken back while its upload runs: the take queued after it waits until that upload has answered, so one
     * take is worked on at a time, and then goes on.
     */
    @Test
    public void aTakeWaitsForTheUploadOfOneTakenBack() throws Exception {
        saveSession(signUp("una"));
        RecordFilterActivity first = preview(new RecordingSettings(null, 0, 0, null, 0, 0, 0, false));
        String movie = first.getIntent().getStringExtra(Constants.FILENAME_STR);
        click(first.findViewById(R.id.next_button));
        // IDLE_UPLOADING means encoding has finished and the take waits for the post.
        await("processed", () -> queued(movie).state == MurgeUploadManager.UploadInfo.State.IDLE_UPLOADING);
        String other;
        // While this block holds the state's monitor the upload stays UPLOADING, so the second
        // take is queued behind a running upload.
        synchronized (server.state) { // the server holds the upload's requests unanswered
            click(first.findViewById(R.id.finish_button));
            android.app.Dialog topic = ShadowDialog.getLatestDialog();
            ((TextView) topic.findViewById(R.id.topic_field)).setText("Sea");
            click(topic.findViewById(R.id.ok_button));
            assertEquals(MurgeUploadManager.UploadInfo.State.UPLOADING, queued(movie).state);
            RecordFilterActivity second = preview(new RecordingSettings(null, 0, 0, null, 0, 0, 0, false));
            other = second.getIntent().getStringExtra(Constants.FILENAME_STR);
            click(second.findViewById(R.id.next_button));
            await("queued", () -> queued(other) != null);
            first.onBackPressed(); // closes the sheet, which takes the first take back
            await("taken back", () -> queued(movie) == null);
            // The second take has not started filtering although the first was taken back, because
            // that upload has not been answered yet.
            assertEquals(MurgeUploadManager.UploadInfo.State.IDLE_FILTERING, queued(other).state);
        }
        // Leaving the block lets the server answer, and only then does the second take get
        // processed.
        await("second processed", () -> queued(other).state == MurgeUploadManager.UploadInfo.State.IDLE_UPLOADING);
    }

    /**
     * Seeds data by calling the local test server directly, bypassing the app; a body, if given,
     * is written as the request's output, and any status but 200 fails the test.
     */
    static void request(String method, String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Types into the caption and taps the first suggestion, which must be the expected one. */
    void pick(MultiAutoCompleteTextView caption, String typed, String expected) {
        // Moving the caret to the end makes the appended text a new token for the tokenizer.
        caption.setSelection(caption.length());
        caption.getText().append(typed);
        // Filtering runs on its own thread, so the test waits until the adapter's first item is
        // the expected suggestion.
        await("suggestions for " + typed, () -> caption.getAdapter().getCount() > 0 && expected.equals(caption.getAdapter().getItem(0)));
        // Robolectric leaves the window without focus and its visibility at GONE, so the widget does not open its list by itself.
        caption.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Picking item 0 replaces the typed token with the suggestion plus a trailing space, as
        // the caption check below shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // An always-true wait just lets the looper run the pick's follow-up work.
        await("picked", () -> true);
    }

    /** #hashtag and @mention autocomplete in the caption, a place of the shipped list found in LocationSearchActivity; the post carries both. */
    @Test
    public void captionSuggestionsAndAPlaceGoWithThePost() throws Exception {
        UserVO bella = signUp("bella");
        // Another user's recording captioned #beach is created straight on the server, so typing
        // #be has a hashtag to suggest.
        request("PUT", "s3/murge-local/sea.mp4", Files.readAllBytes(take.toPath()));
        request("POST", "api/recordings?recording[s3_key]=sea&recording[murge_id]=0&recording[caption]=%23beach&recording[topic]=Sea"
                + "&recording[duration]=1&user_token=" + bella.token, null);
        UserVO leo = signUp("leo");
        // Eleven followers, whom the app fetches in two pages.
        for (int i = 0; i < 11; i++)
            call("POST", "api/users/" + leo.id + "/followers?user_token=" + signUp("fan" + i).token, null);
        // The saved session's follower count matches the eleven made on the server.
        leo.followersCount = 11;
        saveSession(leo);
        RecordFilterActivity filter = preview(new RecordingSettings(null, 0, 0, null, 0, 0, 0, false));
        click(filter.findViewById(R.id.next_button));

        MultiAutoCompleteTextView caption = filter.findViewById(R.id.captionText);
        caption.requestFocus();
        // A lone "@" offers every follower.
        caption.append("@");
        // Eleven entries prove both pages of followers were fetched and merged.
        await("all eleven followers", () -> caption.getAdapter().getCount() == 11);
        caption.setText("");
        pick(caption, "#be", "#beach");
        pick(caption, "@bel", "@bella");
        // Each pick adds its suggestion and a space, giving the two tokens in order.
        assertEquals("#beach @bella ", caption.getText().toString());

        click(filter.findViewById(R.id.general_location_button));
        Intent search = nextActivity(LocationSearchActivity.class);
        LocationSearchActivity places = start(LocationSearchActivity.class, search);
        ((EditText) places.findViewById(R.id.search_edit)).setText("pier");
        RecyclerView list = places.findViewById(R.id.search_list);
        // "pier" matches two places in the shipped list.
        await("the two piers", () -> list.getChildCount() == 2);
        click(list.getChildAt(0));
        assertTrue(places.isFinishing());
        // The result is passed back by hand, since the two activities were built separately and
        // nothing delivers it on its own.
        shadowOf(filter).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("Brighton Palace Pier", ((TextView) filter.findViewById(R.id.place_label)).getText().toString());

        click(filter.findViewById(R.id.finish_button));
        android.app.Dialog topic = ShadowDialog.getLatestDialog();
        ((TextView) topic.findViewById(R.id.topic_field)).setText("Pier");
        click(topic.findViewById(R.id.ok_button));
        // A one-element array lets the lambda hand the found recording out.
        State.Recording[] posted = new State.Recording[1];
        await("posted", () -> {
            // Reads the server state under the same monitor the server holds while it answers.
            synchronized (server.state) {
                return (posted[0] = server.state.recordings.values().stream().filter(r -> r.user == leo.id).findFirst().orElse(null)) != null;
            }
        });
        assertEquals("#beach @bella ", posted[0].caption);
        // The post links to its place by id; the place row holds the name, id and coordinates
        // checked below.
        State.Location place = server.state.locations.get(posted[0].location);
        assertNotNull(place);
        assertEquals("Brighton Palace Pier", place.name);
        assertEquals("brighton-palace-pier", place.googleId);
        assertEquals(50.8166, place.latitude, 1e-6);
    }
}
