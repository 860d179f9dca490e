/*
 * Adapts a paged list of users for an EndlessListAdapter, with the page size taken from the
 * engine's itemsPerPage. Each row shows the formatted name, location and avatar, plus a follow
 * button that is hidden on the logged-in user's own row. Tapping the button when not already
 * following calls UserManager.followUser; on success it shows a notice, restyles the button if the
 * holder still shows that user, and posts UserInfoUpdated on the engine event bus. Tapping the row
 * opens the user's details with the avatar and name as shared transition elements. Subclasses
 * supply the page loading.
 */
package com.dorvira.murge.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.EndlessListAdapter;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeButtonRound;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public abstract class UserListAdapter extends EndlessListAdapter<FollowersViewHolder, UserVO> {

    public UserListAdapter(String centerNoItemsText, String noItemsText, UserVO user) {
        // Starts from an empty, mutable list that the endless adapter fills page by page.
        this(new ArrayList<>(), centerNoItemsText, noItemsText, user);
    }

    public UserListAdapter(List<UserVO> dataset, String centerNoItemsText, String noItemsText, UserVO user) {
        super(dataset, centerNoItemsText, noItemsText, DorviRaEngine.engine().itemsPerPage());
    }

    @Override
    public FollowersViewHolder getEndlessViewHolder(ViewGroup parent, int viewType) {
        return new FollowersViewHolder(parent);
    }

    @Override
    public void bindEndlessViewHolder(FollowersViewHolder holder, int position) {
        UserVO item = getItemAt(position);

        holder.mName.setText(MyApplication.getContext().getString(R.string.username_format, item.name));
        holder.mLocation.setText(item.location);

        // The initial button style comes from the follow state at bind time.
        updateFollowButton(holder.mFollowButton, UserManager.follows(item.id));
        holder.mFollowButton.setVisibility(UserManager.isLoggedInUser(item.id) ? View.GONE : View.VISIBLE);
        // The tag records which user the holder currently shows, so the async follow callback can
        // tell whether the holder has been recycled.
        holder.mFollowButton.setTag(item);
        holder.mFollowButton.setOnClickListener(v -> {
            // Tapping while already following does nothing; this adapter offers no unfollow.
            if (!UserManager.follows(item.id)) {
                Analytics.INSTANCE.sendScreenActionEvent("Follow", new Object[]{"User", item.id});
                ObservableHelper.call(UserManager.followUser(item), MyApplication.getActivity())
                        .subscribe(new DisposableObserver<UserVO>() {

                            @Override
                            public void onNext(UserVO result) {
                                UiUtil.showInfo(R.string.now_following_x, item.name);
                                // If the holder was rebound to another user before the response
                                // arrived, its tag no longer matches and the button is left alone;
                                // that row is styled correctly on its own bind.
                                if (holder.mFollowButton.getTag() == item) {
                                    updateFollowButton(holder.mFollowButton, true);
                                }
                                // Other screens listening on the event bus learn that user data
                                // changed.
                                DorviRaEngine.engine().eventBus().post(new EventsBase.UserInfoUpdated());
                            }

                            @Override
                            public void onError(Throwable e) {
                                UiUtil.showInfo(R.string.error_following);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

        holder.itemView.setOnClickListener(v -> {
            // Pairs the avatar and name views with transition names from resources, so the details
            // screen can animate from them.
            Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    MyApplication.getActivity(),
                    Pair.create(holder.mThumb, MyApplication.getActivity().getString(R.string.transition_user_avatar)),
                    Pair.create(holder.mName, MyApplication.getActivity().getString(R.string.transition_user_name)))
                    .toBundle();
            MyApplication.showUserDetails(item, options);
        });
        UiUtil.loadAvatarIfExists(holder.mThumb,
                MyApplication.getUserAvatarUrl(item.id),
                R.drawable.default_avatar);
    }

    /**
     * Following shows the "following" text with no content padding, in green on the window
     * background colour; not following swaps the two colours and turns content padding back on.
     * Colours and strings come from the current activity.
     */
    final void updateFollowButton(MurgeButtonRound followButton, boolean follows) {
        Context context = MyApplication.getActivity();
        if (follows) {
            followButton.setText(context.getString(R.string.following));
            followButton.shouldEnableContentPadding(false);
            followButton.setColor(ContextCompat.getColor(context, R.color.windowBackground));
            followButton.setTextColor(ContextCompat.getColor(context, R.color.redesign_murge_green));
        } else {
            followButton.setText(context.getString(R.string.redesign_follow));
            followButton.shouldEnableContentPadding(true);
            followButton.setColor(ContextCompat.getColor(context, R.color.redesign_murge_green));
            followButton.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
        }
    }

}
