/*
 * Builds the ordered list of recording ids in a murge chain, where list index i holds the
 * recording at position i+1 and 0 marks a slot not yet known. It seeds the list from the given
 * recording and its related ids. It then pages through RecordingManager.loadMore, reporting
 * partial lists through onChainUpdated and the full list through onChainLoaded. After destroy,
 * arriving pages are ignored.
 */
package com.dorvira.murge;

import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.data.vo.MurgeVO;
import com.dorvira.model.data.vo.RecordingVO;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public abstract class ChainLoader {
    private boolean destroyed = false;
    private ArrayList<Long> itemIDs = new ArrayList<>();

    /**
     * Loading starts inside the constructor, so subclass overrides may run before the subclass's
     * own fields are set.
     */
    public ChainLoader(RecordingVO thisRecordingVO) {
        if (thisRecordingVO == null || thisRecordingVO.murgeVO == null)
            onError(new Exception("Missing recording data"));
        else {
            initArray(thisRecordingVO.murgeVO.totalRecordings);
            addRecording(thisRecordingVO.id, 0);
            for (int i = 0; i < thisRecordingVO.relatedRecordingIds.size(); i++)
                addRecording(thisRecordingVO.relatedRecordingIds.get(i), i + 1);
            loadChildren(thisRecordingVO.murgeVO, 0);
        }
    }

    private void initArray(int size) {
        // Only grows the list, padding with 0; it never shrinks it.
        while (itemIDs.size() < size)
            itemIDs.add((long) 0);
    }

    /**
     * The position argument is used only when the recording isn't cached. For a list of size 3 and
     * position 5, the list is padded to 5 and index 4 is set.
     */
    private void addRecording(long recordingId, int position) {
        // A cached recording knows its own 1-based position in the chain
        RecordingVO recordingVO = ObjectCache.getRecording(recordingId);
        if (recordingVO != null)
            position = recordingVO.position;
        if (position > itemIDs.size())
            initArray(position);
        itemIDs.set(position - 1, recordingId);
    }

    private void loadChildren(MurgeVO murgeVO, int currentPage) {
        int totalItems = murgeVO.totalRecordings;
        // currentPage is really an offset of items already loaded. With 25 recordings and 10 per
        // response, the calls use offsets 0, 10 and 20. After the last one, 20+5 is not below 25,
        // so onChainLoaded fires.
        if (totalItems > currentPage)
            RecordingManager.loadMore(murgeVO.id, currentPage).subscribe(new DisposableObserver<List<RecordingVO>>() {
                @Override
                public void onNext(List<RecordingVO> recordingVOList) {
                    // Also required because destroy sets itemIDs to null.
                    if (!destroyed) {
                        for (int i = 0; i < recordingVOList.size(); i++)
                            addRecording(recordingVOList.get(i).id, currentPage + i + 1);
                        int totalLoaded = recordingVOList.size();
                        // An empty page ends loading too, so a server that returns fewer than
                        // totalRecordings can't cause endless requests.
                        if (totalLoaded != 0 && (currentPage + totalLoaded < totalItems)) {
                            onChildrenUpdated();
                            loadChildren(murgeVO, currentPage + totalLoaded);
                        } else
                            onChildrenLoaded();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ChainLoader.this.onError(e);
                }

                @Override
                public void onComplete() {
                }
            });
        else
            onChildrenLoaded();
    }

    private void onChildrenLoaded() {
        // Each callback receives the same list instance, which later pages keep changing.
        onChainLoaded(itemIDs);
    }

    private void onChildrenUpdated() {
        onChainUpdated(itemIDs);
    }

    public void onChainUpdated(ArrayList<Long> itemIDs) {
    }

    public abstract void onChainLoaded(ArrayList<Long> itemIDs);

    public void onError(Throwable e) {
    }

    public void destroy() {
        destroyed = true;
        itemIDs = null;
    }
}
