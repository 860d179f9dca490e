/*
 * Drives a horizontal pager of recording thumbnails built from one recording's related ids.
 * setupViewPager forwards selection and emptiness to a Listener, scrolls to a start page and
 * installs listeners that shrink off-centre pages. Each row looks its recording up in ObjectCache.
 * The constructor registers on the engine event bus to drop removed videos, and clearViewPager
 * unregisters it.
 */
package com.dorvira.murge.ui.feed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;
import com.squareup.otto.Subscribe;

import java.util.List;

public abstract class HorizontalVideoPagerAdapter extends RecyclerView.Adapter<FeedRecordingViewHolder> {

    private BaseActivity context;
    /**
     * This is the recording's relatedRecordingIds list itself, so removals here change that list
     * too. A null list gives zero items.
     */
    private List<Long> mItems;

    public HorizontalVideoPagerAdapter(BaseActivity context, RecordingVO initialRecording) {
        this.context = context;
        mItems = initialRecording.relatedRecordingIds;
        DorviRaEngine.engine().eventBus().register(this);
    }

    @Override
    public FeedRecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedRecordingViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(FeedRecordingViewHolder holder, final int position) {
        RecordingVO recording = ObjectCache.getRecording(mItems.get(position));
        populate(holder, recording, context, position, getItemCount());
        // Passing null for an uncached recording clears a listener left on a recycled holder, so
        // an uncached thumbnail ignores taps.
        holder.getMThumb().setOnClickListener(recording == null ? null : v -> onSelected(position));
    }

    public void populate(FeedRecordingViewHolder holder, RecordingVO recording, BaseActivity context, int position, int itemCount) {
        if (recording == null) {
            // Uncached rows zero-pad the numbers: position 2 of 7 shows "03" and "07". Cached rows
            // use plain %d and show "3" and "7".
            holder.getMCounter().setText(context.getString(R.string.video_count, String.format("%02d", (position + 1)), String.format("%02d", itemCount)));
            ImageLoader.into(holder.getMThumb())
                    .load(R.drawable.default_image);
        } else {
            String userName = recording.userVO != null ? recording.userVO.name : "";

            int commentsCount = recording.commentCount;
            int plays = recording.playCount;
            long recordingId = recording.id;
            long userId = recording.user;
            holder.getMCounter().setText(context.getString(R.string.video_count, String.format("%d", (position + 1)), String.format("%d", itemCount)));

            ImageLoader.into(holder.getMThumb())
                    .defaultImageId(R.drawable.default_image)
                    .load(MyApplication.getRecordingStillUrl(userId, recordingId));

        }
    }

    @Override
    public int getItemCount() {
        if (mItems == null) return 0;
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The recording id serves as the item id, so ids are distinct only while the list has no
        // duplicates.
        return mItems.get(position);
    }

    abstract void onSelected(int position);

    abstract void onEmpty();

