/*
 * Robolectric tests that drive recording, filtering, posting and the uploads queue against a local
 * stub server, with shadows that make the media calls work on a real video file. TakeRecorder
 * copies the shared take into each stopped segment's output file, and ProbingRetriever answers
 * metadata queries from ffprobe, so concatenation, encoding and duration checks run on real video.
 * The @Before method sets up two cameras, a player that reports 30 s for any source, the bound
 * services, and a catalogue whose track 3 points at a freshly stored encrypted beat. @After clears
 * the catalogue so that the next test waits for its own load. Each test signs up a user, drives
 * screens through clicks and awaited conditions, and then asserts on started intents, views,
 * MurgeUploadManager's items and the server's state.
 */
package com.dorvira.murge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.ARManager;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.vo.MurgeVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.ConcatVideoService;
import com.dorvira.model.io.DownloadService;
import com.dorvira.model.io.EncodeVideoService;
import com.dorvira.model.upload.UploadRecordingService;
import com.dorvira.murge.model.BeatsModel;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.messages.MessagesActivity;
import com.dorvira.murge.ui.profile.UserDetailsActivity;
import com.dorvira.murge.ui.record.RecordActivity;
import com.dorvira.murge.ui.record.RecordFilterActivity;
import com.dorvira.murge.ui.record.RecordingSettings;
import com.dorvira.murge.ui.upload.UploadsActivity;
import com.dorvira.murge.upload.MurgeUploadManager;
import com.dorvira.stubserver.State;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Creating and posting murges, from the recorder (RecordActivity) to the upload. */
@Config(shadows = {RecordJobsTest.TakeRecorder.class, RecordJobsTest.ProbingRetriever.class})
public class RecordJobsTest extends ServicesTest {

    /** The device: MediaRecorder's shadow writes no video, so each stopped segment gets the real take. */
    @Implements(MediaRecorder.class)
    public static class TakeRecorder extends ShadowMediaRecorder {
        /**
         * Runs the shadow's own stop first, then puts the take where the app will look for this
         * segment, so each segment of a session becomes a full copy of the take.
         */
        @Implementation
        protected void stop() {
            super.stop();
            try {
                // getOutputPath is the file the app gave the recorder; REPLACE_EXISTING lets a
                // later segment reuse a path, and any copy failure becomes an AssertionError so
                // the test fails at this stop and not later at concatenation.
                Files.copy(take.toPath(), new File(getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device's metadata of a real file, read with ffprobe. */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * The ffprobe query asks only for the first video stream's size, its rotate tag and the
         * container's duration, which are the four keys filled in below.
         */
        @Implementation
        protected void setDataSource(String path) {
            try {
                Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                        "stream=width,height:stream_tags=rotate:format=duration", "-of", "default=nw=1", path).start();
                Map<String, String> m = new HashMap<>();
                // With default=nw=1 each line reads like "width=640" or "TAG:rotate=90"; the key
                // is taken after the first colon (indexOf gives -1 when there is none, so +1
                // starts at 0), giving "width" and "rotate" with values "640" and "90".
                for (String line : new String(p.getInputStream().readAllBytes()).split("\n"))
                    if (line.contains("=")) m.put(line.substring(line.indexOf(':') + 1, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                // The exit code is checked only after stdout has been read to its end, so ffprobe
                // cannot block on a full pipe while this thread waits for it; a failed probe is
                // reported as an IllegalArgumentException.
                if (p.waitFor() != 0) throw new IllegalArgumentException("not a video: " + path);
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, m.get("width"));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, m.get("height"));
                // Files with no rotate tag report 0 degrees instead of a null entry.
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, m.getOrDefault("rotate", "0"));
                // ffprobe gives seconds as a decimal, the retriever key wants whole milliseconds:
                // "2.016000" becomes Math.round(2016.0), stored as "2016".
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(Double.parseDouble(m.get("duration")) * 1000)));
            } catch (IOException | InterruptedException e) {
                throw new IllegalArgumentException(e);
            }
            // Registers the path as the shadow's current source, so extractMetadata answers from
            // the entries just added for that same path.
            super.setDataSource(path);
        }
    }

