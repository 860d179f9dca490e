// Stand-in for bravobit Android-FFmpeg's nl.bravobit.ffmpeg.FFmpeg: instead of the ffmpeg binary
// bundled in the app, it runs the machine's ffmpeg (Debian package "ffmpeg", /usr/bin/ffmpeg)
// with the same arguments on a background thread. Every output line goes to onProgress, then
// onSuccess (exit code 0) or onFailure gets the whole output, then onFinish. onStart runs in
// execute; the other callbacks are posted to the main looper, as the library's AsyncTask did.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String TAG = "FFmpeg";
    private static final String BINARY = "/usr/bin/ffmpeg";

    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public boolean isSupported() {
        File binary = new File(BINARY);
        return binary.isFile() && binary.canExecute();
    }

    public FFtask execute(String[] cmd, FFcommandExecuteResponseHandler handler) {
        List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(cmd));
        Task task = new Task(command, handler);
        if (handler != null) {
            handler.onStart();
        }
        Thread thread = new Thread(task, "ffmpeg");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private static class Task implements FFtask, Runnable {

        private final List<String> command;
        private final FFcommandExecuteResponseHandler handler;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private Process process;
        private boolean quit;

        Task(List<String> command, FFcommandExecuteResponseHandler handler) {
            this.command = command;
            this.handler = handler;
        }

        @Override
        public synchronized void sendQuitSignal() {
            quit = true;
            if (process != null) {
                process.destroy();
            }
        }

        @Override
        public void run() {
            final StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                Process p;
                synchronized (this) {
                    if (quit) {
                        throw new IOException("ffmpeg was stopped before it started");
                    }
                    p = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process = p;
                }
                // No answers are typed in: an overwrite prompt reads end of input and says no.
                p.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    mainHandler.post(() -> {
                        if (handler != null) handler.onProgress(progress);
                    });
                }
                success = p.waitFor() == 0;
            } catch (IOException e) {
                Log.e(TAG, "ffmpeg failed to run", e);
                output.append(e.getMessage());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                output.append(e.getMessage());
            }
            final boolean ok = success;
            final String result = output.toString();
            mainHandler.post(() -> {
                if (handler == null) return;
                if (ok) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }
    }
}
