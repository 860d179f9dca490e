/*
 * Plays one remote video on a SurfaceView-backed surface, showing a still image until playback
 * starts and an error line if it fails. The surface callback and setData each call init, and init
 * acts only once both have arrived, so they can come in either order; a play requested earlier
 * only sets autoplay, which init then consumes. Playback runs through an ExoVideoPlaybackManager,
 * whose state callbacks drive the spinner, still, progress bar and error text. reset tears the
 * manager down, first reporting a play to analytics and the server if the clip reached the started
 * state.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.ExoVideoPlaybackManager;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.PlaybackState;
import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.mark2ui.VideoPlaybackListener;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;

import io.reactivex.observers.DisposableObserver;

public class MurgeVideoPlayer extends RelativeLayout implements VideoPlaybackListener {
    /**
     * Random tag appended only to the state log lines, to tell instances apart.
     */
    private int id = UiUtil.randomInt(1000);
    @BindView(R.id.loading_animation)
    ProgressBar loadingAnimation;
    @BindView(R.id.video_view)
    MurgeVideoPlayerSurface videoView;
    @BindView(R.id.video_still)
    ImageView videoStill;
    @BindView(R.id.progressBar)
    ProgressBarView progressBar;
    @BindView(R.id.error_text)
    TextView errorText;
    private ExoVideoPlaybackManager playbackManager;
    private String mVideoUrl;
    private String mStillUrl;
    /**
     * Set by either setData overload; together with surfaceInitialised it forms the readiness test
     * in isReady.
     */
    private boolean hasData = false;
    protected boolean surfaceInitialised = false;

    private long recordingId = 0L;

    private boolean reportPlays = false;

    /**
     * Set when the manager reports MPS_STARTED and cleared by reset after it reports the play, so
     * each started session is reported once through reset.
     */
    private boolean hasPlayed = false;

    /**
     * Guards event-bus registration so play registers once and reset unregisters only what was
     * registered.
     */
    private boolean registeredForPlayEvents = false;

    /**
     * One-shot flag: init clears it before calling play, so a later init does not start playback
     * again.
     */
    private boolean mAutoplay = false;

    private boolean mLoop = false;

    private boolean mPreload = false;

    private boolean shouldProgressBarBeInvisible = false;

    /**
     * Last value from setDuration in milliseconds, used as the divisor for the percentage sent to
     * the listener.
     */
    private long duration = 0;

    private MurgeVideoPlayerListener mListener;

    protected MurgeVideoPlayerSurface mSurface;

    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Focus changes are ignored; the same instance is passed to every request and abandon call so
     * the system can match them.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = focusChange -> {};

    public interface MurgeVideoPlayerListener {
        void onVideoFinished();
        void onVideoPlayed();
        void onVideoProgress(int percentComplete);
    }

    public MurgeVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MurgeVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.video_player, this, true);
        ButterKnife.bind(this);
        // The callback can run again each time the surface is recreated, which re-runs init and so
        // resets the player.
        videoView.setOnSurfaceAvailableListener(surface -> {
            mSurface = surface;
            surfaceInitialised = true;
            init();
        });
    }

    public void setAutoplay(boolean autoplay) {
        mAutoplay = autoplay;
    }

    public void setLoop(boolean mLoop) { this.mLoop = mLoop; }

    public void setPreload(boolean preload) {
        mPreload = preload;
    }

    public void setListener(MurgeVideoPlayerListener listener) { mListener = listener; }

    public void shouldProgressBarBeInvisible(boolean progressBarInvisible) {
        shouldProgressBarBeInvisible = progressBarInvisible;

        if (shouldProgressBarBeInvisible) {
            progressBar.setVisibility(INVISIBLE);
        } else {
            progressBar.setVisibility(VISIBLE);
        }

        invalidate();
    }

    /**
     * Builds both URLs from the clip and recording ids through MyApplication; only this overload
     * sets recordingId and reportPlays, and the two-string overload leaves them as they were.
     */
    public void setData(long clipId, long recordingId, String videoUrl, boolean reportPlays) {
        mVideoUrl = MyApplication.getRecordingVideoUrl(clipId, recordingId, videoUrl);
        mStillUrl = MyApplication.getRecordingStillUrl(clipId, recordingId);

        this.recordingId = recordingId;
        this.reportPlays = reportPlays;
        hasData = true;
        init();
    }

    public void setData(String videoUrl, String stillUrl) {
        mVideoUrl = videoUrl;
        mStillUrl = stillUrl;
        hasData = true;
        init();
    }

    /**
     * Does nothing until isReady; then drops any previous manager through reset, optionally
     * creates a fresh one for preloading, shows the still and starts playback if play was
     * requested early.
     */
    protected void init() {
        if (isReady()) {
            reset();
            preload();

            if (mStillUrl != null) {
                loadImage(mStillUrl);
            }

            if (mAutoplay) {
                mAutoplay = false;
                play();
            }
        }
    }

    public void stop() {
        audioManager.abandonAudioFocus(afChangeListener);
        if (playbackManager != null) {
            // The play is reported first, from the position the manager holds before stop is
            // called.
            notifyPlay();
            playbackManager.stop();
        }
    }

    public void pause() {
        audioManager.abandonAudioFocus(afChangeListener);

        if (playbackManager != null) {
            playbackManager.pause();
        }
    }

    public void play() {
        // Not ready yet: the request is remembered so init starts playback once the surface and
        // data are both in.
        if (!isReady()) {
            setAutoplay(true);
        } else {
            if (!registeredForPlayEvents) {
                DorviRaEngine.engine().eventBus().register(this);
                registeredForPlayEvents = true;
            }

            if (playbackManager == null) {
                createPlaybackManager();
            }
            // Creation failures are caught and reported inside createPlaybackManager, leaving the
            // field null, so playback is skipped.
            if (playbackManager == null) { return; }

            audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
            // getSurface returns the SurfaceView itself, which is passed as the render target.
            playbackManager.start(mSurface.getSurface());
        }
    }

    private void createPlaybackManager() {
        // Any existing manager is destroyed first, so a repeat call, as preload makes on MPS_IDLE,
        // replaces the old one.
        if (playbackManager != null) { playbackManager.destroy(); }
        try {
            playbackManager = new ExoVideoPlaybackManager(
                    MyApplication.getContext(),
                    this,
                    mVideoUrl);
        } catch (Exception e) { Analytics.INSTANCE.sendError("Playback", e); }
    }

    public void togglePlay() {
        // Only the started state counts as playing; any other state, or no manager at all, leads
        // to play.
        if (playbackManager != null && playbackManager.getState() == PlaybackState.MPS_STARTED) {
            pause();
        } else {
            play();
        }
    }

    public void initVideo() { init(); }

    public void releaseVideo() {
        if (playbackManager != null) {
            playbackManager.destroy();
        }
        playbackManager = null;
    }

    protected boolean isReady() {
        return (surfaceInitialised && hasData);
    }

    public void reset() {
        if (registeredForPlayEvents) {
            DorviRaEngine.engine().eventBus().unregister(this);
            registeredForPlayEvents = false;
        }

        audioManager.abandonAudioFocus(afChangeListener);
        loadingAnimation.setVisibility(View.GONE);
        videoStill.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        hideError();

        if (playbackManager != null) {
            // A session that reached MPS_STARTED is reported here, to analytics and the listener,
            // before the manager is destroyed.
            if (hasPlayed) {
                notifyPlay();
                if (mListener != null) {
                    mListener.onVideoPlayed();
                }
                hasPlayed = false;
            }

            playbackManager.destroy();
            playbackManager = null;
        }
    }

    protected void preload() {
        if (mPreload) {
            createPlaybackManager();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    private void notifyPlay() {
        if (reportPlays && playbackManager != null) {
            // Position 0 means nothing was watched, so no event is sent; whole seconds are
            // reported, e.g. 12,345 ms gives 12.
            if (playbackManager.getCurrentPosition() != 0) {
                int seconds = (int) Math.floor(playbackManager.getCurrentPosition() / 1000);

                Analytics.INSTANCE
                        .bundleScreenActionEvent("Play",
                                "Recording", recordingId > 0 ? recordingId : 0L,
                                "Duration", seconds);

                // The server call's result and errors are ignored; the observer only triggers the
                // call.
                ObservableHelper.call(
                        RecordingManager.notifyPlay(recordingId, seconds),
                        MyApplication.getActivity()).subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String string) { }

                    @Override
                    public void onError(Throwable e) { }

                    @Override
                    public void onComplete() { }
                });
            }
        }
    }

    @Override
    public void onBufferUpdate(int percentBuffered) {
        // Manager callbacks are posted to the current activity's UI thread before touching views.
        MyApplication.getActivity().runOnUiThread(() -> {
            if (!shouldProgressBarBeInvisible) {
                progressBar.setBuffered(percentBuffered);
            }
        });
    }

    @Override
    public void onProgress(long currentMs) {
        MyApplication.getActivity().runOnUiThread(() -> {
            if (!shouldProgressBarBeInvisible) {
                progressBar.setProgress(currentMs);
            }

            // Integer percentage: 30,000 ms into a 120,000 ms clip gives 3,000,000 / 120,000 = 25.
            if (mListener != null) { mListener.onVideoProgress(Math.round(currentMs * 100 / duration)); }
        });
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state, String errorMessage) {
        switch (state) {
            case MPS_PREPARING:
                System.out.println("MPS_PREPARING " + id);
                // Preloading players prepare without showing the spinner; the still stays visible
                // either way.
                if (!mPreload) { loadingAnimation.setVisibility(View.VISIBLE); }

                videoStill.setVisibility(VISIBLE);
                break;

            case MPS_IDLE:
                System.out.println("MPS_IDLE " + id);
                // Preloading players build a new manager when the current one goes idle.
                if (mPreload) { preload(); }
                break;

            case MPS_STARTED:
                System.out.println("MPS_STARTED " + id);
                loadingAnimation.setVisibility(View.GONE);
                if (!shouldProgressBarBeInvisible) {
                    progressBar.setVisibility(VISIBLE);
                }
                videoView.setVisibility(VISIBLE);
                videoStill.setVisibility(GONE);

                // Marks the session so reset later reports it as a play.
                hasPlayed = true;
                break;

            case MPS_PAUSED:
                System.out.println("MPS_PAUSED " + id);
                loadingAnimation.setVisibility(View.GONE);
                break;

            case MPS_FINISHED:
                System.out.println("MPS_FINISHED " + id);
                if (mListener != null) { mListener.onVideoFinished(); }

                if (mLoop) {
                    // Looping seeks back to the start; otherwise reset reports the play, destroys
                    // the manager and shows the still again.
                    playbackManager.seekTo(0);
                } else {
                    reset();
                }
                break;

            case MPS_ERROR:
                System.out.println("MPS_ERROR " + id + ":" + errorMessage);
                loadingAnimation.setVisibility(View.GONE);
                if (!shouldProgressBarBeInvisible) {
                    progressBar.setVisibility(VISIBLE);
                }
                videoView.setVisibility(VISIBLE);
                videoStill.setVisibility(GONE);

                // Error state uses the started layout, with the video area shown, plus the error
                // text.
                showError(errorMessage);
                break;
        }
    }

    @Override
    public void setDuration(long ms) {
        duration = ms;
        // The bar's maximum is in the same milliseconds that onProgress passes to setProgress.
        progressBar.setMax(ms);
    }

    public void showError(String errorMessage) {
        MyApplication.getActivity().runOnUiThread(() -> {
            // A null message falls back to the generic unknown-error string.
            errorText.setText(errorMessage != null ? errorMessage :
                    MyApplication.getActivity().getString(R.string.error_unknown));
            errorText.setVisibility(View.VISIBLE);
        });
    }

    protected void hideError() {
        MyApplication.getActivity().runOnUiThread(() -> {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        });
    }

    public void loadImage(String url) {
        // Keeps mStillUrl matching what is shown; a black image is the default.
        mStillUrl = url;
        ImageLoader
                .into(videoStill)
                .defaultImageId(R.drawable.black)
                .load(mStillUrl);
    }

    public void loadImage(int resourceId) {
        ImageLoader
                .into(videoStill)
                .load(resourceId);
    }

    public void destroy() {
        audioManager.abandonAudioFocus(afChangeListener);
        // Clearing the listener before reset means reset's final onVideoPlayed callback is not
        // delivered.
        setListener(null);
        reset();

        mListener = null;
        mSurface = null;

        // Also clears the surface wrapper's listener and references, so no later surface callback
        // re-runs init.
        videoView.destroy();
    }
}
