/*
 * Wraps one ExoPlayer instance that plays a single progressive video from a URL and reports its
 * life cycle to a VideoPlaybackListener. The constructor builds and prepares the player at once.
 * start attaches a TextureView or SurfaceView and begins playback, while pause, stop, seekTo,
 * setLoop and setMute adjust it. Player callbacks are mapped to PlaybackState values, and while
 * playing, a Timer reports position and buffered percentage on the main thread every 200 ms.
 * destroy comes last: it stops the timer, detaches the listeners and releases the player, and
 * afterwards the methods that check for a null player do nothing.
 */
package com.dorvira.mark2ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.video.VideoListener;
import com.dorvira.model.io.Analytics;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Timer;
import java.util.TimerTask;

public class ExoVideoPlaybackManager implements Player.EventListener, VideoListener {

    /**
     * Milliseconds between progress reports, which gives five per second.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 200;
    /**
     * Shared by all instances and installed as the process-wide CookieHandler.
     * HttpURLConnection-based requests anywhere in the process then keep cookies, but only from
     * the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Shared across instances and used only by the data source factories; the player itself gets a
     * separate meter built in the constructor.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    private SimpleExoPlayer player;
    private Timer mProgressTimer = null;
    private Context mContext = null;
    private float previousVolume = 1f;
    private VideoPlaybackListener mListener;
    private DataSource.Factory mediaDataSourceFactory;
    private String userAgent;

    /**
     * Last state passed to the listener; null until the constructor sets MPS_PREPARING.
     */
    private PlaybackState mState;

    public ExoVideoPlaybackManager(Context context, VideoPlaybackListener listener, String video_url) {
        super();

        // Assigned before the first setState so the listener receives the MPS_PREPARING
        // notification.
        mListener = listener;

        setState(PlaybackState.MPS_PREPARING);

        // Must come before buildDataSourceFactory, which reads userAgent for the HTTP factory.
        userAgent = ExoVideoPlaybackManager.getUserAgent(context);
        mediaDataSourceFactory = buildDataSourceFactory(context, true);

        // Reference comparison: the default is replaced only when a different handler or none is
        // installed, and later instances do not reset it.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        LoadControl loadControl = new DefaultLoadControl();

        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        // This is the MediaSource representing the media to be played.

        MediaSource videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(Uri.parse(video_url));

        // Registered before prepare, so the ready, ended and error callbacks of this preparation
        // reach onPlayerStateChanged and onPlayerError.
        player.addListener(this);
        player.addVideoListener(this);
        player.prepare(videoSource);
    }

