/*
 * Binds each in-app notification into a list row: the background marks it opened or unopened, the
 * description comes from the event type, and a thumbnail or follow button is shown as the type
 * allows. Taps open a user profile, or fetch the recording and then open it or its comments.
 * Opened state is read from and written to InAppNotificationsModel, so a row's look changes once a
 * tap succeeds. The class is left abstract, and the fragment's anonymous subclass supplies paging
 * through loadMore and hasMore.
 */
package com.dorvira.murge.ui.notifications;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.EndlessListAdapterNew;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.FeedActivityVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.MurgeUtil;
import com.dorvira.murge.R;
import com.dorvira.murge.model.InAppNotificationsModel;
import com.dorvira.murge.view.MurgeProgressDialog;

import java.util.List;

import io.reactivex.observers.DisposableObserver;

/**
 * Row type and item type are fixed here; the endless-list base class handles the empty state and
 * paging rows.
 */
abstract class NotificationsAdapter extends EndlessListAdapterNew<NotificationViewHolder, FeedActivityVO> {
    /**
     * Used for strings, colors, the progress dialog, scene transitions and opening a murge, so it
     * must be a live activity.
     */
    private BaseActivity mContext;

    NotificationsAdapter(BaseActivity context, List<FeedActivityVO> items) {
        // The empty state gets a title, a text, an image and a button whose click starts a new
        // recording through MyApplication.recordTrack(false).
        super(items, context.getString(R.string.no_items_notifications_title),
                context.getString(R.string.no_items_notifications_text),
                R.drawable.no_items_notifications,
                context.getString(R.string.kick_off_new_murge),
                v -> MyApplication.recordTrack(false));
        this.mContext = context;
    }

    @Override
    public NotificationViewHolder getEndlessViewHolder(ViewGroup parent, int position) {
        // The position is ignored; every row uses the same holder layout.
        return new NotificationViewHolder(parent);
    }

