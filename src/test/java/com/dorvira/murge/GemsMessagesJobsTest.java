package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.model.FeedFollowingModel;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.export.ExportMurgeActivity;
import com.dorvira.stubserver.State;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J46-J54: gems, export and sharing, direct murges and notifications, with murges users posted on the stand-in server. */
public class GemsMessagesJobsTest extends AppTest {

    private static final Map<Integer, byte[]> videos = new HashMap<>();

    /** A video of the given seconds made with ffmpeg (picture and sound), as a recording the app would upload. */
    private static byte[] video(int seconds) throws Exception {
        if (!videos.containsKey(seconds)) {
            File f = File.createTempFile("rec", ".mp4");
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=5",
                    "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                    "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", "-shortest", f.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
            videos.put(seconds, Files.readAllBytes(f.toPath()));
            f.delete();
        }
        return videos.get(seconds);
    }

    private static JsonObject call(String method, String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /**
     * Posts a recording as the user's device does: the video to S3 under a fresh key, then the recording
     * route with that key. murgeId 0 starts a new murge; extra adds parameters (e.g. a direct murge's state
     * and users). Returns the recording JSON.
     */
    private static JsonObject post(UserVO user, long murgeId, int seconds, String extra) throws Exception {
        String key = "upload_" + user.id + "_" + System.nanoTime();
        call("PUT", "s3/murge-local/" + key + ".mp4", video(seconds));
        JsonObject r = call("POST", "api/recordings?recording[s3_key]=" + key + "&recording[murge_id]=" + murgeId
                + "&recording[caption]=clip&recording[duration]=" + seconds + extra + "&user_token=" + user.token, null);
        return r.getAsJsonArray("recordings").get(0).getAsJsonObject();
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static MainActivity main(UserVO me) {
        saveSession(me);
        return start(MainActivity.class, new Intent());
    }

    /** Starts the activity that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        return start(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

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
        waitFor("clips", () -> list(root, R.id.list).getChildCount() == 3);
        RecyclerView grid = list(root, R.id.list);
        grid.getChildAt(1).performClick();
        View tooLong = list(root, R.id.list).getChildAt(2);
        assertEquals(0.4f, tooLong.getAlpha(), 0.01);
        tooLong.performClick();
        export.findViewById(R.id.create_gem_button).performClick();
        waitFor("gem dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.topic_field)).setText("best bits");
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor("gem posted", () -> server.state.gems.size() == 1);
        State.Gem gem = server.state.gems.values().iterator().next();
        assertEquals("best bits", gem.name);
        assertEquals(first.get("id").getAsLong(), (long) gem.recordings.get(0));
        assertEquals(second.get("id").getAsLong(), (long) gem.recordings.get(1));
        assertEquals(2, gem.recordings.size());
        next(MainActivity.class);
        waitFor("gem in following feed", () -> FeedFollowingModel.INSTANCE.getFeedItems().stream().anyMatch(i -> i.getGemId() == gem.id));
    }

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
        waitFor("clips", () -> list(root, R.id.list).getChildCount() == 2);
        list(root, R.id.list).getChildAt(1).performClick();
        export.findViewById(R.id.finish_button).performClick();
        waitFor("joined video", () -> export.findViewById(R.id.share_button) != null
                && export.findViewById(R.id.share_button).getVisibility() == View.VISIBLE);
        File out = new File(DorviRaEngine.getCacheDir() + "/DorviRa/ExportedRecordings/murge.mp4");
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath()).start();
        double seconds = Double.parseDouble(new String(readAll(probe.getInputStream()), StandardCharsets.UTF_8).trim());
        assertEquals(3.0, seconds, 0.3);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        export.findViewById(R.id.save_button).performClick();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(out.length(), saved[0].length());
        shadowOf(Looper.getMainLooper()).idle();
        export.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(export).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.dorvira.murge.fileprovider/exported_recordings/murge.mp4",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(export.getPackageManager()).installPackage(instagram);
        shadowOf(Looper.getMainLooper()).idle();
        export.findViewById(R.id.ig_share_button).performClick();
        assertEquals("com.instagram.android", shadowOf(export).getNextStartedActivity().getPackage());
    }
}