    private DataSource.Factory buildDataSourceFactory(Context context, boolean useBandwidthMeter){
        return new DefaultDataSourceFactory(context,
                useBandwidthMeter ? BANDWIDTH_METER : null,
                buildHttpDataSourceFactory(useBandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent,
                useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Builds a string of the form package/version (Linux;Android release) followed by a fixed
     * suffix. Example: package p, version 1.0 and release X give "p/1.0 (Linux;Android X) /" plus
     * the suffix. If the package lookup fails, the version becomes "?" and the package name, read
     * first, is kept.
     */
    public static String getUserAgent(Context context) {
        String packageName = "";
        String versionName;
        try {
            packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return packageName + "/" + versionName
                + " (Linux;Android " + Build.VERSION.RELEASE
                + ") /2.10.4";
    }

    private void startProgress() {
        // Only one timer runs at a time, so repeated STARTED transitions do not stack them.
        if (mProgressTimer == null) {
            mProgressTimer = new Timer();

            TimerTask mProgressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer's own thread, so the player is read on the main
                    // looper instead. The null checks cover a destroy that ran before the posted
                    // block.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (mListener != null && player != null) {
                            mListener.onProgress(player.getCurrentPosition());
                            mListener.onBufferUpdate(player.getBufferedPercentage());
                        }
                    });
                }
            };
            mProgressTimer.schedule(mProgressTimerTask, 0, PROGRESS_UPDATE_INTERVAL);
        }
    }

    private void stopProgress() {
        if (mProgressTimer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and startProgress
            // builds a new one.
            mProgressTimer.cancel();
            mProgressTimer = null;
        }
    }

    public PlaybackState getState() {
        return mState;
    }

    private void setState(PlaybackState state) {
        setState(state, null);
    }

    private void setState(PlaybackState state, String msg) {
        // Repeated callbacks with the same state, such as READY arriving again while playing, do
        // not notify the listener twice.
        if (state != mState) {
            mState = state;
            if (mListener != null) {
                mListener.onPlaybackStateChanged(mState, msg);
            }
        }
    }


    /**
     * Views other than TextureView or SurfaceView leave the output surface as it was, but playback
     * is still requested.
     */
    public void start(View videoContainer) {

        if (videoContainer instanceof TextureView) {
            player.setVideoTextureView((TextureView) videoContainer);
        }
        else if (videoContainer instanceof SurfaceView){
            player.setVideoSurfaceView((SurfaceView) videoContainer);
        }

        player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Rewinds and detaches the surface without releasing the player, so a later start with a view
     * plays again from the beginning.
     */
    public void stop() {
        if (player != null) {
            player.seekTo(0);
            player.setVideoSurface(null);
            player.setPlayWhenReady(false);
        }
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Within this callback only READY and ENDED change the reported state; buffering and idle
        // callbacks leave the last one in place.
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {

                setState(PlaybackState.MPS_STARTED);
                startProgress();
            } else {

                setState(PlaybackState.MPS_PAUSED);
                stopProgress();
            }

            // The duration is reported on every READY callback, both when starting and when
            // pausing.
            mListener.setDuration(player.getDuration());
        } else if (playbackState == Player.STATE_ENDED) {
            stopProgress();
            // Two notifications in a row: the listener sees FINISHED, then IDLE.
            setState(PlaybackState.MPS_FINISHED);
            setState(PlaybackState.MPS_IDLE);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    public void setLoop(boolean isLoop) {
        if (player != null) {
            // Repeat-all over the single source loops this one video.
            player.setRepeatMode(isLoop ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        // The exception message goes to analytics before the listener is told, and the listener
        // gets the fixed text "Playback error" instead.
        Analytics.INSTANCE.bundleScreenActionEvent("Error", "Type", "Playback", "Message", exception.getMessage());
        stopProgress();
        setState(PlaybackState.MPS_ERROR, "Playback error");
    }

    /**
     * Seeks to a position specified in milliseconds.
     *
     * @param positionMs The seek position.
     */
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    public void next() {
        // With one progressive source the timeline has one window, so 0 < 1 - 1 fails and nothing
        // happens; a next window exists only when the timeline has several.
        Timeline timeline = player.getCurrentTimeline();
        if (timeline != null) {
            int windowIndex = player.getCurrentWindowIndex();
            // Check whether a next window exists.
            if (windowIndex < timeline.getWindowCount() - 1) {
                player.seekToDefaultPosition(windowIndex + 1);
            }
        }
    }

    private void previous() {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline != null) {
            int windowIndex = player.getCurrentWindowIndex();
            // Without a previous window, restart the current one.
            if (windowIndex <= 0) {
                player.seekTo(0);
            } else {
                // Example: at window 2, this seeks to the default position of window 1.
                player.seekToDefaultPosition(windowIndex - 1);
            }
        }
    }

    public void destroy() {

        System.out.println("Destroying ExoVideoPlaybackManager");

        // The timer stops first so no more progress posts are queued. Listeners are removed before
        // release so no callbacks arrive for a released player.
        stopProgress();
        if (player != null) {
            player.setVideoSurface(null);
            player.removeListener(this);
            player.removeVideoListener(this);
            player.release();
        }

        player = null;
        mListener = null;
        mContext = null;
        mediaDataSourceFactory = null;
    }

    /**
     * Example: at volume 0.6, muting stores 0.6 and sets 0, and unmuting restores 0.6.
     */
    public void setMute(boolean mute){
        // The volume is saved only when muting from a non-zero volume, so muting twice keeps it,
        // and unmuting before any mute sets full volume, the initial value.
        if (mute && player.getVolume() > 0)
            previousVolume = player.getVolume();
        player.setVolume(mute ? 0 : previousVolume);
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    public void onVideoEnabled(DecoderCounters counters) {
    }

    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    public void onVideoInputFormatChanged(Format format) {
    }

    public void onDroppedFrames(int count, long elapsedMs) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    public void onVideoDisabled(DecoderCounters counters) {
    }
}