    // Camera id 0 faces back and id 1 faces front; both ids get the same 480p camcorder profile,
    // so either camera can record.
    @Before
    public void device() throws Exception {
        // Two cameras and their camcorder profile, and media files that play for 30 s.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++)
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                    30, 2, 3, 2, 1000000, 30, 640, 480, 3, 64000, 1, 44100));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        bindServices(ConcatVideoService.class, EncodeVideoService.class, DownloadService.class, UploadRecordingService.class);
        // The app loads the catalogue at its start, and its answers arrive on background threads:
        // that load ends before the catalogue changes, and the next one before the test goes on.
        await("the catalogue of the app's start", RecordJobsTest::catalogueLoaded);
        // The beat host keeps Drum Rush (track 3) encrypted, as the real host keeps its beats.
        storeEncryptedBeat();
        // A second catalogue load, started after track 3 was pointed at this test's new .enc file.
        BeatsModel.init();
        // Pack 2's first song must carry this test's URL: since the file name is new in each test,
        // an answer left over from the first load cannot satisfy this check.
        await("the catalogue", () -> catalogueLoaded()
                && drum.encryptedM4aUrl.equals(BeatsModel.packSongs.get(2L).get(0).trackVO.encryptedM4aUrl));
    }

    /** Robolectric keeps the app's statics between tests: the next test's app starts with no catalogue, as a new process does. */
    @After
    public void freshCatalogue() {
        // Emptying the map makes catalogueLoaded false until the next test's own start has filled
        // all three packs.
        BeatsModel.packSongs.clear();
    }

    /** Each of the three packs has its songs: every request of a catalogue load has been answered. */
    static boolean catalogueLoaded() {
        // pack is a long, so it boxes to Long, the key type the other lookups use (1L, 2L); an int
        // counter would box to Integer and find nothing.
        for (long pack = 1; pack <= 3; pack++) {
            List<?> songs = BeatsModel.packSongs.get(pack);
            // A pack whose request has not been answered yet is either absent or empty, and either
            // case means the load is still running.
            if (songs == null || songs.isEmpty()) return false;
        }
        return true;
    }

    // Reads the container duration in seconds with no header or key, e.g. "6.016000" parses to
    // 6.016; ffprobe's exit code is ignored, and output that is not a number throws
    // NumberFormatException and fails the calling test.
    static double duration(String file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return Double.parseDouble(out);
    }

    /** New murge tab, pick a beat, record and stop twice, switch camera, flash, finish. */
    @Test
    public void recordTwoSegmentsOverABeatAndFinish() throws Exception {
        saveSession(signUp("rita"));
        MainActivity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.navigation_view)).setSelectedItemId(R.id.nav_new_murge);
        Intent intent = nextActivity(RecordActivity.class);

        // Permissions are granted before the activity starts, so its camera and audio setup at
        // start-up finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_SETTINGS);
        RecordActivity rec = start(RecordActivity.class, intent);
        View record = rec.findViewById(R.id.button_record), stop = rec.findViewById(R.id.button_stop);
        await("no beat is ready", record::isEnabled);

        click(rec.findViewById(R.id.add_beat));
        RecyclerView beats = rec.findViewById(R.id.view_pager).findViewById(R.id.beats_list);
        await("beat rows", () -> beats.getChildCount() > 0);
        // The device's player cannot open this preview: its row stops waiting for it.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(
                BeatsModel.packSongs.get(1L).get(0).previewUrl), new IOException("unreachable"));
        click(beats.getChildAt(0).findViewById(R.id.play_button));
        // The hidden loading animation shows the row stopped waiting after the failed preview, and
        // the row can still be chosen.
        await("preview given up", () -> beats.getChildAt(0).findViewById(R.id.loading_animation).getVisibility() == View.GONE);
        click(beats.getChildAt(0));
        // Choosing the first row of pack 1 puts its title in the recorder's header.
        assertEquals("Slow Wave", ((TextView) rec.findViewById(R.id.title)).getText().toString());
        await("beat downloaded", record::isEnabled);
        File beat = new File(BeatsModel.packSongs.get(1L).get(0).trackVO.getLocalBackingTrackUrl());
        // 44 + 2 * 16000 = 32044 bytes: the downloaded backing file has to arrive at exactly this
        // size.
        assertEquals(44 + 2 * 16000, beat.length());

        // The front camera has no torch: the screen flash stands in, and the switch to the back camera ends it.
        View screenFlash = rec.findViewById(R.id.front_facing_flash_view);
        // The recorder opens on the front camera here, so turning the flash on shows the screen
        // flash view.
        click(rec.findViewById(R.id.flashswitch));
        assertEquals(View.VISIBLE, screenFlash.getVisibility());
        // Segment 0 is recorded on the front camera; in segment 1 the camera is switched while
        // recording, which ends it and starts another one, so two stops leave three segments.
        for (int segment = 0; segment < 2; segment++) {
            click(record);
            await("recording", () -> stop.getVisibility() == View.VISIBLE);
            if (segment == 1) {
                click(rec.findViewById(R.id.cameraswitch));
                // The stop button showing again means recording went on with the back camera after
                // the switch.
                await("switched", () -> stop.getVisibility() == View.VISIBLE);
                assertEquals(View.GONE, screenFlash.getVisibility());
            }
            click(stop);
            await("paused", () -> record.getVisibility() == View.VISIBLE);
        }
        click(rec.findViewById(R.id.button_finish));
        Intent filter = nextActivity(RecordFilterActivity.class);
        // The filter screen receives the joined movie's path in the intent, which is then measured
        // with ffprobe.
        String movie = filter.getStringExtra(Constants.FILENAME_STR);
        // Three segments (the switch splits the second) of 2 s each, joined by ffmpeg.
        assertEquals(6.0, duration(movie), 0.5);
        // The filter screen receives the downloaded beat's own file as its audio, not a copy.
        assertEquals(beat.getPath(), filter.getStringExtra(Constants.AUDIO_FILENAME_STR));
        assertTrue(new File(filter.getStringExtra(Constants.THUMB_FILENAME)).length() > 0);
        RecordingSettings settings = (RecordingSettings) filter.getSerializableExtra(Constants.RECORDING_SETTINGS);
        // The settings passed on carry the id of the chosen beat.
        assertEquals(1L, settings.getTrackId());
        assertTrue(rec.isFinishing());
    }

    /** Text on the take, a caption, a new topic; filtered, encoded, uploaded to the S3 stand-in, posted; lands on Following. */
    @Test
    public void postingANewMurgeUploadsTheEncodedTake() throws Exception {
        saveSession(signUp("pia"));
        start(MainActivity.class, new Intent());
        // The fourth RecordingSettings argument is the murge type: null here, as for world murges,
        // and "direct" in the DM test.
        RecordFilterActivity filter = preview(new File(app.getCacheDir(), "movie.mp4"), null, new RecordingSettings(null, 0, 0, null, 0, 0, 0, false));

        // Adds a text overlay on the take before moving on to the caption page.
        click(filter.findViewById(R.id.add_text_button));
        ((TextView) filter.findViewById(R.id.text_overlay)).setText("hello");
        click(filter.findViewById(R.id.done_button));
        click(filter.findViewById(R.id.next_button));
        ((TextView) filter.findViewById(R.id.captionText)).setText("at the #beach");
        click(filter.findViewById(R.id.finish_button));
        Dialog topic = ShadowDialog.getLatestDialog();
        ((TextView) topic.findViewById(R.id.topic_field)).setText("Summer");
        click(topic.findViewById(R.id.ok_button));
        // After the topic is confirmed, MainActivity is started again to open on the Following
        // feed.
        assertEquals(MainActivity.LANDING_PAGE_FOLLOWING_FEED, nextActivity(MainActivity.class).getStringExtra(MainActivity.LANDING_PAGE_EXTRA));

        // A one-element array lets the lambda hand back the recording it found.
        State.Recording[] posted = new State.Recording[1];
        await("posted", () -> {
            // The stub server's threads write server.state, so it is read under the same lock that
            // storeEncryptedBeat takes.
            synchronized (server.state) {
                return (posted[0] = server.state.recordings.values().stream().findFirst().orElse(null)) != null;
            }
        });
        assertEquals("at the #beach", posted[0].caption);
        assertEquals("Summer", server.state.murges.get(posted[0].murge).topic);
        // The stored bytes go to a temporary file because ffprobe reads from a path.
        File stored = File.createTempFile("stored", ".mp4");
        stored.deleteOnExit();
        Files.write(stored.toPath(), server.state.objects.get(posted[0].videoKey));
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", stored.getPath()).start();
        // ffprobe prints width,height for the first video stream; 360 by 640 is the size the
        // encoder produced for the uploaded file.
        assertEquals("360,640", new String(p.getInputStream().readAllBytes()).trim());
        assertNotNull(server.state.objects.get(posted[0].thumbKey));
    }

    /** A reply fetches the murge's beat (GET api/tracks/{id}); the blank beat records with none. */
    @Test
    public void replyFetchesTheBeatAndTheBlankBeatRecordsWithNone() throws Exception {
        saveSession(signUp("ray"));
        start(MainActivity.class, new Intent());
        // The parent recording (id 7) belongs to murge 5, whose beat is track 3.
        RecordingVO parent = new RecordingVO();
        parent.id = 7;
        parent.murgeVO = new MurgeVO();
        parent.murgeVO.id = 5;
        parent.murgeVO.beat = 3;
        parent.murgeVO.access = "world";
        MyApplication.recordTrackFromRecording(parent);
        RecordingSettings settings = (RecordingSettings) nextActivity(RecordActivity.class).getSerializableExtra(Constants.RECORDING_SETTINGS);
        // The recorder's track comes from the murge's beat (3), and its parent from the
        // recording's id (7), not the murge's (5).
        assertEquals(3L, settings.getTrackId());
        assertEquals(7L, settings.parentId);
        // The blank track id is passed through to the settings as it is, with the parent kept.
        parent.murgeVO.beat = MyApplication.BLANK_TRACK_ID;
        MyApplication.recordTrackFromRecording(parent);
        settings = (RecordingSettings) nextActivity(RecordActivity.class).getSerializableExtra(Constants.RECORDING_SETTINGS);
        assertEquals(MyApplication.BLANK_TRACK_ID, settings.getTrackId());
        assertEquals(7L, settings.parentId);
    }

    /** A DM sent with no recipient chosen is refused (nothing posted, the screen stays); closing the sheet cancels its processing. */
    @Test
    public void dmWithNoRecipientIsRefused() throws Exception {
        saveSession(signUp("dan"));
        start(MainActivity.class, new Intent());
        RecordFilterActivity filter = preview(new File(app.getCacheDir(), "dm.mp4"), null, new RecordingSettings(null, 0, 0, "direct", 0, 0, 0, false));
        click(filter.findViewById(R.id.next_button));
        click(filter.findViewById(R.id.finish_button));
        // The finish tap with no recipient chosen starts no activity and leaves the filter screen
        // open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(filter.isFinishing());
        // Every queued item is checked: none is marked finished, so none can be sent.
        for (int i = 0; i < MurgeUploadManager.getItemsCount(); i++)
            assertFalse(MurgeUploadManager.getItemAt(i).editingFinished);
        // Back closes the sheet, which cancels the queued processing.
        filter.onBackPressed();
        // The queue has no items once the cancel has gone through.
        await("cancelled", () -> MurgeUploadManager.getItemsCount() == 0);
    }
    /** Failed uploads (no connection) show in the indicator and UploadsActivity; retry posts one, remove drops the other (not another account's). */
    @Test
    public void uploadsScreenRetriesAndRemovesFailedUploads() throws Exception {
        saveSession(signUp("uma"));
        // Another account's failed upload, still in the queue from before uma logged in.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Uploads", "[{\"recordingFilename\":\"vic.mp4\","
                + "\"type\":\"world\",\"editingFinished\":true,\"state\":\"UPLOAD_ERROR\",\"userToken\":\"vic-token\"}]").commit();
        MurgeUploadManager.getInstance().loadState();
        MainActivity main = start(MainActivity.class, new Intent());
        // The current network is kept so it can be restored once each upload has failed.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        for (String name : new String[] {"Rain", "Snow"}) {
            RecordFilterActivity filter = preview(new File(app.getCacheDir(), name + ".mp4"), null, new RecordingSettings(null, 0, 0, null, 0, 0, 0, false));
            click(filter.findViewById(R.id.next_button));
            click(filter.findViewById(R.id.finish_button));
            Dialog topic = ShadowDialog.getLatestDialog();
            ((TextView) topic.findViewById(R.id.topic_field)).setText(name);
            // With no active network at the moment of OK, the upload cannot go out and ends
            // retryable.
            shadowOf(cm).setActiveNetworkInfo(null);
            click(topic.findViewById(R.id.ok_button));
            // A count of 1 expects only this account's failed item to be counted, with the other
            // account's stored entry left out.
            await("failed", () -> MurgeUploadManager.getItemsCount() == 1 && MurgeUploadManager.getItemAt(0).canRetry());
            shadowOf(cm).setActiveNetworkInfo(online);

            click(main.findViewById(R.id.uploads_indicator));
            // The indicator's click starts UploadsActivity, which is then launched with that
            // intent.
            UploadsActivity uploads = start(UploadsActivity.class, nextActivity(UploadsActivity.class));
            RecyclerView list = uploads.findViewById(R.id.list);
            await("row", () -> list.getChildCount() == 1);
            // The first failed upload, Rain, is retried and posted; the second, Snow, is removed.
            if (name.equals("Rain")) {
                click(list.getChildAt(0).findViewById(R.id.retry_button));
                await("posted", () -> server.state.recordings.size() == 1);
            } else {
                click(list.getChildAt(0).findViewById(R.id.remove_button));
                // Removal asks for confirmation: the first button of the dialog's button row is
                // tapped.
                click(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buttons)).getChildAt(0));
            }
            await("gone", () -> MurgeUploadManager.getItemsCount() == 0);
            // Once the only row has gone, the empty-list text is shown.
            assertEquals(View.VISIBLE, uploads.findViewById(R.id.no_uploads_text).getVisibility());
        }
        // Only Rain reached the server; Snow was removed and the other account's entry was never
        // sent.
        assertEquals(1, server.state.recordings.size());
    }
    /** Save the take to Movies: asks for storage first, then encodes with ffmpeg, copies, scans, and opens it. */
    @Test
    public void saveLocalEncodesTheTakeIntoMovies() throws Exception {
        // As on a device, the public Movies folder lies in the external storage (Robolectric splits them).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        saveSession(signUp("sam"));
        start(MainActivity.class, new Intent());
        // Where the recorder leaves its take.
        File dir = new File(DorviRaEngine.getCacheDir() + DorviRaEngine.LOCAL_DIR_TEMP_RECORDINGS);
        // The temp recordings folder may not exist yet in a fresh test, and the take is placed
        // there.
        dir.mkdirs();
        RecordFilterActivity filter = preview(new File(dir, "keep.mp4"), null, new RecordingSettings(null, 0, 0, null, 0, 0, 0, false));
        // The latest dialog is kept so it can be shown that the first save tap opens none.
        Dialog before = ShadowDialog.getLatestDialog();
        click(filter.findViewById(R.id.save_button));
        // With storage not granted, the first tap only requests WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(filter).getLastRequestedPermission().requestedPermissions[0]);
        // No dialog has been opened since, so nothing was saved or started.
        assertEquals(before, ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(filter.findViewById(R.id.save_button));
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buttons);
        // The dialog's second button becomes visible once encoding and copying have finished.
        await("saved", () -> buttons.getChildAt(1).getVisibility() == View.VISIBLE);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        // Exactly one file in Movies: the take was saved once, under a name of its own.
        assertEquals(1, saved.length);
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", saved[0].getPath()).start();
        assertEquals("360,640", new String(p.getInputStream().readAllBytes()).trim());
        // The media scanner broadcast carries the saved file's own Uri.
        assertEquals(Uri.fromFile(saved[0]), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get().getData());
        // The second button opens the saved video with an ACTION_VIEW intent of type video/mp4.
        click(buttons.getChildAt(1));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
    }
    /**
     * The start's ARCore check finds Robolectric's GL ES below 3.0, so the recorder hides AR. Where ARCore is
     * installed the toggle puts the AR scene in place of the camera; here ARCore's native library is absent, so the
     * scene gets no session and the recorder falls back to the camera.
     */
    @Test
    public void arWithoutAnArCoreSessionFallsBackToTheCamera() throws Exception {
        // The AR state is decided by the check at the app's start, before any screen opens.
        assertEquals(ARManager.ARStatus.UNSUPPORTED, ARManager.INSTANCE.getAR_STATE());
        saveSession(signUp("ara"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, RecordActivity.class).putExtra(Constants.RECORDING_SETTINGS,
                new RecordingSettings(null, 0, 0, null, 0, 0, 0, false));
        // With AR unsupported, the recorder hides the AR toggle.
        assertEquals(View.GONE, start(RecordActivity.class, intent).findViewById(R.id.ar_toggle).getVisibility());

        // Forcing the installed state makes a new recorder show the toggle, even though the device
        // still lacks ARCore.
        ARManager.INSTANCE.setAR_STATE(ARManager.ARStatus.SUPPORTED_INSTALLED);
        RecordActivity rec = start(RecordActivity.class, intent);
        ToggleButton toggle = rec.findViewById(R.id.ar_toggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // performClick triggers the toggle's listener directly, turning AR on.
        toggle.performClick();
        // The toggle being unchecked again is the sign that the recorder gave up on AR.
        await("fell back", () -> !toggle.isChecked());
        // After the fallback, no fragment is left in the camera preview container, the spinner is
        // hidden and recording is enabled.
        assertNull(rec.getSupportFragmentManager().findFragmentById(R.id.camera_preview));
        assertEquals(View.GONE, rec.findViewById(R.id.ar_spinner).getVisibility());
        assertTrue(rec.findViewById(R.id.button_record).isEnabled());
    }

    /** The take as an .enc beat file: OpenSSL's "Salted__" format, encrypted with the cipher and password DownloadService decrypts with. */
    static byte[] encryptedTake;

    // The first call builds the .enc bytes: an 8-byte random salt, a key derived by Bouncy
    // Castle's OpenSSL-style PBE factory from the password, salt and 100 iterations, and an output
    // of "Salted__", the salt, then the AES/CBC ciphertext of the take.
    void storeEncryptedBeat() throws Exception {
        // The bytes are built only once per run, because the static field outlives each test; only
        // the file name changes from test to test.
        if (encryptedTake == null) {
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWITHMD5AND256BITAES-CBC-OPENSSL", "BC")
                    .generateSecret(new PBEKeySpec("PLACEHOLDER_PASSWORD".toCharArray(), salt, 100)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write("Salted__".getBytes());
            out.write(salt);
            out.write(cipher.doFinal(Files.readAllBytes(take.toPath())));
            encryptedTake = out.toByteArray();
        }
        // A name of its own in each test tells this test's catalogue from the last one's.
        String name = "drum" + System.nanoTime() + ".mp4.enc";
        drum = new TrackVO(3);
        drum.encryptedM4aUrl = "http://127.0.0.1:18080/s3/beats/" + name;
        // Both the object and track 3's URL are changed under server.state's lock, so a catalogue
        // answer sees neither or both.
        synchronized (server.state) {
            server.state.objects.put(name, encryptedTake);
            server.state.tracks.get(3L).encryptedM4aUrl = drum.encryptedM4aUrl;
        }
    }

    // Set by storeEncryptedBeat before each test; read by device()'s await and by the mood test's
    // comparison of the decrypted file.
    TrackVO drum;

    /** Pick the Hype mood's page, preview its first beat, choose it: DownloadService fetches its .enc file and decrypts it. */
    @Test
    public void aBeatChosenByMoodIsPreviewedThenDecryptedOnDownload() throws Exception {
        saveSession(signUp("mo"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RecordActivity rec = start(RecordActivity.class, new Intent(app, RecordActivity.class).putExtra(Constants.RECORDING_SETTINGS,
                new RecordingSettings(null, 0, 0, null, 0, 0, 0, false)));
        View record = rec.findViewById(R.id.button_record);
        await("no beat is ready", record::isEnabled);
        click(rec.findViewById(R.id.add_beat));
        ViewGroup pager = rec.findViewById(R.id.view_pager);
        View[] hype = new View[1];
        // The pager's pages are found by their title text, since the Hype page's position is not
        // fixed here.
        await("the Hype page", () -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if ("Hype Pack".equals(((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString())) hype[0] = pager.getChildAt(i);
            return hype[0] != null;
        });
        click(hype[0]);
        RecyclerView beats = hype[0].findViewById(R.id.beats_list);
        await("beat rows", () -> beats.getChildCount() > 0);
        // performClick returns true only when the play button has a click listener.
        assertTrue(beats.getChildAt(0).findViewById(R.id.play_button).performClick());
        // The loading animation shows at once, before the player has prepared.
        assertEquals(View.VISIBLE, beats.getChildAt(0).findViewById(R.id.loading_animation).getVisibility());
        // No exception is registered for this preview, so the player prepares and the animation
        // hides.
        await("previewing", () -> beats.getChildAt(0).findViewById(R.id.loading_animation).getVisibility() == View.GONE);

        assertEquals("Drum Rush", ((TextView) beats.getChildAt(0).findViewById(R.id.name)).getText().toString());
        click(beats.getChildAt(0));
        await("beat downloaded", record::isEnabled);
        // The decrypted beat must match the take byte for byte, which shows the encryption and
        // DownloadService's decryption agree.
        assertArrayEquals(Files.readAllBytes(take.toPath()), Files.readAllBytes(new File(drum.getLocalBackingTrackUrl()).toPath()));
    }

    /** NewMurgeDialog finds a murge by its topic: an open one takes the video, another user's closed one refuses it; a new topic can be locked. */
    @Test
    public void aTopicFindsAnOpenMurgeToJoinWhileAClosedOneRefuses() throws Exception {
        // ola is not logged in on the device; ola's two murges are posted straight to the server's
        // API, Jam open and Gig closed.
        UserVO ola = signUp("ola");
        for (String topic : new String[] {"Jam", "Gig"}) {
            synchronized (server.state) {
                server.state.objects.put(topic + ".mp4", Files.readAllBytes(take.toPath()));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/recordings?user_token=" + ola.token
                    + "&recording[s3_key]=" + topic + "&recording[topic]=" + topic + "&recording[closed]=" + (topic.equals("Gig") ? 1 : 0)).openConnection();
            c.setRequestMethod("POST");
            // A 200 response shows each murge was created before ivy searches for it.
            assertEquals(200, c.getResponseCode());
        }
        saveSession(signUp("ivy"));
        start(MainActivity.class, new Intent());
        for (String topic : new String[] {"Jam", "Duo", "Gig"}) {
            RecordFilterActivity filter = preview(new File(app.getCacheDir(), topic + ".mp4"), null, new RecordingSettings(null, 0, 0, null, 0, 0, 0, false));
            click(filter.findViewById(R.id.next_button));
            click(filter.findViewById(R.id.finish_button));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.topic_field)).setText(topic);
            TextView ok = dialog.findViewById(R.id.ok_button);
            // Jam and Gig already exist, so the dialog should offer to add to them; Duo is new.
            boolean found = !topic.equals("Duo");
            // The OK button's text changes once the topic search has answered.
            await("the list", () -> ok.getText().toString().equals(found ? "Add video to '" + topic + "' murge" : "Create new Murge '" + topic + "'"));
            // Only the new murge, Duo, is locked before it is created.
            if (!found) dialog.findViewById(R.id.lock_switch).performClick();
            click(ok);
            // The item either leaves the queue when posted or stays with canRetry true when the
            // server refuses it.
            await("sent", () -> MurgeUploadManager.getItemsCount() == 0 || MurgeUploadManager.getItemAt(0).canRetry());
        }
        synchronized (server.state) {
            // Four recordings: ola's two, plus ivy's Jam and Duo; Jam then holds 2, Gig stays at
            // 1, and Duo is stored as closed.
            assertEquals(4, server.state.recordings.size());
            assertEquals(2, murge("Jam").recordings.size());
            assertEquals(1, murge("Gig").recordings.size());
            assertEquals("true", murge("Duo").closed);
        }
        // The refused Gig post stays queued and can be retried.
        assertTrue(MurgeUploadManager.getItemAt(0).canRetry());
    }

    // Callers hold server.state's lock; get() throws NoSuchElementException when no murge has this
    // topic.
    State.Murge murge(String topic) {
        return server.state.murges.values().stream().filter(m -> topic.equals(m.topic)).findFirst().get();
    }

    /** The DM button, a profile's Direct Murge and the DM empty state start a direct murge; the other empty states a world one. */
    @Test
    public void eachCallerStartsTheRecorderWithItsType() throws Exception {
        UserVO ben = signUp("ben");
        saveSession(signUp("jo"));
        MainActivity main = start(MainActivity.class, new Intent());
        BottomNavigationView nav = main.findViewById(R.id.navigation_view);
        // The empty states of the notifications and profile tabs start a world recording, with a
        // null type.
        for (int tab : new int[] {R.id.nav_notifications, R.id.nav_profile}) {
            nav.setSelectedItemId(tab);
            assertNull(recorderFrom(main).type);
        }
        // showMessages starts MessagesActivity, whose empty state starts a direct recording.
        main.showMessages(0);
        MessagesActivity messages = start(MessagesActivity.class, nextActivity(MessagesActivity.class));
        assertEquals("direct", recorderFrom(messages).type);
        click(messages.findViewById(R.id.dm_button));
        assertEquals("direct", recorder().type);

        // Opens ben's profile, whose Direct Murge button addresses the new recording to ben.
        MyApplication.showUserDetails(ben, null);
        UserDetailsActivity profile = start(UserDetailsActivity.class, nextActivity(UserDetailsActivity.class));
        View direct = profile.findViewById(R.id.direct_murge);
        await("ben's profile", direct::isShown);
        click(direct);
        RecordingSettings settings = recorder();
        assertEquals("direct", settings.type);
        // toUserId is read by reflection because the test cannot reach it directly.
        Field to = RecordingSettings.class.getDeclaredField("toUserId");
        to.setAccessible(true);
        assertEquals(ben.id, to.getLong(settings));
    }

    // Reads the settings from the RecordActivity intent that the last tap started.
    RecordingSettings recorder() {
        return (RecordingSettings) nextActivity(RecordActivity.class).getSerializableExtra(Constants.RECORDING_SETTINGS);
    }

    /** Taps the empty-state button the screen shows, and returns the settings the recorder is started with. */
    RecordingSettings recorderFrom(Activity screen) {
        View[] button = new View[1];
        // The button array lets the lambda keep the view it found; it is tapped only once it is
        // actually shown.
        await("empty state", () -> (button[0] = screen.findViewById(R.id.no_items_button)) != null && button[0].isShown());
        click(button[0]);
        return recorder();
    }
}
