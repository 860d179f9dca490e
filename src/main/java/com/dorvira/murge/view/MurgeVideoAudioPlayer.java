/*
 * Adds a separate audio track, played by its own MediaPlayer, to the filtered video player and
 * shifts it in time against the video. setData stores the audio URL, and init prepares the audio
 * player. onStart hands off to startWithOffset, which applies the offset only on the first start
 * after init or restart. pause, stop and destroy pause or release the audio player, and play
 * rebuilds it after stop has released it.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;

import java.io.IOException;

public class MurgeVideoAudioPlayer extends MurgeVideoPlayerFiltered {
    /**
     * Added to every offset. A negative total starts the audio part-way in; a positive total
     * delays it.
     */
    private int DEFAULT_OFFSET_COMPENSATION = -600;
    private int currentAudioOffset = DEFAULT_OFFSET_COMPENSATION;
    /**
     * True once the offset has been applied. Later starts only resume the audio where it paused.
     */
    private boolean hasStarted = false;
    private final Handler mAudioStartHandler = new Handler();

    private MediaPlayer mAudioPlayer;
    private String mAudioUrl;

    public MurgeVideoAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MurgeVideoAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(String url, String audioUrl, String previewUrl) {
        super.setData(url, previewUrl);
        mAudioUrl = audioUrl;
    }

    @Override
    protected void init(boolean autoPlay) {
        super.init(autoPlay);

        if (mAudioUrl != null) {
            mAudioPlayer = new MediaPlayer();
            try {
                mAudioPlayer.setDataSource(mAudioUrl);
                mAudioPlayer.prepare();
            } catch (IOException | RuntimeException e) {
                onError(e.getMessage());
            }
        }
    }

    @Override
    protected void restart() {
        hasStarted = false;
        super.restart();
    }

    private void startWithOffset() {
        if (mAudioPlayer != null) {
            if (hasStarted) {
                mAudioPlayer.start();
            } else {
                hasStarted = true;
                // With the default offset of -600, the audio seeks to 600 ms and starts at once.
                // setAudioOffset(1000) gives 400, so the audio waits at 0 and starts 400 ms later.
                if (currentAudioOffset <= 0) {
                    mAudioPlayer.seekTo(-currentAudioOffset);
                    mAudioPlayer.start();
                } else {
                    mAudioPlayer.pause();
                    mAudioPlayer.seekTo(0);
                    // the player may have been stopped or destroyed before the delay runs out
                    mAudioStartHandler.postDelayed(() -> {
                        if (mAudioPlayer != null) {
                            mAudioPlayer.start();
                        }
                    }, currentAudioOffset);
                }
            }
        }
    }

    @Override
    public void play() {
        // stop nulls mAudioPlayer, so a play after stop re-runs init to rebuild the audio player
        // whenever an audio URL is set.
        if (mAudioUrl != null && mAudioPlayer == null) {
            init(true);
        } else {
            super.play();
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Drops a pending delayed start so the audio cannot begin while paused.
        mAudioStartHandler.removeCallbacksAndMessages(null);
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startWithOffset();
    }

    @Override
    public void stop() {
        super.stop();
        if (mAudioPlayer != null) {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            }
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    public void setAudioOffset(int offset) {
        // Stores the compensated value, so after setAudioOffset(0) getAudioOffset returns -600.
        // restart makes the new offset apply on the next start.
        this.currentAudioOffset = offset + DEFAULT_OFFSET_COMPENSATION;
        restart();
    }

    public int getAudioOffset() {
        return this.currentAudioOffset;
    }

    @Override
    public void destroy() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        mAudioPlayer = null;
        super.destroy();
    }
}
