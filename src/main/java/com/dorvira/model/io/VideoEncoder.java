/*
 * Re-encodes a recorded video with ffmpeg into a 360x640 portrait frame, optionally stamping a
 * bundled watermark image, centring an overlay image and mixing in a second audio track shifted by
 * an offset, then grabs a one-frame thumbnail. Building the object starts the work at once: the
 * constructor tells the listener, builds the first command and hands it to the app's ffmpeg
 * runner. That handler's onFinish chains into the thumbnail step, whose finish reports completion
 * or error. A shared canceled flag, set by cancel(), is checked before each task starts, on
 * progress messages and on success. destroy() clears the listener so later callbacks stop
 * notifying anyone.
 */
package com.dorvira.model.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

public class VideoEncoder {
        private String mOutputFilename;
        private String mAudioFilename;
        private String mThumbFilename;
        private String mOverlayFilename;
        private int mMaxDuration;
        /**
         * A positive value seeks into the recorded video input and a negative one into the audio
         * file, e.g. 1500 gives "-ss 1.50 -i video" and -250 gives "-ss 0.25 -i audio".
         */
        private int mAudioOffset = 0; // in milliseconds
        private boolean mUseWatermark = false;
        private String mDebugInfo = "";
        /**
         * Read by the response handlers and by executeWhenReady, so setting it affects whichever
         * ffmpeg step is running or comes next.
         */
        boolean canceled = false;
        private VideoEncoderListener mListener;
        Context mContext;
        /**
         * Handle of the last started ffmpeg task, kept so a cancel seen during progress can send
         * it a quit signal.
         */
        private FFtask runningFfmpegTask;
        private FFmpeg ffmpeg;


        public VideoEncoder(Context context, String outputFilename, String audioFilename, int audioOffset, String thumbFilename, int maxDuration,
                            String overlayFilename, boolean useWatermark, VideoEncoderListener listener) {

            mContext = context;
            mOutputFilename = outputFilename;
            mAudioFilename = audioFilename;
            mThumbFilename = thumbFilename;
            mOverlayFilename = overlayFilename;
            mMaxDuration = maxDuration;
            mAudioOffset = audioOffset;
            mUseWatermark = useWatermark;
            mListener = listener;
            // The listener is used here without a null check, so it must be non-null; the encode
            // begins before the constructor returns.
            mListener.onEncodeStarted();

            doReEncode();
        }

