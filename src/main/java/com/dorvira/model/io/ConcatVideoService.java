/*
 * Runs a queued background job that joins a list of video files into one output file, shows its
 * progress in a notification and relays its events to a bound client. startConcat packs the
 * filenames into an intent, and onHandleIntent unpacks them on the IntentService worker thread.
 * handleStartConcat then builds the notification builder and a VideoConcatenator whose listener
 * feeds setProgress, setFinished and the binder. The binder is created in onCreate, before any
 * intent is handled, and forwards events to whatever ConcatVideoListener the client installed with
 * setListener. setFinished ends each job by telling the client, removing the notification and
 * calling stopSelf.
 */
package com.dorvira.model.io;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.murge.R;

import java.util.Date;

public class ConcatVideoService extends IntentService {
    private static final String ACTION_PROCESS = "com.dorvira.mark2.action.PROCESS";

    private static final String EXTRA_OUTPUT_FILENAME = "com.dorvira.mark2.extra.EXTRA_OUTPUT_FILENAME"; // output relative filename
    private static final String EXTRA_WATERMARK_ASSET_NAME = "com.dorvira.mark2.extra.EXTRA_WATERMARK_ASSET_NAME"; // watermark assets filename
    private static final String EXTRA_VIDEO_FILENAMES = "com.dorvira.mark2.extra.EXTRA_VIDEO_FILENAMES"; // input array of filenanems
    private static final String EXTRA_MAX_DURATION = "com.dorvira.mark2.extra.EXTRA_MAX_DURATION";

    /**
     * The same id is used for every notify and cancel call, so progress updates replace one
     * notification and setFinished removes it.
     */
    private static final int NOTIFICATION_ID = 0;

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Created in onCreate and cleared in onDestroy; the listener callbacks and setFinished call it
     * without a null check, so it must exist while a job runs.
     */
    private ConcatVideoBinder mBinder;

    /**
     * Kept in a field so the binder's cancelConcat and onDestroy can reach the running job.
     */
    private VideoConcatenator concatenator;

