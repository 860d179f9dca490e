/*
 * Plays a video through MediaPlayer inside a VideoSurfaceView that applies a selectable filter.
 * Setup waits until this layout has a measured size, because the surface view is sized to fill it.
 * Taps on the root view toggle play and pause, completion restarts playback when looping is on,
 * and errors go to an optional OnErrorListener. stop releases the player and removes the surface
 * view, so the next play runs the whole setup again.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvivo.videosurfaceview.VideoSurfaceView;
import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

import java.io.IOException;

public class MurgeVideoPlayerFiltered extends RelativeLayout {
    @BindView(R.id.video_holder)
    ViewGroup videoHolder;
    @BindView(R.id.progressBar)
    ProgressBarView progressBar;

    VideoSurfaceView videoView;

    private String mVideoUrl;

    private MediaPlayer mMediaPlayer;
    private boolean mAutoplay = false;
    protected boolean mLoop = false;

    private OnErrorListener mListener;

    private float videoRatio;
    private int mFilterIndex = 0;

    public interface OnErrorListener {
        void onError(String message);
    }

    public MurgeVideoPlayerFiltered(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MurgeVideoPlayerFiltered(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.video_player_filtered, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Only the video URL is kept; init reads it when it creates the player.
     */
    public void setData(String videoUrl, String stillUrl) {
        mVideoUrl = videoUrl;
    }

    protected void init(final boolean playWhenReady) {
        // Width 0 means layout has not happened yet; the listener retries init after the next
        // layout pass and then removes itself.
        if (getMeasuredWidth() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        init(playWhenReady);
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        } else {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener((MediaPlayer player) ->  {
                if (mLoop) { restart(); }
            });

            // Failures while setting the data source or building the view go through stop, which
            // releases anything created so far, and are then reported through onError.
            try {
                mMediaPlayer.setDataSource(mVideoUrl);
                // The surface view receives the player and the play-when-ready flag; its error and
                // start callbacks are forwarded to this class's hooks.
                videoView = new VideoSurfaceView(getContext(), mMediaPlayer, playWhenReady) {
                    @Override
                    public void onError(String message) {
                        MurgeVideoPlayerFiltered.this.onError(message);
                    }

                    @Override
                    public void onStart() {
                        MurgeVideoPlayerFiltered.this.onStart();
                    }
                };

                // A filter chosen before setup is applied to the new view here.
                videoView.setFilter(mFilterIndex);
                videoHolder.addView(videoView);
                setVideoSize(videoHolder);
            } catch (IOException | RuntimeException e) { stop(); onError(e.getMessage()); }
        }
    }

    protected void restart() {
        // Rewinds and plays again; the completion listener calls this when looping.
        mMediaPlayer.seekTo(0);
        play();
    }

    public void setAutoplay(boolean autoplay) { mAutoplay = autoplay; }

    public void setLoop(boolean loop) { mLoop = loop; }

    public void togglePlay() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @OnClick(R.id.root_view)
    protected void videoClick() { togglePlay(); }

    public void play() {
        // No player yet, or one released by stop: everything is built again and started once
        // ready.
        if (mMediaPlayer == null) {
            init(true);
        } else {
            mMediaPlayer.start();
            // The onStart hook also fires when an existing player resumes.
            onStart();
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            // Nulling the fields after release lets the next play rebuild through init.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (videoView != null) {
            videoHolder.removeView(videoView);
            videoView = null;
        }
    }

    public void setVideoSize(View view) {
        // Sets the given view's layout params to this view's measured size; the view must carry
        // RelativeLayout params or the cast fails.
        videoRatio = 1f;
        int videoWidth = getMeasuredWidth();
        int videoHeight = getMeasuredHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = videoWidth;
        params.height = videoHeight;
        view.setLayoutParams(params);
        invalidate();
    }

    public void setFilter(int index) {
        // Stored so views that init creates later also get it.
        mFilterIndex = index;

        if (videoView != null){
            videoView.setFilter(mFilterIndex);
        }
    }

    protected void onError(String message) {
        if (mListener != null) {
            mListener.onError(message);
        }
    }

    /**
     * Empty hook for subclasses, called on each start.
     */
    protected void onStart() { }

    public void setOnErrorListener(OnErrorListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
        mMediaPlayer = null;
        videoView = null;
    }
}
