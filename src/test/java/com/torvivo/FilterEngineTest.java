/*
 * Exercises the parts of the filter engine that need neither GL nor real media. The first test
 * checks the shader registry: names and classes by id, fallbacks for an unknown id, and the
 * fragment sources loaded from assets. The second test runs FilterVideoTask three times through
 * run(). With the first registered id the task copies the bytes. With a real filter it fails and
 * leaves no output. With a missing input it fails. run() blocks until the listener reports success
 * or failure.
 */
package com.torvivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorvira.murge.DorviRaShaderManager;
import com.dorvira.murge.FilterVideoTask;
import com.torvivo.shaders.DefaultShader;
import com.torvivo.shaders.DorviRaShader1;
import com.torvivo.shaders.DorviRaShader8;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What of the filter engine runs without GL: the shader registry, the shader sources from the
 * assets, and FilterVideoTask copying for "No Filter" while a real filter goes to the codec path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterEngineTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the fixed file
     * names never clash between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void registersTheAppFiltersWithTheirSources() {
        DorviRaShaderManager manager = DorviRaShaderManager.getInstance();
        // Each test calls init itself, so neither test depends on the other having run first.
        manager.init(RuntimeEnvironment.getApplication());

        // At least eight entries are required, because positions 0 to 7 are checked below.
        assertTrue(manager.numShaders() >= 8);
        assertEquals(Integer.valueOf(0), manager.getShaderIdAt(0));
        assertEquals("No Filter", manager.getShaderName(0));
        assertEquals("Funky", manager.getShaderName(1));
        assertEquals("Toonz", manager.getShaderName(7));
        // An unknown id gives an empty name here and a DefaultShader below, not an exception.
        assertEquals("", manager.getShaderName(12345));
        assertSame(DefaultShader.class, manager.createShader(0).getClass());
        assertSame(DorviRaShader1.class, manager.createShader(1).getClass());
        assertSame(DorviRaShader8.class, manager.createShader(7).getClass());
        assertSame(DefaultShader.class, manager.createShader(12345).getClass());

        for (int i = 0; i < 8; i++) {
            // The loop looks each shader up by the id at position i; the name is used only as the
            // failure message.
            String source = manager.createShader(manager.getShaderIdAt(i)).getFragmentSource();
            // Every fragment source must sample an external OES texture named sTexture, the kind a
            // video decoder fills, and must write gl_FragColor.
            assertTrue(manager.getShaderName(i), source.contains("samplerExternalOES sTexture"));
            assertTrue(manager.getShaderName(i), source.contains("gl_FragColor"));
        }
        // A missing asset gives an empty string rather than an exception.
        assertEquals("", ShaderManagerBase.loadFromAssets("NoSuchShader"));
    }

    @Test
    public void noFilterCopiesAndAFilterTakesTheCodecPath() throws Exception {
        DorviRaShaderManager manager = DorviRaShaderManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        File input = tmp.newFile("clip.mp4");
        byte[] content = new byte[100000];
        // The (byte)(i * 31) pattern makes offset or truncation errors visible. For example, i = 9
        // gives 279, stored as 23.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        Files.write(input.toPath(), content);

        File copied = new File(tmp.getRoot(), "copied.mp4");
        Result plain = run(input, copied, manager.getShaderIdAt(0));
        assertTrue(plain.success);
        assertArrayEquals(content, Files.readAllBytes(copied.toPath()));
        // The last progress report must be exactly 100.
        assertEquals(Integer.valueOf(100), plain.progress.get(plain.progress.size() - 1));

        // no GL and no real media here: the filter path fails inside the engine and says so
        File filtered = new File(tmp.getRoot(), "filtered.mp4");
        // Position 1 is a real filter, so the task takes the codec path. The input is not real
        // media, so the task must report failure with a message and must not leave a partial
        // output file.
        Result funky = run(input, filtered, manager.getShaderIdAt(1));
        assertFalse(funky.success);
        assertNotNull(funky.error);
        assertFalse(filtered.exists());

        // Only the input is missing here; the output path is reused from the copy above.
        Result missing = run(new File(tmp.getRoot(), "none.mp4"), copied, manager.getShaderIdAt(0));
        assertFalse(missing.success);
    }

    private static class Result {
        /**
         * Stays null until onFinished runs; run() uses it as its completion flag.
         */
        Boolean success;
        String error;
        final List<Integer> progress = new ArrayList<>();
    }

    private Result run(File input, File output, int shaderId) throws InterruptedException {
        final Result result = new Result();
        // The two null arguments are passed as is; this test does not need them.
        new FilterVideoTask(input.getPath(), output.getPath(), null, shaderId, null,
                new FilterVideoTask.ExportVideoTaskListener() {
                    @Override public void onCanceled() { }

                    @Override public void onProgress(int progress) {
                        result.progress.add(progress);
                    }

                    @Override public void onFinished(Boolean success, String errorMessage) {
                        result.success = success;
                        result.error = errorMessage;
                    }
                }).execute();
        // Polls for up to 10 seconds. Idling the main looper on each pass lets work queued there
        // run, so callbacks delivered on the main thread can arrive before the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (result.success == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On timeout success is still null, so the test fails here instead of returning a
        // half-filled Result.
        assertNotNull("the task finished", result.success);
        return result;
    }
}
