/*
 * Shows a user's recordings as square thumbnails, building on UserProfileAdapter with an empty
 * starting list and the engine's page size. Each row holds a recording id that is resolved through
 * ObjectCache when it is bound, and tapping a thumbnail opens that recording in the activity.
 * Subclasses supply the remaining abstract parts.
 */
package com.dorvira.murge.ui.profile;

import android.view.View;
import android.view.ViewGroup;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.vo.RecordingVO;

import java.util.ArrayList;

public abstract class UserProfileGridAdapter extends UserProfileAdapter<SquareRecordingViewHolder> {

    private BaseActivity context;

    public UserProfileGridAdapter(BaseActivity context,
                                  String customId,
                                  String query,
                                  int type,
                                  String param,
                                  View.OnClickListener emptyBtnListener) {
        super(new ArrayList<>(), customId, query, DorviRaEngine.engine().itemsPerPage(), type, param, emptyBtnListener);
        this.context = context;
    }

    @Override
    public SquareRecordingViewHolder getEndlessViewHolder(ViewGroup parent, int viewType) {
        SquareRecordingViewHolder holder = new SquareRecordingViewHolder(parent);
        return holder;
    }

    @Override
    public void bindEndlessViewHolder(SquareRecordingViewHolder holder, int position) {
        Long rid = getItemAt(position);
        RecordingVO r = ObjectCache.getRecording(rid.longValue());
        if (r != null) {
            String thumb = MyApplication.getRecordingStillUrl(r.user, r.id);
            ImageLoader.into(holder.mThumb).load(thumb);
            holder.itemView.setOnClickListener(v -> {
                // r.position is one based, so subtracting one gives the zero-based start index;
                // position 1 opens at index 0.
                context.showMurge(r.id,
                        r.position - 1,
                        thumb,
                        false, false, false);
            });
        } else {
            // On a cache miss the thumbnail is cleared and the listener removed, so a reused
            // holder cannot open the recording it showed before.
            ImageLoader.into(holder.mThumb).load("");
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    void updatePosition(int position) {
    }

    @Override
    public void destroy() {
        super.destroy();
        // Drops the activity reference only after the base adapter has done its own teardown.
        context = null;
    }
}
