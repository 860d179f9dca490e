/*
 * Plays an audio preview of a media URL, optionally limited to a start and an end time. The
 * constructor prepares the MediaPlayer asynchronously and starts playback from the start time once
 * it is ready. A timer polls the position every 200 ms to report percent progress and to stop past
 * the end time. PreviewPlayerListener hears play and stop; stopping rewinds to the start time,
 * while pausing does not.
 */
package com.dorvira.model.record;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class SongPreviewPlayer {

    MediaPlayer player;
    private Timer mProgressTimer = null;
    PreviewPlayerListener mListener;
    PreviewPlayerProgressListener mProgressListener;
    String mMediaUrl;
    /**
     * Stays -1 until the player is prepared, and progress is not reported before then.
     */
    private int totalDuration = -1;
    private long mStartTime = 0;
    private long mEndTime = 0;

    public abstract static class PreviewPlayerListener {
        public abstract void onPlay();

        public abstract void onStop();
    }

    public abstract static class PreviewPlayerProgressListener {
        public abstract void onProgress(float progress);
    }

    public SongPreviewPlayer(String mediaUrl, PreviewPlayerListener listener) {
        // A start and end of 0 play the whole track from its beginning.
        this(mediaUrl, 0, 0, listener);
    }

    public SongPreviewPlayer(String mediaUrl, long startTime, long endTime, PreviewPlayerListener listener) {
        mStartTime = startTime;
        mEndTime = endTime;
        mMediaUrl = mediaUrl;
        mListener = listener;
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mediaUrl);
            // On natural completion the progress listener is sent 100.
            player.setOnCompletionListener(mp -> {
                mListener.onStop();
                if (mProgressListener != null) {
                    mProgressListener.onProgress(100);
                }
            });
            player.setOnPreparedListener(mediaPlayer -> {
                totalDuration = player.getDuration();
                // The player seeks to the start time before playing, so a preview can begin
                // partway into the track.
                player.seekTo((int) mStartTime);
                start();
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // The preview cannot play: the caller is told it stopped.
            mListener.onStop();
        }
    }

    /**
     * Rewinds to the start time so the next start replays the same section.
     */
    public void stop() {
        player.pause();
        player.seekTo((int) mStartTime);
        mListener.onStop();
        stopProgress();
    }

    public void pause() {
        player.pause();
        mListener.onStop();
        stopProgress();
    }

    public void start() {
        mListener.onPlay();
        player.start();
        startProgress();
    }

    public boolean isPlayingUrl(String mediaUrl) {
        return mediaUrl.equals(mMediaUrl);
    }

    public void destroy() {
        stopProgress();
        mProgressListener = null;
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
    }

    /**
     * Setting a listener also starts polling, even before playback begins.
     */
    public void setOnProgressListener(PreviewPlayerProgressListener progressListener) {
        mProgressListener = progressListener;
        startProgress();
    }

    private void startProgress() {
        if (mProgressTimer == null) {
            mProgressTimer = new Timer();
            TimerTask doTask = new TimerTask() {
                @Override
                public void run() {
                    int currentPos = player.getCurrentPosition();
                    if (mProgressListener != null && totalDuration >= 0) {
                        // Example: position 30000 of a 120000 ms track reports 25.0.
                        mProgressListener.onProgress((currentPos * 100f) / totalDuration);
                    }
                    // An end time of 0 means play to the end of the track.
                    if (mEndTime > 0 && currentPos > mEndTime) {
                        stop();
                    }
                }
            };
            mProgressTimer.schedule(doTask, 0, 200);
        }
    }

    private void stopProgress() {
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
            mProgressTimer = null;
        }
    }

    /**
     * Uses pause rather than stop, so playback resumes where it left off.
     */
    public void togglePlayback() {
        if (player.isPlaying()) {
            pause();
        } else {
            start();
        }
    }
}