        private void doReEncode() {


            // Inserts "_tmp" before the extension, e.g. "clip.mp4" becomes "clip_tmp.mp4"; the
            // output name must contain a dot or substring throws.
            String tmpFilename = mOutputFilename.substring(0, mOutputFilename.lastIndexOf(".")) + "_tmp" + mOutputFilename.substring(mOutputFilename.lastIndexOf("."));

            // Removes any leftover temp file, since this command passes no -y flag to overwrite an
            // existing output.
            new File(tmpFilename).delete();


            boolean useOverlay = !UiUtil.isNull(mOverlayFilename);
            boolean useAudio = !UiUtil.isNull(mAudioFilename);


            // Inputs in order: video, optional watermark, optional overlay, optional audio
            String inCmd = "";
            // Counts inputs so the filter graph can name them by position: video is 0, the
            // watermark is 1 when used, then overlay, then audio; with watermark, overlay and
            // audio, olyIdx is 2 and audIdx is 3.
            int idx = 0;

            // An -ss placed before an -i applies to that input only, so this trims the start of
            // the recorded video.
            if (useAudio && mAudioOffset > 0 )
                inCmd += "-ss " + String.format(Locale.US, "%.2f", mAudioOffset / 1000.0) + " ";
            inCmd += "-i " + mOutputFilename;
            idx++;

            if (mUseWatermark) {
                inCmd += " -i " + getWatermarkFilename("watermark.png");
                idx++;
            }

            int olyIdx = -1;
            if (useOverlay) {
                inCmd += " -i " + mOverlayFilename;
                olyIdx = idx;
                idx++;
            }

            int audIdx = -1;
            if (useAudio) {
                if (mAudioOffset < 0)
                    inCmd += " -ss " + String.format(Locale.US, "%.2f", -mAudioOffset / 1000.0);
                inCmd += " -i " + mAudioFilename;
                audIdx = idx;
                idx++;
            }

            String exCmd = "";
            // Output audio is resampled to 44100 Hz, two channels, which also folds the merged
            // tracks down to stereo.
            exCmd += " -ar 44100 -ac 2";

            // Scales so both sides at least cover 360x640 while keeping the aspect ratio, then
            // crops the excess; a 1080x1080 source becomes 640x640 and is cropped to 360x640.
            exCmd += " -filter_complex scale='360:640:force_original_aspect_ratio=increase',crop='360:640'";
            if (mUseWatermark) {
                // Puts the watermark 10 px from the right edge, with its bottom 10 px above y =
                // 500 in the 640-high frame.
                exCmd += ",overlay=main_w-overlay_w-10:main_h/2+main_w/2-overlay_h-10";
            }
            if (useOverlay) {
                // Labels the cropped chain [W], scales the overlay to 360 px wide keeping its
                // ratio, and centres it vertically on [W].
                exCmd += "[W],[" + olyIdx + "]scale=w='360:h=-1'[O]" +
                        ",[W][O]overlay=0:main_h/2-overlay_h/2";
                if (useAudio)
                    exCmd += "[D],[0:a][" + audIdx + ":a]amerge=inputs=2[a] -map [D]:v -map [a]";
            }
            else if (useAudio) {
                // Without an overlay, the merged audio is mapped next to the cropped chain [W]
                // directly.
                exCmd += "[W],[0:a][" + audIdx + ":a]amerge=inputs=2[a] -map [W]:v -map [a]";
            }


            exCmd += " -threads 0 -preset ultrafast";
            exCmd += " -bufsize 1000k -maxrate 1000k";
            exCmd += " -movflags +faststart";
            exCmd += " -r 30000/1001";
            exCmd += " -vsync 1";
            // Caps the output length in seconds; zero or less leaves it uncapped.
            if (mMaxDuration > 0)
                exCmd += " -t " + mMaxDuration;
            exCmd += " " + tmpFilename;

            String cmd = inCmd + exCmd;

            log("EXECUTE(" + cmd + ")");

            final long startTime = System.currentTimeMillis();
            // The command is split on single spaces, so file paths containing spaces would break
            // into separate arguments.
            executeWhenReady(cmd.split(" "), new ExecuteBinaryResponseHandler() {

                // State of this one encode run, read in onFinish to pick the outcome.
                boolean success = false;
                String errorMessage = "";
                double mVideoLengthSecs = 0;

                @Override
                public void onStart() {
                    log("onStart");
                }

                @Override
                public void onProgress(String message) {

                    // Cancel takes effect on the next progress message by asking the running task
                    // to quit.
                    if (canceled) {
                        if (runningFfmpegTask != null)
                            runningFfmpegTask.sendQuitSignal();
                        return;
                    }

                    log("onProgress: " + message);

                    // frame=  229 fps=0.0 q=-1.0 Lsize=    1197kB time=00:00:02.32 bitrate=4229.7kbits/s speed= 3.4x
                    if (mVideoLengthSecs == 0) {
                        Pattern p = Pattern.compile("(?<=Duration: )([^,]*)");
                        Matcher m = p.matcher(message);
                        if (m.find()) {
                            mVideoLengthSecs = toSeconds(m.group(1));
                            if (mListener != null)
                                mListener.onDuration(mVideoLengthSecs);
                            log("Total duration: " + mVideoLengthSecs + " seconds.");
                        }
                    }

                    // With time=00:00:02.32 and a 10.5 s duration, progress is 2.32 / 10.5 ≈ 0.22,
                    // reported as 22.
                    Pattern p = Pattern.compile("(?<=time=)([^, ]*)");
                    Matcher m = p.matcher(message);
                    if (m.find()) {
                        double curSecs = toSeconds(m.group(1));
                        double progress = curSecs / mVideoLengthSecs;
                        log("Progress: " + Math.round(progress * 100.0) + "%");
                        setProgress((int) Math.round(progress * 100.0));
                    }
                }

                @Override
                public void onFailure(String s) {
                    errorMessage = formatErrorMessage("CROP", s);
                    log("onFailure: " + s);
                }

                @Override
                public void onSuccess(String s) {
                    log("onSuccess: " + s);
                    // A canceled encode may still exit cleanly; its partial output is discarded.
                    if (canceled) {
                        new File(tmpFilename).delete();
                        return;
                    }
                    // Only a finished, uncanceled run replaces the original file with the
                    // re-encoded temp file.
                    new File(mOutputFilename).delete();
                    new File(tmpFilename).renameTo(new File(mOutputFilename));
                    success = true;
                }

                @Override
                public void onFinish() {
                    log("onFinish: >>>>>>> " + (System.currentTimeMillis() - startTime));
                    // Runs after either outcome; a canceled run that exited cleanly still has
                    // success false here, so it is reported as canceled.
                    onReEncoded(success, errorMessage);
                }
            });
        }

