package com.dorvira.murge.ui.discover.old;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.io.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows trending recordings in even-then-odd order (see getItemAt), not in list order.
 */
class DiscoverTrendingAdapter extends RecyclerView.Adapter<DiscoverTrendingRecordingViewHolder> {

    private List<Long> trendingRecordings = new ArrayList<>();
    private BaseActivity context;

    DiscoverTrendingAdapter(BaseActivity context, List<Long> trendingRecordings) {
        this.context = context;
        this.trendingRecordings = trendingRecordings;
    }

    @Override
    public DiscoverTrendingRecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverTrendingRecordingViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(DiscoverTrendingRecordingViewHolder holder, int position) {
        RecordingVO recording = ObjectCache.getRecording(getItemAt(position));

        ImageLoader.into(holder.mThumb).roundCorners().load(MyApplication.getRecordingStillUrl(recording.user, recording.id));
        ImageLoader.into(holder.mUserThumb).circle().load(MyApplication.getUserAvatarUrl(recording.user));

        // The tag holds the adapter position, not the list index; position 3 gives "featured3".
        holder.itemView.setTag("featured" + position);
        holder.itemView.setOnClickListener(v-> {
            Analytics.INSTANCE.sendScreenActionEvent("View Featured Recording", "Recording", recording.id);
            context.showMurge(recording.id, recording.position - 1, MyApplication.getRecordingStillUrl(recording.user, recording.id), false, false, false);
        });
    }

    /**
     * Positions 0 to 3 read the even indices and 4 to 7 the odd ones, so position 1 shows index 2
     * and position 4 shows index 1 in a list of eight. Lists of any size follow this order.
     */
    private long getItemAt(int position) {
        int half = (trendingRecordings.size() + 1) / 2;
        return trendingRecordings.get(position < half ? position * 2 : (position - half) * 2 + 1);
    }

    @Override
    public int getItemCount() {
        // The count comes from the list, while positions are translated into the even-then-odd
        // order.
        return trendingRecordings.size();
    }
}
