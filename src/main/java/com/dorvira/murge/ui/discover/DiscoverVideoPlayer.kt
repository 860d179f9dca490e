/*
 * bind first cancels current playback, which logs an analytics event for it, then stores the new
 * id and callback, adds the player to the container and loads the recording's URL. Progress
 * updates are saved and forwarded to the callback. isBoundTo lets a holder check whether the
 * player currently sits in its own view.
 */
package com.dorvira.murge.ui.discover

import android.view.ViewGroup
import com.dorvira.mark2ui.MyApplication
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.view.MurgePreviewPlayer

// Shows a single video preview that is shared across the different viewholders
object DiscoverVideoPlayer {
    internal var video: MurgePreviewPlayer = MurgePreviewPlayer(MyApplication.getContext())
    internal var callback: Callback? = null
    internal var recordingId: Long = 0
    internal var playbackProgress = 0

    fun bind(container: ViewGroup?, recordingVO: RecordingVO?, callback: Callback?) {
        cancel()
        // 0 marks that no recording is bound.
        recordingId = if (recordingVO == null) 0 else recordingVO.id
        this.callback = callback
        if (recordingVO != null) {
            video.setListener(object : MurgePreviewPlayer.MurgePreviewPlayerListener {
                override fun onVideoPlayed() {
                }

                override fun onVideoProgress(progress: Int) {
                    playbackProgress = progress
                    callback?.onProgress(progress)
                }

                override fun onVideoFinished() {
                    callback?.onFinished()
                }
            })
            container?.addView(video)
            val url = MyApplication.getRecordingVideoUrl(recordingVO.user, recordingVO.id, recordingVO.secretKey)
            video.setData(url)
        }
    }

    fun cancel() {
        reportPlay()
        playbackProgress = 0

        video.reset()
        if (video.parent != null) {
            (video.parent as ViewGroup).removeView(video)
        }
    }

    private fun reportPlay() { // Report playback for a video that is unbinding
        // Progress is a percentage and the duration is taken as milliseconds; 50% of 30000 gives
        // 50*30000/100/1000 = 15 seconds. Multiplying first avoids losing precision to integer
        // division, and the result is truncated.
        val durationSecs = playbackProgress * video.mDuration / 100 / 1000
        Analytics.bundleScreenActionEvent("Play", "Recording", recordingId, "Duration", durationSecs)
    }

    /**
     * True only when the player's current parent is this exact view.
     */
    fun isBoundTo(view: ViewGroup): Boolean {
        if (video.parent != null) {
            val parent = video.parent as ViewGroup
            if (parent == view) {
                return true
            }
        }
        return false
    }

    interface Callback {
        fun onFinished()
        fun onProgress(percent: Int)
    }
}
