/*
 * Runs a queued background job that encodes a video from an output name, an optional audio track
 * with offset, a thumbnail, an overlay and a watermark flag, and relays the job's events to a
 * bound client. The static doEncode packs the arguments into an intent, onHandleIntent unpacks and
 * escapes them on the IntentService worker thread, and the private doEncode builds a VideoEncoder
 * whose listener feeds the binder. The binder, created in onCreate, forwards start, progress and
 * finish events to the VideoEncoderListener set with setListener, and lets the client cancel. Each
 * finish path, cancelled or not, ends with stopSelf.
 */
package com.dorvira.model.io;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Date;

public class EncodeVideoService extends IntentService {
    private static final String ACTION_ENCODE = "com.dorvira.mark2.action.ENCODE";

    private static final String EXTRA_OUTPUT_FILENAME = "com.dorvira.mark2.extra.EXTRA_OUTPUT_FILENAME"; // output relative filename
    private static final String EXTRA_AUDIO_FILENAME = "com.dorvira.mark2.extra.EXTRA_AUDIO_FILENAME"; // input audio filename
    private static final String EXTRA_AUDIO_OFFSET = "com.dorvira.mark2.extra.EXTRA_AUDIO_OFFSET"; // input audio offset seconds
    private static final String EXTRA_OVERLAY_FILENAME = "com.dorvira.mark2.extra.EXTRA_OVERLAY_FILENAME"; // timestamp full filename
    private static final String EXTRA_THUMB_FILENAME = "com.dorvira.mark2.extra.EXTRA_THUMB_FILENAME"; // thumbnail filename
    private static final String EXTRA_USE_WATERMARK = "com.dorvira.mark2.extra.EXTRA_USE_WATERMARK"; // watermark flag
    private static final String EXTRA_MAX_DURATION = "com.dorvira.mark2.extra.EXTRA_MAX_DURATION";

    /**
     * Created in onCreate and cleared in onDestroy; the listener callbacks call it without
     * checking for null.
     */
    private VideoEncoderBinder mBinder;

    /**
     * Kept in a field so cancel and onDestroy can reach the running encoder.
     */
    private VideoEncoder videoEncoder;

    /**
     * Starts this service to perform action ACTION_ENCODE. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void doEncode(Context context, String outputFilename, String audioFilename, int audioOffsetSeconds,
                                String videoThumbFilename, int maxDuration,
                                String videoOverlayFilename,
                                boolean useWatermark) {
        Intent intent = new Intent(context, EncodeVideoService.class);
        intent.setAction(ACTION_ENCODE);
        intent.putExtra(EXTRA_OUTPUT_FILENAME, outputFilename);
        intent.putExtra(EXTRA_AUDIO_FILENAME, audioFilename);
        intent.putExtra(EXTRA_AUDIO_OFFSET, audioOffsetSeconds);
        // Null thumbnail and overlay names become empty strings, because onHandleIntent calls
        // replace on them without a null check; the audio name is sent as given and may be null.
        intent.putExtra(EXTRA_THUMB_FILENAME, videoThumbFilename == null ? "" : videoThumbFilename);
        intent.putExtra(EXTRA_OVERLAY_FILENAME, videoOverlayFilename == null ? "" : videoOverlayFilename);
        intent.putExtra(EXTRA_MAX_DURATION, maxDuration);
        intent.putExtra(EXTRA_USE_WATERMARK, useWatermark);
        context.startService(intent);
    }


    public EncodeVideoService() {
        super("EncodeVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_ENCODE.equals(intent.getAction())) {
            // The output name must be present; each space is escaped with a backslash, so "my
            // clip.mp4" becomes "my\ clip.mp4".
            final String outputFilename = intent.getStringExtra(EXTRA_OUTPUT_FILENAME).replace(" ", "\\ ");

            String audioFilename = intent.getStringExtra(EXTRA_AUDIO_FILENAME);
            // Audio is optional, so it is the only name escaped behind a null check.
            if (audioFilename != null) {
                audioFilename = audioFilename.replace(" ", "\\ ");
            }


            final String thumbFilename = intent.getStringExtra(EXTRA_THUMB_FILENAME).replace(" ", "\\ ");
            final String timestampFilename = intent.getStringExtra(EXTRA_OVERLAY_FILENAME).replace(" ", "\\ ");
            final int maxDuration = intent.getIntExtra(EXTRA_MAX_DURATION, 0);

            // Missing offset and watermark extras default to 0 and false.
            doEncode(outputFilename,
                    audioFilename,
                    intent.getIntExtra(EXTRA_AUDIO_OFFSET, 0),
                    thumbFilename,
                    maxDuration,
                    timestampFilename,
                    intent.getBooleanExtra(EXTRA_USE_WATERMARK, false));
        }
    }

    private void doEncode(String outputFilename,
                          String audioFilename,
                          int audioOffsetSeconds,
                          String videoThumbFilename,
                          int maxDuration,
                          String videoOverlayFilename,
                          boolean useWatermark) {
        // The listener maps encoder events onto the binder: start, progress and duration pass
        // through, while complete, error and cancel all go through setFinished.
        videoEncoder = new VideoEncoder(this,
                outputFilename,
                audioFilename,
                audioOffsetSeconds,
                videoThumbFilename,
                maxDuration,
                videoOverlayFilename,
                useWatermark,
                new VideoEncoder.VideoEncoderListener() {
                    @Override
                    public void onEncodeStarted() {
                        mBinder.onStarted();
                    }

                    @Override
                    public void onComplete(String outputFilename) {
                        // A successful encode reports only the output name; thumbnail and message
                        // are null.
                        setFinished(outputFilename, null, true, null, false);
                    }

                    @Override
                    public void onProgress(int progress) {
                        setProgress(progress);
                    }

                    @Override
                    public void onError(String message, String title) {
                        // Title and message are joined without a separator before reaching the
                        // client.
                        setFinished(null, null, false, title + message, false);
                    }

                    @Override
                    public void onCanceled() {
                        setFinished(null, null, false, null, true);

                    }

                    @Override
                    public void onDuration(final double videoLengthSecs) {
                        mBinder.onDuration(videoLengthSecs);
                    }
                });

    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new VideoEncoderBinder();
    }

    /**
     * A cancelled job sends no callback to the client, unlike the other outcomes; the service
     * still asks to stop in every case.
     */
    private void setFinished(String outputFilename, String thumbFilename, boolean result, String message, boolean isCanceled) {
        if (!isCanceled) {
            mBinder.onFinished(outputFilename, thumbFilename, result, message);
        }

        stopSelf();
    }

