/*
 * Shows a paged list of users, each row with name, location, avatar and a follow button, on top of
 * the endless-list base, which gets the engine's items-per-page value. Binding a row reads the
 * follow state from UserManager each time, so recycled rows reflect the current user. Tapping the
 * button sends a follow request and repaints the button on success. Tapping the row opens that
 * user's details with a shared-element transition of avatar and name. The class is abstract, and
 * FollowersFragment subclasses it to supply loadMore, which fetches each page.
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

public abstract class FollowersAdapter extends EndlessListAdapter<FollowersViewHolder, UserVO> {

    public FollowersAdapter(
            List<UserVO> data,
            String errorMessage
    ) {
        // Passes null as the base's second argument; the page size is read from the engine once,
        // when the adapter is built.
        super(data, null, errorMessage, DorviRaEngine.engine().itemsPerPage());
    }

    public FollowersAdapter(
            String errorMessage
    ) {
        // Starts from an empty, growable list rather than taking one from the caller.
        this(new ArrayList<>(), errorMessage);
    }

    @Override
    protected FollowersViewHolder getEndlessViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        return new FollowersViewHolder(parent);
    }

    @Override
    protected void bindEndlessViewHolder(
            final FollowersViewHolder holder,
            int position
    ) {

        final UserVO item = getItemAt(position);
        // The name is inserted into the username_format resource rather than shown as it is.
        holder.mName.setText(MyApplication.getContext().getString(R.string.username_format, item.name));
        holder.mLocation.setText(item.location);

        // Follow state is asked for again on every bind, not cached on the holder, so a recycled
        // row never keeps the previous user's button look or selected state.
        updateFollowButton(holder.mFollowButton, UserManager.follows(item.id));
        holder.itemView.setSelected(UserManager.follows(item.id));

        // Hidden on the logged-in user's own row, so nobody can follow themselves from this list.
        holder.mFollowButton.setVisibility(UserManager.isLoggedInUser(item.id) ? View.GONE : View.VISIBLE);

        holder.mFollowButton.setOnClickListener((v) -> {
            // Acts only when not yet following; a tap on a button already in the following state
            // does nothing.
            if (!UserManager.follows(item.id)) {
                Analytics.INSTANCE.sendScreenActionEvent("Follow", new Object[]{"User", item.id});
                // The request runs through ObservableHelper with the current activity. On success
                // the button is repainted and UserInfoUpdated is posted on the engine's event bus;
                // on failure only an error message is shown.
                ObservableHelper.call(UserManager.followUser(item), MyApplication.getActivity()).subscribe(
                        new DisposableObserver<UserVO>() {
                            @Override
                            public void onNext(
                                    UserVO userVO
                            ) {
                                UiUtil.showInfo(R.string.now_following_x, item.name);
                                // The row's selected state set at bind time is not changed here;
                                // it catches up on the next bind of this row.
                                updateFollowButton(holder.mFollowButton, true);
                                DorviRaEngine.engine().eventBus().post(new EventsBase.UserInfoUpdated());
                            }

                            @Override
                            public void onError(
                                    Throwable e
                            ) {
                                UiUtil.showInfo(R.string.error_following);
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
            }
        });

        holder.itemView.setOnClickListener((v) -> {
            // Both shared views are paired with transition names from resources, and the details
            // screen must use the same names for the avatar and name to animate across.
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    MyApplication.getActivity(),
                    Pair.create(holder.mThumb, MyApplication.getActivity().getString(R.string.transition_user_avatar)),
                    Pair.create(holder.mName, MyApplication.getActivity().getString(R.string.transition_user_name))
            ).toBundle();

            MyApplication.showUserDetails(item, bundle);
        });

        UiUtil.loadAvatarIfExists(
                holder.mThumb,
                MyApplication.getUserAvatarUrl(item.id, item.avatarUpdatedAt),
                R.drawable.default_avatar
        );
    }

    /**
     * true gives the outlined look: window-background fill, green text and no content padding.
     * false swaps the two colours and turns padding on. Colours and strings come from the current
     * activity.
     */
    final void updateFollowButton(
            MurgeButtonRound button,
            boolean following
    ) {
        Context ctx = MyApplication.getActivity();
        if (following) {
            button.setText(ctx.getString(R.string.following));
            button.shouldEnableContentPadding(false);
            button.setColor(ContextCompat.getColor(ctx, R.color.windowBackground));
            button.setTextColor(ContextCompat.getColor(ctx, R.color.redesign_murge_green));
        } else {
            button.setText(ctx.getString(R.string.redesign_follow));
            button.shouldEnableContentPadding(true);
            button.setColor(ContextCompat.getColor(ctx, R.color.redesign_murge_green));
            button.setTextColor(ContextCompat.getColor(ctx, R.color.windowBackground));
        }
    }

}