    /**
     * Starts this service to perform action ACTION_PROCESS. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startConcat(Context context,
                                   String[] videoFilenames,
                                   String outputFilename) {
        Intent intent = new Intent(context, ConcatVideoService.class);
        // onHandleIntent acts only on intents carrying this action and ignores any other.
        intent.setAction(ACTION_PROCESS);
        intent.putExtra(EXTRA_OUTPUT_FILENAME, outputFilename);
        intent.putExtra(EXTRA_VIDEO_FILENAMES, videoFilenames);
        context.startService(intent);
    }


    public ConcatVideoService() {
        super("ConcatVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_PROCESS.equals(intent.getAction())) {
            // The output filename extra must be present, since replace is called on it directly;
            // each space is escaped with a backslash, so "my clip.mp4" reaches VideoConcatenator
            // as "my\ clip.mp4".
            final String outputFilename = intent.getStringExtra(EXTRA_OUTPUT_FILENAME).replace(" ", "\\ ");
            final String[] videoFilenames = intent.getStringArrayExtra(EXTRA_VIDEO_FILENAMES);
            // An absent extra gives 0.
            final int maxDuration = intent.getIntExtra(EXTRA_MAX_DURATION, 0);
            handleStartConcat(videoFilenames, outputFilename, maxDuration);
        }
    }

    /**
     * Handle action ACTION_PROCESS in the provided background thread with the provided
     * parameters.
     */
    private void handleStartConcat(String[] videoFilenames,
                                   String outputFilename,
                                   int maxDuration) {
        // The builder starts with the preparing title and text; setProgress later replaces the
        // text with a percentage.
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.preparing_video))
                .setContentText(getString(R.string.recording_being_prepared))
                .setSmallIcon(DorviRaEngine.engine().appIcon());

        // Each listener callback becomes binder calls: start and duration pass straight through,
        // progress also updates the notification, and complete, cancel and error all end in
        // setFinished.
        concatenator = new VideoConcatenator(this,
                videoFilenames,
                outputFilename,
                new VideoConcatenator.VideoConcatenatorListener() {
                    @Override
                    public void onConcatStarted() {
                        mBinder.onStarted();
                    }

                    @Override
                    public void onComplete(final String outputFilename, final String thumbFilename, String message) {
                        // Only the success path passes result true and a thumbnail filename on to
                        // the client.
                        setFinished(outputFilename, thumbFilename, true, message, false);
                    }

                    @Override
                    public void onCancel() {
                        setFinished(null, null, false, "", true);
                    }

                    @Override
                    public void onProgress(final int progress) {
                        setProgress(progress);
                    }

                    @Override
                    public void onError(final String message, String title) {
                        // Title and message are joined with no separator, so "Error" and "disk
                        // full" reach the client as "Errordisk full".
                        setFinished(null, null, false, title + message, false);
                    }

                    @Override
                    public void onDuration(final double videoLengthSecs) {
                        mBinder.onDuration(videoLengthSecs);
                    }
                });

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to get this binder and then call setListener on it; the same object serves
        // the whole life of the service instance.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new ConcatVideoBinder();
    }

    /**
     * A cancel is reported through onCancel instead of onFinished, so the client hears exactly one
     * of the two for the job; in both cases the progress notification is removed and the service
     * asks to stop.
     */
    private void setFinished(String outputFilename, String thumbFilename, boolean result, String message, boolean isCanceled) {
        if (isCanceled) {
            mBinder.onCancel();
        } else {
            mBinder.onFinished(outputFilename, thumbFilename, result, message);
        }
        mNotifyManager.cancel(NOTIFICATION_ID);
        stopSelf();
    }

    private void setFinished(boolean result, String message) {
        mBinder.onFinished(null, null, result, message);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the binder's listener stops further callbacks to the client; the concatenator
        // is then destroyed and the notification objects dropped.
        mBinder.destroy();
        mBinder = null;

        if (concatenator != null) {
            concatenator.destroy();
        }
        concatenator = null;

        mBuilder = null;
        mNotifyManager = null;
    }

    /**
     * Progress goes first to the client, then to the notification; for 42 the bar shows 42 of 100
     * and the text reads "42%".
     */
    private void setProgress(int progress) {
        mBinder.onProgress(progress);

        // this shows an actual percentage bar.
        mBuilder.setProgress(100, progress, false);
        mBuilder.setContentText(progress + "%"); // show actual value
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    //
    // Binder
    //
    public class ConcatVideoBinder extends Binder {
        /**
         * Holds the client's callback and the timing data gathered during a job; the listener may
         * be null, and every forwarding method checks it before calling.
         */
        private ConcatVideoListener mListener;
        /**
         * Last progress value, which onCancel sends back so the client knows how far the job got.
         */
        int mProgress = 0;
        double mVideoLengthSecs;
        /**
         * Wall-clock milliseconds captured by onStarted and subtracted by elapsedTime.
         */
        long mStartTime;

        public void setListener(ConcatVideoListener listener) {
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
            // Only stored here; onFinished and onCancel later convert it to milliseconds.
            mVideoLengthSecs = videoLengthSecs;
        }

        public void onProgress(final int progress) {
            this.mProgress = progress;
            if (mListener != null) {
                mListener.onProgress(progress);
            }
        }

        public void onFinished(final String outputFilename, final String thumbFilename, boolean result, final String message) {
            if (mListener != null) {
                // The video length is rounded to whole milliseconds, so 12.3456 seconds is sent as
                // 12346.
                mListener.onFinished(outputFilename, thumbFilename, result, elapsedTime(), Math.round((mVideoLengthSecs * 1000)), message);
            }
        }

        public void onCancel() {
            if (mListener != null) {
                // A cancel reports the elapsed time, the same rounded length in milliseconds and
                // the last progress seen, for example 37 if the job stopped after a 37% update.
                mListener.onCancel(elapsedTime(), Math.round((mVideoLengthSecs * 1000)), mProgress);
            }
        }

        public void cancelConcat() {
            // Reaches the service's concatenator field directly; before a job is set up, or after
            // onDestroy clears it, this does nothing.
            if (concatenator != null) {
                concatenator.cancel();
            }
        }

        private long elapsedTime() {
            Date endDate = new Date();
            // Milliseconds from onStarted to now, measured with the system clock.
            return endDate.getTime() - mStartTime;
        }

        public void destroy() {
            // Only the listener is dropped; the timing fields keep their values.
            mListener = null;
        }
    }

    //
    // Listeners
    //
    public interface ConcatVideoListener {
        void onStarted();
        void onProgress(int progress);
        /**
         * elapsedTime is wall-clock milliseconds since start, and milliSeconds is the video length
         * in milliseconds.
         */
        void onFinished(String outputFilename, String thumbFilename, boolean result, long elapsedTime, long milliSeconds, String message);
        /**
         * recordTime carries the same rounded video length in milliseconds that onFinished sends.
         */
        void onCancel(long elapsedTime, long recordTime, int progress);
    }

}
