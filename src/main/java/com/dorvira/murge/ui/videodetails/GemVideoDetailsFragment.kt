/*
 * Plays a single recording inside a MurgeVideoPlayer, configured from the arguments that
 * newInstance sets: a recording id, a preview image URL and an autoplay flag. onCreateView binds
 * the views and calls refresh. refresh looks the recording up in ObjectCache and either blanks the
 * player or wires it up and hands it the recording's data. Play-control methods let the host drive
 * playback, and player events are forwarded to an optional VideoDetailsFragmentListener.
 */
package com.dorvira.murge.ui.videodetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife

import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.Constants
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.murge.R
import com.dorvira.murge.view.MurgeVideoPlayer

class GemVideoDetailsFragment : BaseFragment() {

    /**
     * Null after onDestroyView, which is why every control method checks it first.
     */
    @JvmField @BindView(R.id.video) var video: MurgeVideoPlayer? = null
    private var mListener: VideoDetailsFragmentListener? = null
    private var recordingId: Long? = -1L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_recording_details, container, false)
        unbinder = ButterKnife.bind(this, v)

        recordingId = arguments!!.getLong(Constants.ITEM_ID)

        if (recordingId == null) {
            onBackPressed()
            return null
        }

        refresh()

        return v
    }

    private fun recordingData(): RecordingVO? {
        if (recordingId != null) {
            return ObjectCache.getRecording(recordingId!!)
        } else {
            return null;
        }
    }

    fun setListener(listener: VideoDetailsFragmentListener) {
        mListener = listener
    }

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
        }
        video?.setVisibility(View.GONE)
    }

    override fun onPause() {
        super.onPause()
        // Pausing along with the fragment stops the video from playing on while the fragment is
        // not resumed.
        pause()
    }

    override fun onDestroyView() {
        // The player is destroyed while its view still exists, and the reference is dropped so
        // later control calls do nothing.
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
            //there are no recordings, so hide all
            video!!.loadImage(R.drawable.black)
            video!!.reset()
        } else {
            // Autoplay is read from the arguments and then cleared below, so a later refresh, or a
            // view recreated from the same arguments, does not autoplay again.
            video!!.setAutoplay(arguments!!.getBoolean(AUTOPLAY))
            video!!.setPreload(true)

            //data has loaded, only autoplay the first time
            arguments!!.putBoolean(AUTOPLAY, false)

            //load the preview image
            video!!.loadImage(arguments!!.getString(Constants.ITEM_IMAGE))

            video!!.setListener(object : MurgeVideoPlayer.MurgeVideoPlayerListener {

                override fun onVideoPlayed() {
                    //increment the number of plays locally.
                    recordingData()!!.playCount++
                }

                override fun onVideoFinished() {
                    // Finish and progress events are forwarded only when a listener was set
                    // through setListener; onDestroy clears it.
                    if (mListener != null) {
                        mListener!!.onVideoFinished()
                    }
                }

                override fun onVideoProgress(progress: Int) {
                    if (mListener != null) {
                        mListener!!.onVideoProgress(progress)
                    }
                }
            })

            // Handing over the user, id and secret key comes last, after autoplay, preload,
            // preview image and listener are configured.
            video!!.setData(vo.user, vo.id, vo.secretKey, true)
        }
    }

    interface VideoDetailsFragmentListener {

        fun onVideoFinished()

        fun onVideoProgress(progress: Int)
    }

    companion object {

        /**
         * Bundle key for the autoplay flag; refresh rewrites it to false after its first use.
         */
        private val AUTOPLAY = "autoplay"

        /**
         * Packs the arguments that onCreateView and refresh read back; imageUrl may be null.
         */
        fun newInstance(recordingId: Long, imageUrl: String?, autoPlay: Boolean): GemVideoDetailsFragment {

            val newInstance = GemVideoDetailsFragment()
            val bundle = Bundle()
            bundle.putLong(Constants.ITEM_ID, recordingId)
            bundle.putString(Constants.ITEM_IMAGE, imageUrl)
            bundle.putBoolean(AUTOPLAY, autoPlay)
            newInstance.arguments = bundle
            return newInstance
        }
    }
}