    private void setFinished(boolean result, String message) {
        mBinder.onFinished(null, null, result, message);
        stopSelf();
    }

    private void setProgress(int progress) {
        mBinder.onProgress(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared first, so no event reaches the client during teardown; the
        // encoder is then destroyed and dropped.
        mBinder.destroy();
        mBinder = null;

        if (videoEncoder != null) {
            videoEncoder.destroy();
            videoEncoder = null;
        }
    }

    private void cancel() {
        // Does nothing when no encoder exists; reached from the binder's cancel.
        if (videoEncoder != null) {
            videoEncoder.cancel();
        }
    }

    //
    // Binder
    //
    public class VideoEncoderBinder extends Binder {
        /**
         * May be null; every forwarding method checks it before calling.
         */
        private VideoEncoderListener mListener;
        boolean mCanceled = false;
        int mProgress = 0;
        double mVideoLengthSecs;
        /**
         * Wall-clock milliseconds captured by onStarted and subtracted by elapsedTime.
         */
        long mStartTime;

        public void setListener(VideoEncoderListener listener) {
            mListener = listener;
        }

        public void onStarted() {
            Date startDate = new Date();
            mStartTime = startDate.getTime();

            if (mListener != null) {
                mListener.onStarted();
            }
        }

        public void onDuration(double videoLengthSecs) {
            // Stored for onFinished, which sends it as whole seconds.
            mVideoLengthSecs = videoLengthSecs;
        }

        public void onProgress(int progress) {
            this.mProgress = progress;
            if (mListener != null) {
                mListener.onProgress(progress);
            }
        }

        public void onFinished(String outputFilename, String thumbFilename, boolean result, String message) {
            if (mListener != null) {
                // The video length is floored, so 12.9 seconds is sent as 12, while the elapsed
                // time stays in milliseconds.
                mListener.onFinished(outputFilename, thumbFilename, result, elapsedTime(), (int) Math.floor(mVideoLengthSecs), message);
            }
        }

        private long elapsedTime() {
            Date endDate = new Date();
            return endDate.getTime() - mStartTime;
        }

        /**
         * Gives the binder a handle on the outer service so cancel can reach its private cancel
         * method.
         */
        private EncodeVideoService getService() {
            return EncodeVideoService.this;
        }

        public void destroy() {
            mListener = null;
        }

        public void cancel() {
            // Delegates to the service, which passes the request on to the current encoder if one
            // exists.
            getService().cancel();
        }
    }

    //
    // Listeners
    //
    public interface VideoEncoderListener {
        void onStarted();
        void onProgress(int progress);
        /**
         * elapsedTime is milliseconds since onStarted, while elapsedTimeSecs carries the video
         * length in whole seconds.
         */
        void onFinished(String outputFilename, String thumbFilename, boolean result, long elapsedTime, int elapsedTimeSecs, String message);
    }

}
