package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorvira.mark2ui.MyApplication;
import com.dorvira.murge.ui.record.RecordFilterActivity;
import com.dorvira.murge.ui.record.RecordingSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The recorder's tests: a small real take, and the app's own services, which the system binds and starts. */
public abstract class ServicesTest extends AppTest {

    /** A small real take (2 s, with sound), made once with ffmpeg. */
    static File take;

    Application app;
    final Map<Class<?>, Service> services = new HashMap<>();

    /** The app AppTest started once the stand-in server was up (a field initializer would start it before, against no server). */
    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Makes the take, and creates the services and binds them as the system would. */
    void bindServices(Class<?>... types) throws Exception {
        if (take == null) {
            take = File.createTempFile("take", ".mp4");
            take.deleteOnExit();
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=240x320:rate=15:duration=2", "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", take.getPath());
        }
        for (Class<?> c : types) {
            Service s = Robolectric.buildService(c.asSubclass(Service.class)).create().get();
            services.put(c, s);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), s.onBind(new Intent(app, c)));
        }
    }

    /** The take as the recorder hands it on (the video, its audio, if apart, and a thumbnail), on the preview screen. */
    RecordFilterActivity preview(File movie, String audio, RecordingSettings settings) throws Exception {
        Files.copy(take.toPath(), movie.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ffmpeg("-i", movie.getPath(), "-frames:v", "1", movie.getPath().replace(".mp4", ".jpg"));
        MyApplication.showPostRecordActivity(movie.getPath(), audio, movie.getPath().replace(".mp4", ".jpg"), settings);
        return start(RecordFilterActivity.class, nextActivity(RecordFilterActivity.class));
    }

    static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-loglevel";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** Waits as AppTest does, while the system runs the services the app starts and the clock moves on. */
    void await(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null)
                if (i.getComponent() != null && services.containsKey(classOf(i)))
                    services.get(classOf(i)).onStartCommand(i, 0, 1);
            return condition.getAsBoolean();
        });
    }

    static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    Intent nextActivity(Class<?> type) {
        Intent[] found = new Intent[1];
        await(type.getSimpleName(), () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    void click(View v) {
        assertEquals(View.VISIBLE, v.getVisibility());
        assertTrue(v.performClick());
        await("click", () -> true);
    }
}
