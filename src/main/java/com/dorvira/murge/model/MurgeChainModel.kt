/*
 * Tracks, per murge id, which recording id sits at each position, as a list of observable slots
 * plus a parallel list of loading states at the same indexes. addRecording fills a slot from the
 * object cache and marks it LOADED. loadPosition marks a ten-slot page LOADING and asks
 * RecordingManager for it. recordingAt and getMurge hand the slots to observers, so both lists
 * must be grown together through ensureMurgeHasIndex before they are indexed.
 */
package com.dorvira.murge.model

import androidx.lifecycle.MutableLiveData

import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.vo.RecordingVO

import io.reactivex.observers.DisposableObserver

object MurgeChainModel {

    /**
     * Slot i holds the recording id at 1-based position i + 1 and stays null until that recording
     * is added.
     */
    private var allMurges: HashMap<Long, ArrayList<MutableLiveData<Long>>> = HashMap()
    /**
     * Kept the same length as the matching slot list, so one index addresses both.
     */
    var loadingState: HashMap<Long, ArrayList<LoadingState>> = HashMap()

    enum class LoadingState {
        NONE,
        LOADING,
        LOADED,
        FAILED
    }

    fun addRecording(recordingId: Long) {
        val recording = ObjectCache.getRecording(recordingId)
        if (recording != null) {
            val murgeId = recording.murge
            // Sizes the lists to the murge's total recording count when the cache knows it, or
            // else just up to this recording's position.
            ensureMurgeHasIndex(murgeId, recording.murgeVO?.totalRecordings ?: recording.position)
            // Positions are 1-based, so position 3 fills slot 2.
            val index = recording.position - 1
            if (index >= allMurges[murgeId]!!.size) {
                return
            }
            // Posts only when the id changes, so observers are not re-notified for a recording
            // they already show.
            if (allMurges[murgeId]!![index].value == null || allMurges[murgeId]!![index].value != recordingId) {
                allMurges[murgeId]!![index].postValue(recordingId)
            }
            if (!loadingState[murgeId]!!.equals(LoadingState.LOADED)) {
                loadingState[murgeId]!![index] = LoadingState.LOADED
            }
        }
    }

    /**
     * Appends empty slots in NONE state until both lists reach the given size and never shrinks
     * them, so a smaller count later keeps existing slots.
     */
    private fun ensureMurgeHasIndex(murgeId: Long, index: Int) {
        if (!allMurges.containsKey(murgeId)) {
            allMurges[murgeId] = ArrayList()
            loadingState[murgeId] = ArrayList()
        }
        while (allMurges[murgeId]!!.size < index) {
            allMurges[murgeId]!!.add(MutableLiveData())
            loadingState[murgeId]!!.add(LoadingState.NONE)
        }
    }

    /**
     * Skips the request when the slot is already LOADING, so repeated calls for positions on the
     * same page do not start duplicate loads.
     */
    fun loadPosition(murgeId: Long, position: Int) {
        if (loadingState[murgeId]?.get(position)?.equals(LoadingState.LOADING) == true) {
            return
        }
        // Recordings are requested in pages starting at a multiple of ten
        val startIndex = 10 * (position / 10)
        // For position 23 with 25 slots, startIndex is 20 and lastIndex is min(29, 24) = 24, so
        // slots 20 to 24 become LOADING; with 20 or fewer slots no state changes, but the request
        // is still sent.
        val lastIndex = minOf(startIndex + 9, loadingState[murgeId]!!.size - 1)
        if (startIndex <= lastIndex) {
            for (i in startIndex..lastIndex) {
                loadingState[murgeId]?.set(i, LoadingState.LOADING)
            }
        }

        // The same startIndex is passed to RecordingManager, so the states marked above match the
        // requested page.
        RecordingManager.loadMore(murgeId, startIndex)
            .subscribe(object : DisposableObserver<List<RecordingVO>>() {
                // Recomputes the range from the current list size, which may have grown while the
                // request ran, and marks that page FAILED.
                override fun onError(e: Throwable) {
                    val lastIndex = minOf(startIndex + 9, loadingState[murgeId]!!.size - 1)
                    if (startIndex <= lastIndex) {
                        for (i in startIndex..lastIndex) {
                            loadingState[murgeId]?.set(i, LoadingState.FAILED)
                        }
                    }
                }

                override fun onNext(murgeRecordings: List<RecordingVO>) {}

                override fun onComplete() {}
            })
    }

    /**
     * Returns null when the murge has no slots yet.
     */
    fun recordingAt(murgeId: Long, position: Int): MutableLiveData<Long>? {
        return allMurges[murgeId]?.get(position)
    }

    /**
     * An unknown murge yields a new empty list that is not stored, so adding to it changes nothing
     * here.
     */
    fun getMurge(murgeId: Long): ArrayList<MutableLiveData<Long>> {
        return allMurges[murgeId] ?: ArrayList()
    }
}
