/*
 * Process-wide cache of RecordingVO objects keyed by id, guarded by locking on the shared array.
 * put keeps one instance per id by merging new data into an existing entry, and it registers every
 * stored id with MurgeChainModel. delete also evicts every other recording that has the same murge
 * as the removed one. setSubscribed updates the subscription flag on the cached murge objects.
 */
package com.dorvira.model.data;

import android.util.LongSparseArray;

import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.murge.model.MurgeChainModel;

import java.util.ArrayList;
import java.util.List;

public class ObjectCache {

    private final static LongSparseArray<RecordingVO> recordings = new LongSparseArray<>();

    public static RecordingVO put(long key, RecordingVO object) {
        synchronized (recordings) {
            RecordingVO existingRecording = recordings.get(key);
            if (existingRecording == null) {
                recordings.put(key, object);
                MurgeChainModel.INSTANCE.addRecording(key);
                return object;
            }
            // The existing instance is updated in place and returned, so holders of earlier
            // references see the new data. Callers should keep the returned object, not the
            // argument.
            existingRecording.updateFrom(object);
            MurgeChainModel.INSTANCE.addRecording(key);
            return existingRecording;
        }
    }

    public static ArrayList<RecordingVO> getRecordings(List<Long> ids) {
        // This locks the ids list, not the cache, and each lookup takes the cache lock separately.
        // An id that is not cached adds a null entry, so the result keeps the size and order of
        // ids.
        synchronized (ids) {
            ArrayList<RecordingVO> recordingVOs = new ArrayList<>();
            for (Long id : ids) {
                recordingVOs.add(getRecording(id));
            }
            return recordingVOs;
        }
    }


    public static RecordingVO getRecording(long key) {
        synchronized (recordings) {
            return recordings.get(key);
        }
    }

    public static void delete(long id) {
        synchronized (recordings) {
            // getRecording takes the same monitor again, which is allowed because Java monitors
            // are reentrant.
            RecordingVO recordingVO = getRecording(id);
            recordings.remove(id);
            if (recordingVO == null) {
                return;
            }
            // The removed recording is already gone before this scan, so only other entries with
            // the same murge are matched.
            for (int i = 0; i < recordings.size(); i++) {
                if (recordings.valueAt(i).murge == recordingVO.murge) {
                    recordings.removeAt(i);
                    // removeAt shifts later entries down one slot, so i steps back to check the
                    // entry that moved into this index.
                    i--;
                }
            }
        }
    }

    public static void setSubscribed(long murgeId, boolean subscribed) {
        synchronized (recordings) {
            for (int i = 0; i < recordings.size(); i++) {
                RecordingVO recording = recordings.valueAt(i);
                if (recording.murgeVO != null && recording.murgeVO.id == murgeId)
                    recording.murgeVO.subscribed = subscribed;
            }
        }
    }
}
