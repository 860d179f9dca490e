/*
 * Shows the in-app notification list with an adapter that reads InAppNotificationsModel's shared
 * list directly and leaves paging to the model. The fragment listens on the engine's event bus
 * only while resumed; each update event redraws the list and marks the notifications seen.
 */
package com.dorvira.murge.ui.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.model.InAppNotificationsModel;
import com.squareup.otto.Subscribe;

public class NotificationsFragment extends BaseFragment {
    /**
     * Filled in by the ButterKnife binding in onCreateView; it is null before that call.
     */
    @BindView(R.id.list)    RecyclerView list;

    private NotificationsAdapter adapter;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        Analytics.INSTANCE.sendScreenActionEvent("Notifications");

        // Binding must come before list is used below; unbinder is kept for the base fragment to
        // release.
        unbinder = ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        // The adapter holds the model's own list, so a model change only needs
        // notifyDataSetChanged to show.
        adapter = new NotificationsAdapter(getBaseActivity(), InAppNotificationsModel.notifications) {
                @Override
                public void loadMore() {
                    InAppNotificationsModel.fetchMore();
                }

                @Override
                public boolean hasMore() {
                    return InAppNotificationsModel.hasMore;
                }
            };
        list.setAdapter(adapter);

        // Opening the screen counts as seeing the current notifications.
        InAppNotificationsModel.markSeen();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so updates posted while paused reach no
        // handler here.
        DorviRaEngine.engine().eventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DorviRaEngine.engine().eventBus().unregister(this);
    }

    @Subscribe
    public void notificationsUpdated(InAppNotificationsModel.NotificationsUpdatedEvent event) {
        // The adapter exists by then because onCreateView runs before onResume registers this
        // handler.
        adapter.notifyDataSetChanged();
        InAppNotificationsModel.markSeen();
    }

}
