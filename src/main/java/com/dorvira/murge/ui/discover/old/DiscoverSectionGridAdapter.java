/*
 * Binds a list of recording ids to RecyclerView rows in one of two layouts, list or grid, chosen
 * once by the isList flag given at construction. onCreateViewHolder and onBindViewHolder both
 * branch on that flag, so the holder cast in onBindViewHolder always matches the type that was
 * created. Each bind looks up the RecordingVO for the id in ObjectCache, loads the still and the
 * avatar, and sets text and click listeners. List rows also get a comment badge and comments,
 * share and favorite buttons. The favorite button is driven by updateFavoriteButton, which reads
 * UserManager for the current state and calls RecordingManager to flip it.
 */
package com.dorvira.murge.ui.discover.old;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.TagHighlighter;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

class DiscoverSectionGridAdapter extends RecyclerView.Adapter<ViewHolderBase> {
    BaseActivity context;
    /**
     * Holds ids, not recordings. Each bind resolves its id through ObjectCache. A null list counts
     * as empty.
     */
    private List<Long> recordings;
    /**
     * Must not change after rows exist, because a holder created under one value would be cast to
     * the other type on rebind.
     */
    private boolean isList = false;

    /**
     * The caller's list is kept by reference, so later changes to it show only after a notify
     * call.
     */
    DiscoverSectionGridAdapter(BaseActivity context, List<Long> recordings, boolean isList) {
        this.context = context;
        this.recordings = recordings;
        this.isList = isList;
    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row of one adapter uses the same holder class.
        return isList ? new DiscoverSectionListHolder(parent)
                : new DiscoverSectionViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        RecordingVO recording = ObjectCache.getRecording(recordings.get(position));

        if (isList) {
            String thumbUrl = MyApplication.getRecordingStillUrl(recording.user, recording.id);
            String userProfileThumbUrl = MyApplication.getUserAvatarUrl(recording.user);
            DiscoverSectionListHolder listHolder = (DiscoverSectionListHolder) holder;
            ImageLoader.into(listHolder.thumb).load(thumbUrl);
            ImageLoader.into(listHolder.mUserThumb).circle().load(userProfileThumbUrl);

            // The caption is cleared when null or empty because holders are recycled, and a reused
            // row would otherwise keep the previous recording's caption.
            if (!TextUtils.isEmpty(recording.caption)) {
                TagHighlighter.highlightTags(listHolder.mCaption, ContextCompat.getColor(context, R.color.redesign_murge_green), recording.caption);
            } else {
                listHolder.mCaption.setText("");
            }

            listHolder.mUserName.setText(recording.userVO.name);
            listHolder.mViewCount.setText(context.getString(R.string.x_views, recording.playCount));

            // A count of 3 shows a visible badge reading "3". Zero uses GONE, so the badge also
            // gives up its space.
            if (recording.commentCount != 0) {
                listHolder.mCommentsBadge.setText(String.valueOf(recording.commentCount));
                listHolder.mCommentsBadge.setVisibility(View.VISIBLE);
            } else {
                listHolder.mCommentsBadge.setVisibility(View.GONE);
            }

            // Listeners are set again on each bind so a recycled row acts on the recording it now
            // shows, not the one it showed before.
            listHolder.thumb.setOnClickListener(v -> {
                String imageUrl = MyApplication.getRecordingStillUrl(recording.user, recording.id);
                context.showMurge(recording.id, recording.position - 1, imageUrl, false, false, false);
            });

            listHolder.mMurgeButton.setOnClickListener(v -> MyApplication.recordTrackFromRecording(recording));
            listHolder.mUserThumb.setOnClickListener(v -> MyApplication.showUserDetails(recording.user, null));

            listHolder.mComments.setOnClickListener(v -> MyApplication.showComments(recording));
            listHolder.mShare.setOnClickListener(v -> MyApplication.showShare(recording.id));

            // INVISIBLE keeps the button's space in the layout, so a closed murge does not shift
            // the row.
            listHolder.mMurgeButton.setVisibility(recording.murgeVO.isClosed() ? View.INVISIBLE : View.VISIBLE);
            // Only list rows have a favorite button. The grid branch below has no badge, comments,
            // share or favorite.
            updateFavoriteButton(listHolder.mFavorite, recording.id);

        } else {
            String thumbUrl = MyApplication.getRecordingStillUrl(recording.user, recording.id);
            String userProfileThumbUrl = MyApplication.getUserAvatarUrl(recording.user);
            DiscoverSectionViewHolder discoverSectionViewHolder = (DiscoverSectionViewHolder) holder;
            ImageLoader.into(discoverSectionViewHolder.mThumb).load(thumbUrl);
            ImageLoader.into(discoverSectionViewHolder.mUserThumb).circle().load(userProfileThumbUrl);

            if (!TextUtils.isEmpty(recording.caption)) {
                TagHighlighter.highlightTags(discoverSectionViewHolder.mCaption, ContextCompat.getColor(context, R.color.redesign_murge_green), recording.caption);
            } else {
                discoverSectionViewHolder.mCaption.setText("");
            }

            discoverSectionViewHolder.mUserName.setText(recording.userVO.name);
            discoverSectionViewHolder.mViewCount.setText(context.getString(R.string.x_views, recording.playCount));

            discoverSectionViewHolder.mThumb.setOnClickListener(v -> {
                String imageUrl = MyApplication.getRecordingStillUrl(recording.user, recording.id);
                context.showMurge(recording.id, recording.position - 1, imageUrl, false, false, false);
            });

            discoverSectionViewHolder.murgeButton.setOnClickListener(v -> MyApplication.recordTrackFromRecording(recording));
            discoverSectionViewHolder.mUserThumb.setOnClickListener(v -> MyApplication.showUserDetails(recording.user, null));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so the RecyclerView shows no rows.
        return recordings == null ? 0 : recordings.size();
    }

    /**
     * Sets the icon from the current favorite state, then attaches a click handler that toggles
     * that state for the given id.
     */
    private void updateFavoriteButton(ImageButton favoriteBtn, long recordingId) {
        favoriteBtn.setImageDrawable(context.getDrawable(UserManager.isFavourite(recordingId) ? R.drawable.ic_fav_white_active : R.drawable.ic_favorite_new));

        favoriteBtn.setOnClickListener(v -> {
            // The state is read again at click time, so each click flips whatever is current, not
            // the state seen at bind time.
            Observable<Boolean> observable = UserManager.isFavourite(recordingId)
                    ? RecordingManager.removeFavouriteRecording(recordingId)
                    : RecordingManager.addToFavourites(recordingId);

            observable.subscribe(new DisposableObserver<Boolean>() {

                @Override
                public void onNext(Boolean response) {
                    // The icon update is posted through runOnUiThread so it runs on the UI thread
                    // whichever thread emits.
                    context.runOnUiThread(() -> {
                        // The state is read again from UserManager instead of using the emitted
                        // Boolean, and the analytics label follows that same reread state.
                        boolean favourite = UserManager.isFavourite(recordingId);
                        favoriteBtn.setImageDrawable(context.getDrawable(favourite ? R.drawable.ic_fav_white_active : R.drawable.ic_favorite_new));

                        Analytics.INSTANCE.sendScreenActionEvent(favourite ? "Favorite" : "Unfavorite", "Recording", recordingId);
                    });
                }

                @Override
                public void onError(Throwable e) {
                    // A failure is only printed, and the icon keeps whatever state it last showed.
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                }
            });

            // This runs right after subscribe, without waiting for a result, and rebinds every
            // row, which sets each favorite icon from UserManager again.
            notifyDataSetChanged();
        });

    }
}
