/*
 * A muted video preview that starts playing by itself once two separate events have both happened:
 * the surface view reports its surface, and setData supplies a file. Each event calls init(). When
 * both flags are set, init() destroys any existing ExoVideoPlaybackManager and starts a fresh one
 * on that surface. Playback callbacks then drive visibility: the view is hidden when data is set,
 * shown on MPS_STARTED and hidden again on MPS_FINISHED. Progress is passed to the listener as a
 * percentage of the duration that the manager reported.
 */
package com.dorvira.murge.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.dorvira.mark2ui.ExoVideoPlaybackManager
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.PlaybackState
import com.dorvira.mark2ui.VideoPlaybackListener
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R

class MurgePreviewPlayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), VideoPlaybackListener {

    @JvmField
    @BindView(R.id.video_view)
    var videoView: MurgeVideoPlayerSurface? = null

    private var mSurface: MurgeVideoPlayerSurface? = null
    private var mVideoUrl: String? = null
    private var mListener: MurgePreviewPlayerListener? = null
    private var playbackManager: ExoVideoPlaybackManager? = null
    private var hasData = false
    private var surfaceInitialised = false

    private val isReady: Boolean
        get() = surfaceInitialised && hasData

    var mDuration: Long = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.video_preview_player, this, true)
        ButterKnife.bind(this)
        // The surface can arrive before or after setData, so both paths call init() and only the
        // second one starts playback.
        videoView!!.setOnSurfaceAvailableListener(object : MurgeVideoPlayerSurface.Callback {
            override fun onSurfaceAvailable(surface: MurgeVideoPlayerSurface) {
                mSurface = surface
                surfaceInitialised = true
                init()
            }
        })
    }

    /**
     * Listener for the player.
     *
     * @param listener
     */
    fun setListener(listener: MurgePreviewPlayerListener?) {
        mListener = listener
    }

    /**
     * Set the data source for the video player.
     *
     * @param recordingFilename
     */
    fun setData(recordingFilename: String) {
        mVideoUrl = recordingFilename
        // The view stays invisible until onPlaybackStateChanged reports MPS_STARTED, so no blank
        // surface is shown.
        visibility = View.INVISIBLE
        hasData = true
        init()
    }

    /**
     * Initialise the video player. Checks details have been set.
     */
    private fun init() {
        if (isReady) {
            // A new file or surface always rebuilds the manager, because the manager keeps the URL
            // it was created with.
            reset()
            play()
        }
    }

    /**
     * Stop the video.
     */
    fun stop() {
        if (playbackManager != null) {
            playbackManager!!.stop()
        }
    }

    /**
     * Pause it.
     */
    fun pause() {
        if (playbackManager != null) {
            playbackManager!!.pause()
        }
    }

    /**
     * Start it.
     */
    fun play() {
        if (!isReady) {
            return
        }
        if (playbackManager == null) {
            createPlaybackManager()
        }
        // If construction failed in createPlaybackManager, playbackManager is still null and the
        // safe call skips start.
        playbackManager?.start(mSurface!!.surface)
    }

    /**
     * Create the video playback manager.
     */
    private fun createPlaybackManager() {
        if (playbackManager != null) {
            playbackManager!!.destroy()
        }
        try {
            playbackManager = ExoVideoPlaybackManager(MyApplication.getContext(), this, mVideoUrl)
            playbackManager!!.setMute(true)
        } catch (e: Exception) {
            // Construction errors are reported to Analytics instead of being thrown to the caller.
            Analytics.sendError("Playback", e)
        }
    }


    /**
     * Toggle play pause state.
     */
    fun togglePlay() {
        if (playbackManager != null && playbackManager!!.state == PlaybackState.MPS_STARTED) {
            pause()
        } else {
            play()
        }
    }

    /**
     * Initialise the video player.
     */
    fun initVideo() {
        init()
    }

    /**
     * Destroy it.
     */
    fun releaseVideo() {
        if (playbackManager != null) {
            playbackManager!!.destroy()
        }
        playbackManager = null
    }

    /**
     * Reset things.
     */
    fun reset() {
        if (playbackManager != null) {
            playbackManager!!.destroy()
            playbackManager = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }

    override fun onProgress(progress: Long) {
        // The Long division truncates before rounding: progress 1500 and duration 4000 give
        // 150000/4000 = 37, so the listener gets 37. A duration of zero or less always gives 0.
        if (mListener != null) mListener!!.onVideoProgress(if (mDuration <= 0) 0 else Math.round((progress * 100 / mDuration).toFloat()))
    }

    override fun onBufferUpdate(bufferedPercent: Int) {
    }

    override fun setDuration(duration: Long) {
        mDuration = duration
    }

    override fun onPlaybackStateChanged(newState: PlaybackState, data: String?) {
        when (newState) {
            PlaybackState.MPS_STARTED -> visibility = View.VISIBLE
            PlaybackState.MPS_FINISHED -> {
                visibility = View.INVISIBLE
                if (mListener != null) {
                    mListener!!.onVideoFinished()
                }
            }

            else -> { // Ignore other states
            }
        }
    }

    fun destroy() {
        // The listener is cleared first, so callbacks fired while the manager is destroyed find no
        // listener.
        setListener(null)
        reset()
        mListener = null
        mSurface = null
        videoView!!.destroy()
    }

    interface MurgePreviewPlayerListener {
        fun onVideoFinished()
        fun onVideoPlayed()
        fun onVideoProgress(progress: Int)
    }
}
