/*
 * Plays a local file or a streamed URI through Android's MediaPlayer on behalf of the MediaObject
 * state machine. The do* methods are the hooks the states call, and they report back through
 * prepared, started, stopped and error. Preparation is asynchronous, so the inner listener's
 * onPrepared finishes it, while onCompletion, onError and onInfo turn MediaPlayer callbacks into
 * state changes. While streaming, the listener counts buffering stalls and uses Timers to fail
 * with error 13 when a stall lasts too long or stalls pile up. doRelease cancels those timers
 * before releasing the MediaPlayer.
 */
package com.dorvira.model.audio.base;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.DorviRaLog;
import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;
import com.dorvira.model.media.audio.interfaces.DorviRaMediaObject;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Audio Player for Android.
 */
public class AndroidAudioPlayer extends Player {

    /**
     * When false, onInfo only logs each event and skips all the buffering-stall checks.
     */
    protected boolean throwErrorOnSlowBuffering = true;

    protected MediaPlayer mMediaPlayer;
    protected MediaPlayerListener mMediaPlayerListener;

    /**
     * Constructor.
     *
     * @param listener     interface instance.
     * @param playFormat   format for audio streaming.
     * @param playFilename path for audio file.
     */
    public AndroidAudioPlayer(DorviRaMediaObject.Listener listener, DorviRaAudioEngine.AudioFormat playFormat, String playFilename) {
        super(listener, playFormat, playFilename);

        // Each player owns exactly one MediaPlayer, and every callback below compares against it,
        // so events from any other instance are ignored.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayerListener = new MediaPlayerListener();

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The beat plays at the volume saved in Settings, in steps of the music stream.
        float volume = (float) DorviRaEngine.engine().getBeatVolume() / DorviRaEngine.engine().getMaxBeatVolume();
        // The float cast makes the division fractional: a saved beat volume of 3 with a maximum of
        // 15 gives a gain of 0.2 on both channels.
        mMediaPlayer.setVolume(volume, volume);

        // The listener from the overridable factory replaces the one created above. It is the
        // instance registered on all four MediaPlayer hooks and the one whose timers doRelease
        // cancels.
        mMediaPlayerListener = this.createListener();
        mMediaPlayer.setOnCompletionListener(mMediaPlayerListener);
        mMediaPlayer.setOnErrorListener(mMediaPlayerListener);
        mMediaPlayer.setOnPreparedListener(mMediaPlayerListener);

        // Listen to player information events
        mMediaPlayer.setOnInfoListener(mMediaPlayerListener);
    }

    /**
     * Factory that subclasses can override; it runs while the constructor is still executing.
     */
    protected MediaPlayerListener createListener() {
        return new MediaPlayerListener();
    }