    @Subscribe
    public void onVideoRemoved(EventsBase.VideoRemovedEvent evt) {
        int index = mItems.indexOf(evt.videoId);
        if (index < 0) return;

        mItems.remove(index);
        // Notifications are posted to the UI thread. When the last item is removed, onEmpty runs
        // instead.
        context.runOnUiThread(() -> {
            if (mItems.size() == 0) {
                onEmpty();
            } else {
                notifyItemRemoved(index);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Reached through clearViewPager. Afterwards getItemCount reports zero and removal events stop
     * arriving.
     */
    private void destroy() {
        DorviRaEngine.engine().eventBus().unregister(this);
        context = null;
        mItems = null;
    }

    public interface Listener {
        void onSelected(int index);

        void onEmpty();
    }

    public static void setupViewPager(RecyclerViewPager videoPlayerRecyclerView, BaseActivity context, UserVO currentUser, RecordingVO firstRecordingVO, int position, Listener listener) {
        videoPlayerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        HorizontalVideoPagerAdapter adapter = new HorizontalVideoPagerAdapter(context, firstRecordingVO) {
            @Override
            void onSelected(int index) {
                listener.onSelected(index);
            }

            @Override
            void onEmpty() {
                listener.onEmpty();
            }
        };
        // Set before the adapter is attached; LinearLayoutManager keeps the pending position and
        // applies it at the next layout.
        videoPlayerRecyclerView.getLayoutManager().scrollToPosition(getPosition(firstRecordingVO.relatedRecordingIds, position));
        videoPlayerRecyclerView.setAdapter(adapter);
        // Clearing first stops repeated setups on the same pager from stacking scroll listeners.
        videoPlayerRecyclerView.clearOnScrollListeners();
        setupAnimations(videoPlayerRecyclerView);
    }

    /**
     * Finds the index of the cached recording whose 1-based position equals the intended position
     * plus one. For example, intendedPosition 4 matches position 5 at index 2 and returns 2. With
     * no match, the intended position is returned as is.
     */
    private static int getPosition(List<Long> ids, int intendedPosition) {

        for (int i = 0; i < ids.size(); i++) {
            long recordingId = ids.get(i);
            RecordingVO recording = ObjectCache.getRecording(recordingId);
            if (recording != null && intendedPosition == recording.position - 1) {
                return i;
            }
        }
        return intendedPosition;
    }

    public static void clearViewPager(RecyclerViewPager videoPlayerRecyclerView) {
        if (videoPlayerRecyclerView == null) return;
        videoPlayerRecyclerView.clearOnScrollListeners();
        videoPlayerRecyclerView.clearOnPageChangedListeners();
        HorizontalVideoPagerAdapter adapter = (HorizontalVideoPagerAdapter) videoPlayerRecyclerView.getAdapter();
        if (adapter != null) adapter.destroy();
    }

    public static void setupAnimations(RecyclerViewPager mRecyclerView) {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.d("test", String.valueOf(newState));
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int childCount = mRecyclerView.getChildCount();
                // nothing to scale while the pager has no pages
                if (childCount == 0) return;
                float scale;
                // Pages are assumed as wide as the first child, and padding is the gap beside a
                // centred page. For example, a 1080-wide pager with 900-wide pages gives padding
                // 90.
                int width = mRecyclerView.getChildAt(0).getWidth();
                int padding = (mRecyclerView.getWidth() - width) / 2;

                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);

                    //往左 从 padding 到 左边缘移动
                    if (v.getLeft() <= padding) {
                        // Pages left of centre shrink from 1 to 0.95 over one page width. With
                        // padding 90 and width 900, left -360 gives fraction 0.5 and scale 0.975,
                        // and any left below -810 stays at 0.95.
                        if (v.getLeft() >= padding - v.getWidth()) {
                            scale = 1.0f * (padding - v.getLeft()) / v.getWidth();
                        } else {
                            scale = 1.0f;
                        }
                        scale = 1 - (1 - 0.95f) * scale;
                        v.setScaleY(scale);
                        v.setScaleX(scale);
                    } else {
                        // Pages right of centre grow toward 1 as they pass width minus padding.
                        // With 1080, 90 and 900, left 540 gives (990-540)/900 = 0.5 and scale
                        // 0.975, and any left beyond 990 stays at 0.95.
                        if (v.getLeft() <= recyclerView.getWidth() - padding) {
                            //说明位移。有两张及两张以上图片显示在屏幕上
                            scale = 1.0f * (recyclerView.getWidth() - padding - v.getLeft()) / v.getWidth();
                        } else {
                            scale = 0;
                        }
                        scale = 0.95f + scale * (1 - 0.95f);
                        v.setScaleY(scale);
                        v.setScaleX(scale);
                    }
                }
            }
        });

        // After each layout, with fewer than three children the non-current one of the first two
        // is set to 0.95, chosen by whether the current position is 0. With three or more, the
        // first and third children are set to 0.95 and the second is left unchanged.
        mRecyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mRecyclerView.getChildCount() < 3) {
                if (mRecyclerView.getChildAt(1) != null) {
                    if (mRecyclerView.getCurrentPosition() == 0) {
                        View v1 = mRecyclerView.getChildAt(1);
                        v1.setScaleY(0.95f);
                        v1.setScaleX(0.95f);
                    } else {
                        View v1 = mRecyclerView.getChildAt(0);
                        v1.setScaleY(0.95f);
                        v1.setScaleX(0.95f);
                    }
                }
            } else {
                if (mRecyclerView.getChildAt(0) != null) {
                    View v0 = mRecyclerView.getChildAt(0);
                    v0.setScaleY(0.95f);
                    v0.setScaleX(0.95f);
                }

                if (mRecyclerView.getChildAt(2) != null) {
                    View v2 = mRecyclerView.getChildAt(2);
                    v2.setScaleY(0.95f);
                    v2.setScaleX(0.95f);
                }
            }
        });
    }
}
