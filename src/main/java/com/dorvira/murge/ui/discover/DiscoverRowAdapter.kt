/*
 * Drives one horizontal row of recordings for a murge chain. setData swaps in the chain's list of
 * live recording ids, and each bind resolves an id through ObjectCache, asking MurgeChainModel to
 * load that position when it isn't cached yet. A trailing extra cell lets the user record a new
 * track from the newest loaded recording. Preview playback is coordinated through a (row,
 * position) pair held in FeedDiscoverViewModel: onRowScrollStopped writes it and rebinds that
 * cell, and bind attaches DiscoverVideoPlayer only to the matching cell when the subclass's
 * canPlay allows it.
 */
package com.dorvira.murge.ui.discover

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.dorvira.mark2ui.MyApplication
import com.dorvira.model.data.ObjectCache
import com.dorvira.murge.model.MurgeChainModel
import com.dorvira.murge.ui.feed.FeedDiscoverViewModel

import java.util.ArrayList

private const val PLAYBACK_ENABLED = true

private const val TYPE_VIDEO = 0
private const val TYPE_NEW_MURGE = 1

abstract class DiscoverRowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Chain whose recordings fill this row, passed to MurgeChainModel when a slot still needs
     * loading.
     */
    private var murgeId: Long = 0
    private var data: ArrayList<MutableLiveData<Long>>? = ArrayList()

    /**
     * Identifies this row inside the shared playing pair; -1 until the owner assigns it, so no
     * cell matches before that.
     */
    var rowIndex = -1

    override fun getItemCount(): Int {
        // The extra cell is the new-murge button after the last recording, and an empty list shows
        // nothing, not even the button. With 3 recordings, for example, there are 4 items.
        return if (data!!.isEmpty()) 0 else data!!.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_VIDEO) DiscoverRowItemViewHolder(parent) else NewMurgeViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DiscoverRowItemViewHolder) {
            val recordingId = data?.get(position)?.value
            val recording = if (recordingId != null)
                ObjectCache.getRecording(recordingId)
            else
                null
            holder.bind(recording)
            if (recording == null) {
                holder.itemView.setOnClickListener(null)
                // The slot has no cached recording yet, so its click action is cleared and the
                // model is asked to load this position.
                MurgeChainModel.loadPosition(murgeId, position)
            } else {
                holder.itemView.setOnClickListener {
                    DiscoverVideoPlayer.cancel()
                    val activity = MyApplication.getActivity()
                    activity
                            .showMurge(
                                    recording.id,
                                    position,
                                    MyApplication.getRecordingStillUrl(recording.user, recording.id),
                                    false,
                                    false,
                                    false
                            )
                }

                // The pair names which row and cell should play. Any other cell still holding the
                // player is cancelled, so a recycled holder stops showing a stale preview.
                val (first, second) = ViewModelProviders.of(MyApplication.getActivity() as FragmentActivity)
                        .get(FeedDiscoverViewModel::class.java).playingDiscoverPosition
                if (canPlay() && first == rowIndex && second == position) {
                    DiscoverVideoPlayer.bind(holder.mVideoPreviewHolder, recording, object: DiscoverVideoPlayer.Callback {
                        override fun onProgress(progress: Int) {
                            MyApplication
                                    .getActivity()
                                    .runOnUiThread { holder.setProgress(progress) }
                        }
                        override fun onFinished() {
                            MyApplication.getActivity().runOnUiThread {
                                // Advances only while another video follows. With n recordings
                                // itemCount is n+1, so positions up to n-2 advance, the last video
                                // at n-1 does not, and the new-murge cell is never targeted.
                                if (position < itemCount - 2)
                                    onStartedPlayback(position + 1)
                            }
                        }
                    })
                } else if (DiscoverVideoPlayer.isBoundTo(holder.mVideoPreviewHolder)) {
                    DiscoverVideoPlayer.cancel()
                }
            }
        } else if (holder is NewMurgeViewHolder) {
            // The four key values pulse the button, and REVERSE plays them back and forth without
            // end.
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 0.9f, 1.05f, 0.95f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 0.9f, 1.05f, 0.95f)
            val animator = ObjectAnimator.ofPropertyValuesHolder(holder.mMurgeButton, scaleX, scaleY)
            animator.duration = 500
            animator.repeatCount = ObjectAnimator.INFINITE
            animator.repeatMode = ObjectAnimator.REVERSE
            // Auto-cancel ends any earlier animator on the same button and properties, so repeated
            // binds don't stack pulses.
            animator.setAutoCancel(true)
            animator.start()

            holder.itemView.setOnClickListener {
                if (data == null) return@setOnClickListener
                // Record from the most recent recording that is already loaded
                for (i in data!!.size - 1 downTo 0) {
                    val recordingId = data!![i].value
                    val recording = if (recordingId != null)
                        ObjectCache.getRecording(recordingId)
                    else
                        null
                    if (recording != null) {
                        MyApplication.recordTrackFromRecording(recording)
                        return@setOnClickListener
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The cell just past the last recording (position equal to the list size) is the new-murge
        // button.
        return if (data != null && position == data!!.size) TYPE_NEW_MURGE else TYPE_VIDEO
    }

    fun setData(murgeId: Long) {
        this.murgeId = murgeId
        this.data = MurgeChainModel.getMurge(murgeId)
        notifyDataSetChanged()
    }

    fun onRowScrollStopped(firstVisiblePosition: Int) {
        val feedViewModel = ViewModelProviders.of(MyApplication.getActivity() as FragmentActivity)
                .get(FeedDiscoverViewModel::class.java)
        // The pair is stored before the rebind, so onBindViewHolder sees this cell as the playing
        // one.
        feedViewModel.playingDiscoverPosition = Pair(rowIndex, firstVisiblePosition)
        notifyItemChanged(firstVisiblePosition)
    }

    /**
     * Gates preview playback for this row. When it returns false, even the cell named in the
     * playing pair stays still.
     */
    abstract fun canPlay(): Boolean

    /**
     * Called with the following position when a preview finishes, so the subclass can move
     * playback along the row.
     */
    abstract fun onStartedPlayback(position: Int)
}