    @Override
    public void bindEndlessViewHolder(NotificationViewHolder holder, int position) {
        FeedActivityVO act = getItemAt(position);

        // Opened state comes from the model by activity id rather than from the item, so marking
        // one opened recolors it on the next bind.
        holder.itemView.setBackgroundColor(InAppNotificationsModel.isOpened(act.id)?Color.WHITE:Color.parseColor("#3394f2df"));

        String type = act.event;
        // With no event type the text is blanked, the avatar still opens the profile without
        // marking the notification opened, and the row itself does nothing.
        if (type == null) {
            holder.mDesc.setText("");
            setUserClickListener(holder.mUserImage, act.userId, holder.mUserImage, null, null);
            holder.itemView.setOnClickListener(null);
        } else if (type.equals("follow")) {
            setText(holder, act.userName, R.string.following_notification_text);
            // The avatar tap marks the notification opened but logs no analytics because type is
            // null; the row tap below also logs "Open Notification".
            setUserClickListener(holder.mUserImage, act.userId, holder.mUserImage, act.id, null);
            setUserClickListener(holder.itemView, act.userId, holder.mUserImage, act.id, type);

            holder.mThumb.setVisibility(View.GONE);

            // The follow button only appears for users not yet followed, so there is nothing to
            // undo from this screen.
            if (UserManager.follows(act.userId)) {
                holder.mFollowButton.setVisibility(View.GONE);
            } else {
                holder.mFollowButton.setText(mContext.getString(R.string.redesign_follow));
                holder.mFollowButton.shouldEnableContentPadding(true);
                holder.mFollowButton.setVisibility(View.VISIBLE);
                // The tag ties the button to this item, so the async result can tell whether the
                // recycled holder still shows it.
                holder.mFollowButton.setTag(act);
                holder.mFollowButton.setColor(ContextCompat.getColor(MyApplication.getActivity(), R.color.redesign_murge_green));
                holder.mFollowButton.setOnClickListener(view -> {
                    // Follow state is checked again at click time because it may have changed
                    // since binding, which stops a second follow request.
                    if (!UserManager.follows(act.userId)) {
                        Analytics.INSTANCE.sendScreenActionEvent("Follow", "User", act.userId);

                        ObservableHelper.call(
                                UserManager.followUser(act.userId),
                                MyApplication.getActivity())
                                .subscribe(
                                        new DisposableObserver<UserVO>() {
                                            @Override
                                            public void onError(Throwable e) {
                                                UiUtil.showInfo(R.string.error_following);
                                            }
                                            @Override
                                            public void onComplete() {}
                                            @Override
                                            public void onNext(UserVO ui) {
                                                UiUtil.showInfo(R.string.now_following_x, act.userName);
                                                // Compares by identity; if the row was rebound to
                                                // another item meanwhile, that item's button is left
                                                // alone.
                                                if (holder.mFollowButton.getTag() == act)
                                                    holder.mFollowButton.setVisibility(View.GONE);
                                                // Tells other listeners that the logged-in user's
                                                // follow list changed.
                                                DorviRaEngine.engine().eventBus().post(new EventsBase.UserInfoUpdated());
                                            }
                                        }
                                );
                    }
                });
            }
        } else {
            // recordingId wins when non-zero; for example recordingId 0 and objectId 42 give
            // songId 42.
            final long songId = (act.recordingId == 0) ? act.objectId : act.recordingId;
            final long userId = act.userId;
            holder.mThumb.setVisibility(View.VISIBLE);
            holder.mFollowButton.setVisibility(View.GONE);

            String recordingStill = MyApplication.getRecordingStillUrl(act.userId, songId);
            // Comments and mentions never show a thumbnail, and neither does a missing still when
            // both ids are set. An empty URL with userId 0 still goes to the loader, which then
            // shows the default image.
            if ((TextUtils.isEmpty(recordingStill) && songId != 0 && userId != 0)
                    || type.equals("mention") || type.equals("comment")) {
                holder.mThumb.setVisibility(View.GONE);
            } else {
                ImageLoader.into(holder.mThumb).defaultImageId(R.drawable.default_image).roundCorners().load(recordingStill);
            }
            switch (type) {
                case "favourite":
                    setText(holder, act.userName, R.string.favourite_notification_text);
                    break;
                case "murge_tagged":
                    setText(holder, act.userName, R.string.shoutout_notification_text);
                    break;
                case "murge_responded":
                    setText(holder, act.userName, R.string.murge_respond_notification_text);
                    break;
                case "comment":
                    setText(holder, act.userName, R.string.comment_notification_text);
                    break;
                case "mention":
                    // A mention whose objectType is "comment", in any letter case, is worded as a
                    // reply to a comment.
                    if (act.objectType.equalsIgnoreCase("comment"))
                        setText(holder, act.userName, R.string.comment_responded_notification);
                    else
                        setText(holder, act.userName, R.string.mention_notification_text);
                    break;
                // Recommendations show the server's message as is, without the bold user-name
                // prefix.
                case "recommended_user":
                case "recommended_recording":
                    holder.mDesc.setText(act.message);
                    break;
                default:
                    holder.mDesc.setText("");
                    break;
            }
            // Here the avatar opens the profile without marking the notification opened; only the
            // row tap below does that.
            setUserClickListener(holder.mUserImage, act.userId, holder.mUserImage, null, null);
            holder.itemView.setOnClickListener(v -> {
                Analytics.INSTANCE.sendScreenActionEvent("Open Notification", "Type", type );
                // The dialog is dismissed in both onNext and onError, so it never stays up after
                // the fetch ends.
                MurgeProgressDialog dialog = MurgeProgressDialog.show(mContext);

                ObservableHelper.call(RecordingManager.fetch(songId), mContext)
                        .subscribe(
                                new DisposableObserver<RecordingVO>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        dialog.dismiss();
                                        // A connection error leaves the notification unopened so
                                        // it can be retried; any other error is taken to mean the
                                        // recording is gone, and the row is marked opened.
                                        boolean connError = MurgeUtil.handleConnectionError(e);
                                        if (!connError) {
                                            UiUtil.showInfo(R.string.error_maybe_removed);
                                            InAppNotificationsModel.markOpened(act.id);
                                        }
                                    }
                                    @Override public void onComplete() {}
                                    @Override
                                    public void onNext(RecordingVO ui) {
                                        InAppNotificationsModel.markOpened(act.id);
                                        dialog.dismiss();
                                        // This repeats the thumbnail rule's test: comments, and
                                        // mentions inside comments, open the comment view instead
                                        // of the murge.
                                        if (type.equals("comment") || (type.equals("mention") && act.objectType.equalsIgnoreCase("comment"))) {
                                            MyApplication.showComments(ui);
                                            return;
                                        }
                                        // Shifts the position down by one and clamps it at zero: 3
                                        // becomes 2, while 0 or 1 become 0.
                                        int position = Math.max(0, ui.position - 1);
                                        String still = null;
                                        try {
                                            // The still is looked up under the logged-in user's
                                            // id, not the notifier's; without a valid login it
                                            // falls back to an empty string.
                                            still = MyApplication.getRecordingStillUrl(UserManager.loggedInUser().id, songId);
                                        } catch (BadLoginException e) {
                                            e.printStackTrace();
                                            still = "";
                                        }
                                        mContext.showMurge(ui.id, position, still, false, false, false);
                                    }
                                }
                        );
            });
        }

        // With no date the view is hidden; otherwise it shows the time relative to now, for
        // example "5 minutes ago".
        if (UiUtil.isNull(act.createdAt)) {
            holder.mDate.setVisibility(View.GONE);
        } else {
            holder.mDate.setVisibility(View.VISIBLE);
            holder.mDate.setText(DateUtils.getRelativeTimeSpanString(DorviRaEngine.engine().parseDate(act.createdAt).getTime()));
        }

        // Runs for every event type, null included, with the default avatar when none is found.
        UiUtil.loadAvatarIfExists(holder.mUserImage, MyApplication.getUserAvatarUrl(act.userId), R.drawable.default_avatar);
    }

    /**
     * Joins the formatted name and the message with a space, then bolds and darkens only the range
     * 0 to name.length(). If the formatted name is 6 characters, only those 6 are styled and the
     * rest stays plain.
     */
    private void setText(NotificationViewHolder holder, String userName, int resId) {
        String name = mContext.getString(R.string.username_format, userName);
        String text = name + " " + mContext.getString(resId);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.redesign_text_color_dark)), 0, name.length(), 0);
        holder.mDesc.setText(ss);
    }

    /**
     * A negative userId removes the listener. A non-null type adds an analytics event, and a
     * non-null activity id marks the notification opened after the profile opens.
     */
    private void setUserClickListener(final View v, final long userId, final ImageView imageView, final String objectActivityId, final String type) {
        v.setOnClickListener((userId < 0) ? null : view -> {
            if (type != null)
                Analytics.INSTANCE.sendScreenActionEvent("Open Notification", "Type", type);
            // Shares imageView with the profile screen under the transition_user_avatar name, so
            // the avatar animates across.
            Bundle translateBundle = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(mContext,
                            imageView,
                            mContext.getString(R.string.transition_user_avatar))
                    .toBundle();

            MyApplication.showUserDetails(userId, translateBundle);
            if (objectActivityId != null)
                InAppNotificationsModel.markOpened(objectActivityId);
        });
    }
}