    @Override
    protected synchronized boolean doPrepare() {
        try {
            // Streams are parsed as a Uri and opened with the engine's context, while every other
            // format treats the name as a plain file path.
            if (this.mPlayFormat == DorviRaAudioEngine.AudioFormat.STREAMING) {
                Uri uri = Uri.parse(this.mPlayFilename);
                this.mMediaPlayer.setDataSource(DorviRaEngine.engine().context(), uri);
            } else {
                this.mMediaPlayer.setDataSource(this.mPlayFilename);
            }
            // Returns at once; the object only counts as prepared when onPrepared fires later on
            // this listener.
            this.mMediaPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            String errorString = "Could not set source for media player";
            e.printStackTrace();
            // Moves to the error state with code 10, then deletes the file the name points to if
            // it exists, before reporting failure.
            error(10, errorString);

            // Get file
            File file = new File(mPlayFilename);

            //Destroy file
            if (file.exists()){
                file.delete();
            }

            return false;
        } catch (IllegalStateException e) {
            // A MediaPlayer in the wrong state for setDataSource or prepareAsync makes this return
            // false without entering any error state.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected synchronized void doStart() {
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // started() is reported even when start threw.
        started();
    }

    @Override
    protected synchronized void doStop() {
        try {
            mMediaPlayer.stop();
            // MediaPlayer must be prepared again after stop before it can start, so this
            // synchronous prepare readies it for the next start. An IOException here moves to
            // error code 14.
            mMediaPlayer.prepare();
        } catch (IOException e) {
            String errorString = e.toString();
            e.printStackTrace();
            error(14, errorString);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Reported in every case; false means stopped on request rather than played to the end.
        stopped(false);
    }

    @Override
    protected synchronized void doRelease() {
        // Pending buffering timers must not fire on a released player.
        if (mMediaPlayerListener.mWaitingToFillBufferTimer != null)
            mMediaPlayerListener.mWaitingToFillBufferTimer.cancel();
        if (mMediaPlayerListener.mResetBufferingErrorsTimer != null)
            mMediaPlayerListener.mResetBufferingErrorsTimer.cancel();
        try {
            mMediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected long doDuration() {
        try {
            return mMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // 0 is the fallback when the MediaPlayer is not in a state that has a duration.
        return 0;
    }

    @Override
    protected long doPosition() {
        try {
            return mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected synchronized void doSetPosition(long position) {
        try {
            // MediaPlayer.seekTo takes int milliseconds, so the long position is narrowed here.
            mMediaPlayer.seekTo((int) position);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "Android Audio Player";
    }

    // MediaPlayer listener
    protected class MediaPlayerListener implements
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {

        /**
         * A count reaching 3 stalls before any reset fails the stream at once.
         */
        private final static int kNumBufferingErrorsTillFail = 3;
        /**
         * 4000 ms serves as both how long a single stall may last before failing and how long
         * after a stall ends the count is zeroed.
         */
        private final static int kBufferingErrorReset = 4000;

        /**
         * Guarded by this listener's monitor, because the reset TimerTask writes it from its own
         * Timer thread.
         */
        protected int mBufferingErrors = 0;
        private Timer mWaitingToFillBufferTimer;
        private Timer mResetBufferingErrorsTimer;

        // Completion listener
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (mediaPlayer == AndroidAudioPlayer.this.mMediaPlayer) {
                // true marks that the media ran to its natural end.
                AndroidAudioPlayer.this.stopped(true);
            }
        }

        // Error listener
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            if (AndroidAudioPlayer.this.mMediaPlayer == mediaPlayer) {
                // Unknown errors are split by the extra code. A system error deletes the source
                // file and reports 10, an I/O error reports 13, and anything else reports 0 with
                // both codes in the message.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        switch (extra) {
                            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                                File file = new File(AndroidAudioPlayer.this.mPlayFilename);
                                if(file.exists())
                                    file.delete();

                                AndroidAudioPlayer.this.error(10, "We can't open this source");
                                break;
                            case MediaPlayer.MEDIA_ERROR_IO:
                                AndroidAudioPlayer.this.error(13, "Not enough bandwidth to stream");
                                break;
                            default:
                                AndroidAudioPlayer.this.error(0, what + " " + extra);
                                break;
                        }
                        break;
                    default:
                        AndroidAudioPlayer.this.error(0, what + " " + extra);
                        break;
                }
            }
            // Returning false tells MediaPlayer the error was not handled, which under Android's
            // contract makes it call onCompletion next; stopped(true) is then a no-op once in the
            // error state.
            return false;
        }

        // Prepared listener
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (mediaPlayer == AndroidAudioPlayer.this.mMediaPlayer) {
                // prepare() resets mPrepared and doOnPrepared sets it, so a repeated onPrepared
                // for the same prepare is dropped.
                if (!mPrepared) {
                    DorviRaLog.i(1, "Android Audio Player " + "the media player is PREPARED");
                    AndroidAudioPlayer.this.prepared();
                }
            }
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (AndroidAudioPlayer.this.mMediaPlayer == mp) {
                DorviRaLog.e(1, "Info: " + what + " " + extra);
                if (AndroidAudioPlayer.this.throwErrorOnSlowBuffering) {
                    switch (what) {
                        // Each such event cancels the previous stall timer, raises the count and
                        // arms a fresh 4000 ms timer that fails with 13 unless a buffering end
                        // cancels it first. For example, stall, end, stall, end, stall with the
                        // third stall inside 4000 ms of the first end reaches a count of 3 and
                        // fails.
                        case 703:

                            // Cancel the pending bandwidth failure timer
                            if (mWaitingToFillBufferTimer != null)
                                mWaitingToFillBufferTimer.cancel();

                            // Set buffering errors count
                            final int bufferingErrors;
                            // The increment runs under the same monitor as the reset task, so the
                            // two cannot interleave.
                            synchronized (this) {
                                bufferingErrors = ++mBufferingErrors;
                            }

                            // Set timer in case buffering is not stopped
                            mWaitingToFillBufferTimer = new Timer();
                            mWaitingToFillBufferTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {

                                    // Cancel the pending bandwidth failure timer
                                    if (mWaitingToFillBufferTimer != null)
                                        mWaitingToFillBufferTimer.cancel();

                                    // Force failure scenario
                                    AndroidAudioPlayer.this.error(13, "Not enough bandwidth to stream");
                                }
                            }, kBufferingErrorReset);

                            // If error count reach limit
                            if (bufferingErrors == kNumBufferingErrorsTillFail) {
                                // Cancel the pending bandwidth failure timer
                                if (mWaitingToFillBufferTimer != null)
                                    mWaitingToFillBufferTimer.cancel();

                                // Reaching the limit fails right away instead of waiting on the
                                // timer; the fresh timer was cancelled just before, so error 13 is
                                // reported only once.
                                AndroidAudioPlayer.this.error(13, "Not enough bandwidth to stream");
                            }

                            break;
                        // Buffering resumed: the stall timer is dropped and a separate Timer
                        // zeroes the count 4000 ms later.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            // Cancel the pending bandwidth failure timer
                            if (mWaitingToFillBufferTimer != null)
                                mWaitingToFillBufferTimer.cancel();
                            // Set timer to reset the error counter
                            final Timer resetTimer = new Timer();
                            // Only the newest reset timer is kept here for doRelease to cancel.
                            mResetBufferingErrorsTimer = resetTimer;
                            resetTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Each reset Timer ends its thread once it has run. It
                                    // zeroes the count even if new 703 events arrived meanwhile.
                                    synchronized (MediaPlayerListener.this) {
                                        mBufferingErrors = 0;
                                    }
                                    resetTimer.cancel();
                                }

                            }, kBufferingErrorReset);
                            break;
                    }
                }
            }
            return false;
        }
    }
}