        private String formatErrorMessage(String prefix, String message) {
            // Keeps the tail of the message so the result is at most 255 characters; with prefix
            // "CROP" and a 1000-char message, it starts at index 750, keeping 250 chars plus
            // "CROP:".
            return prefix + ":" + message.substring(Math.max(0, message.length() - 254 + prefix.length()));
        }

        private void setProgress(int progress) {
            if (mListener != null)
                mListener.onProgress(progress);
        }

        private double toSeconds(String str) {
            // Expects exactly "HH:MM:SS.ss"; "01:02:03.5" gives 3600 + 120 + 3.5 = 3723.5.
            String[] strs = str.split(":");
            return Integer.parseInt(strs[0]) * 3600 + Integer.parseInt(strs[1]) * 60 + Double.parseDouble(strs[2]);
        }


        private void log(String msg) {
            Log.d("FFMPEG", msg);
        }

        private void log(String msg, Throwable tr) {
            Log.d("FFMPEG", msg, tr);
        }

        /**
         * Success moves on to the thumbnail step; failure is reported as cancel or error by the
         * flag.
         */
        private void onReEncoded(boolean result, String errorMessage) {
            if (mListener != null) {
                if (result) {
                    generateThumbnail();
                } else {
                    if (canceled)
                        mListener.onCanceled();
                    else
                        mListener.onError(errorMessage, mDebugInfo);
                }
            }
        }

        private void onThumbnailGenerated(boolean result, String errorMessage) {
            if (mListener != null) {
                if (result)
                    mListener.onComplete(mDebugInfo);
                else
                    mListener.onError(errorMessage, mDebugInfo);
            }
        }

        private void generateThumbnail() {

            // With no thumbnail path, the encode is reported complete straight away.
            if (mThumbFilename == null || mThumbFilename.length() == 0) {
                onThumbnailGenerated(true, "");
                return;
            }

            new File(mThumbFilename).delete();

            // Seeks half a second into the new output, drops audio, and writes one frame,
            // overwriting via -y.
            String cmd = "-y -ss 0.5 -i " + mOutputFilename + " -an -vframes 1 " + mThumbFilename;
            log("EXECUTE(" + cmd + ")");
            executeWhenReady(cmd.split(" "), new ExecuteBinaryResponseHandler() {
                boolean success = false;
                String errorMessage = "";

                @Override
                public void onFinish() {
                    log("onFinish");
                    onThumbnailGenerated(success, errorMessage);
                }

                @Override
                public void onSuccess(String message) {
                    success = true;
                }

                @Override
                public void onFailure(String message) {
                    errorMessage = formatErrorMessage("THUMB", message);
                }
            });
        }


    private String getWatermarkFilename(String filename) {
        // Copies the asset into the DorviRa cache folder on every call and returns that path even
        // when the copy failed and was only logged.
        String out_filename = DorviRaEngine.getCacheDir() + "/DorviRa/";

        AssetManager assetManager = mContext.getAssets();
        try {
            InputStream in = assetManager.open(filename);
            File outFile = new File(out_filename, filename);
            OutputStream out = new FileOutputStream(outFile);
            FileUtils.copyFile(in, out);
        } catch (IOException e) {
            log("Failed to copy asset file: " + filename, e);
        }

        return out_filename + filename;
    }

    private void executeWhenReady(String[] cmd, ExecuteBinaryResponseHandler responseHandler) {

        // Once canceled, no new ffmpeg task starts and this handler is never invoked; the
        // listener is told of the cancel instead.
        if (canceled) {
            if (mListener != null)
                mListener.onCanceled();
            return;
        }

        // Stores the task handle so onProgress can send it a quit signal after a cancel.
        runningFfmpegTask = MyApplication.executeWhenReady(cmd, responseHandler);
    }

    /**
     * Only silences the listener; an ffmpeg task already running keeps going.
     */
    public void destroy() {
            mListener = null;
            ffmpeg = null;
        }

        /**
         * Sets the flag only; the running task stops on its next progress message, and no later
         * step starts.
         */
        public void cancel()
        {
            canceled = true;
        }

        /**
         * Calls arrive as onEncodeStarted, then onDuration and repeated onProgress, ending with
         * one of onComplete, onCanceled or onError.
         */
        public interface VideoEncoderListener {
            public void onEncodeStarted();
            public void onDuration(double duration);
            public void onProgress(int percent);
            public void onComplete(String debugInfo);
            public void onCanceled();
            public void onError(String errorMessage, String debugInfo);
        }
    }
