/*
 * Plays one recording of a murge chain, picked by the murge id and position in the fragment's
 * arguments. The recording id comes from a LiveData returned by MurgeChainModel.recordingAt, and
 * refresh reloads the player whenever that id changes. While ObjectCache has no recording for the
 * id, refresh asks the model to load that position and shows a black image. Playback controls pass
 * through to the player only while its view exists. Progress and finish events from the player go
 * to the listener set with setListener.
 */
package com.dorvira.murge.ui.videodetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import butterknife.BindView
import butterknife.ButterKnife
import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.Constants
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.murge.R
import com.dorvira.murge.model.MurgeChainModel
import com.dorvira.murge.view.MurgeVideoPlayer

class VideoDetailsFragmentNew : BaseFragment() {
    /**
     * Events that arrive while no listener is set are dropped.
     */
    interface VideoDetailsFragmentListener {
        fun onVideoProgress(position: Int)
        fun onVideoFinished()
    }

    private var mListener: VideoDetailsFragmentListener? = null
    private var murgeId = 0L
    private var position = 0
    private var recordingId: Long? = -1L

    private var recordingIdLiveData: MutableLiveData<Long>? = null

    @JvmField
    @BindView(R.id.video)
    var video: MurgeVideoPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_recording_details, container, false)
        unbinder = ButterKnife.bind(this, view)
        murgeId = arguments!!.getLong(Constants.ITEM_ID)
        position = arguments!!.getInt(Constants.ITEM_INDEX)

        recordingIdLiveData = MurgeChainModel.recordingAt(murgeId, position)

        // With no LiveData for this position, the fragment backs out and creates no view.
        if (recordingIdLiveData == null) {
            onBackPressed()
            return null
        }

        // The current value is shown at once; the observer then refreshes only when a different id
        // arrives, so the same id posted again does not reload the player.
        recordingId = recordingIdLiveData!!.value
        refresh()
        recordingIdLiveData!!.observe(this, object : Observer<Long?> {
            override fun onChanged(newRecordingId: Long?) {
                if (recordingId != newRecordingId) {
                    recordingId = newRecordingId
                    refresh()
                }
            }
        })

        return view
    }

    /**
     * Null when there is no id or the cache returns nothing for it, which refresh treats as still
     * loading.
     */
    private fun recordingData(): RecordingVO? {
        return if (recordingId != null) ObjectCache.getRecording(recordingId!!) else null
    }

    fun setListener(listener: VideoDetailsFragmentListener) {
        mListener = listener
    }

    /**
     * These controls do nothing once onDestroyView has cleared video.
     */
    fun togglePlay() {
        if (video != null) {
            video!!.togglePlay()
        }
    }

    fun play() {
        if (video != null) {
            video!!.play()
        }
    }

    fun stop() {
        if (video != null) {
            video!!.stop()
        }
    }

    fun pause() {
        if (video != null) {
            video!!.pause()
        }
    }

    fun reset() {
        if (video != null) {
            video!!.reset()
            video!!.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        pause()
    }

    /**
     * The player is released and the field cleared, so later control calls become no-ops.
     */
    override fun onDestroyView() {
        if (video != null) {
            video!!.destroy()
        }
        video = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        mListener = null
        super.onDestroy()
    }

    private fun refresh() {
        val vo = recordingData()

        if (vo == null) {

            // A later id change on the LiveData reruns refresh, and a cached recording then takes
            // the else branch.
            MurgeChainModel.loadPosition(murgeId, position)

            video!!.loadImage(R.drawable.black)
            video!!.reset()

        } else {
            // Clearing the flag in the arguments also covers a recreated view, since it reads the
            // same Bundle.
            video!!.setAutoplay(arguments!!.getBoolean(AUTOPLAY))
            video!!.setPreload(true)
            // Autoplay only applies to the first load
            arguments!!.putBoolean(AUTOPLAY, false)

            video!!.loadImage(arguments!!.getString(Constants.ITEM_IMAGE))
            video!!.setListener(object : MurgeVideoPlayer.MurgeVideoPlayerListener {
                override fun onVideoPlayed() {
                    // Each play adds one to playCount on the recording object the cache returns.
                    val recordingVO = recordingData()!!
                    recordingVO.playCount++
                }

                override fun onVideoFinished() {
                    if (mListener != null) {
                        mListener!!.onVideoFinished()
                    }
                }

                override fun onVideoProgress(position: Int) {
                    if (mListener != null) {
                        mListener!!.onVideoProgress(position)
                    }
                }
            })
            video!!.setData(vo.user, vo.id, vo.secretKey, true)
        }
    }

    companion object {
        /**
         * Bundle key for the autoplay flag.
         */
        private var AUTOPLAY = "autoplay"

        /**
         * Packs the murge id, position, placeholder image URL and autoplay flag into the arguments
         * that onCreateView and refresh read.
         */
        fun newInstance(
            murgeId: Long,
            position: Int,
            imageUrl: String?,
            autoPlay: Boolean
        ): VideoDetailsFragmentNew {
            val vdfn = VideoDetailsFragmentNew()
            val bundle = Bundle()
            bundle.putLong(Constants.ITEM_ID, murgeId)
            bundle.putInt(Constants.ITEM_INDEX, position)
            bundle.putString(Constants.ITEM_IMAGE, imageUrl)
            bundle.putBoolean(AUTOPLAY, autoPlay)
            vdfn.setArguments(bundle)
            return vdfn
        }
    }
}
