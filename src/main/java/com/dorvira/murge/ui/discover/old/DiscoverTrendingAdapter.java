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
 * Shows trending recordings in the order given by positionMap, not in list order.
 */
class DiscoverTrendingAdapter extends RecyclerView.Adapter<DiscoverTrendingRecordingViewHolder> {

    private List<Long> trendingRecordings = new ArrayList<>();
    private BaseActivity context;

    // Maps adapter positions to indices in trendingRecordings
    private int[] positionMap = new int[]{0, 2, 4, 6, 1, 3, 5, 7};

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
     * and position 4 shows index 1. Lists of any other size follow the same even-then-odd order.
     */
    private long getItemAt(int position) {
        if (trendingRecordings.size() == positionMap.length) {
            return trendingRecordings.get(positionMap[position]);
        }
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
