/*
 * Shows a list of messages from the shared MessagesModel, together with queued uploads whose type
 * is "direct", in a RecyclerView. The adapter is built once per view, and this fragment only
 * redraws it. A redraw happens when the model posts MessagesUpdatedEvent on the event bus, once a
 * minute from a Timer while the fragment is resumed, and whenever the upload queue changes.
 * onResume and onPause register and unregister the bus and start and stop the timer. onCreateView
 * adds the upload listener and onDestroy removes it.
 */
package com.dorvira.murge.ui.messages;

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
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;
import com.dorvira.murge.model.MessagesModel;
import com.dorvira.murge.upload.MurgeUploadManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessagesFriendsFragment extends BaseFragment implements MurgeUploadManager.MurgeUploadManagerListener {

    @BindView(R.id.list)
    RecyclerView list;
    /**
     * Built by refreshList in onCreateView. onResume, messagesUpdated and
     * onUploadQueueStateChanged all notify it, so it has to exist before any of them runs.
     */
    private MessagesAdapter adapter;
    /**
     * Non-null only from onResume to onPause; the null check in onResume keeps a second timer from
     * being started.
     */
    Timer mPollTimer;

    public static MessagesFriendsFragment newInstance() {
        return new MessagesFriendsFragment();
    }

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<MurgeUploadManager.UploadInfo> uploadingMurges = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages_list, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        // Runs before onUploadQueueStateChanged because that callback notifies the adapter.
        refreshList();
        // Loads the uploads already in the queue now, rather than waiting for the next queue
        // change.
        this.onUploadQueueStateChanged();
        MurgeUploadManager.getInstance().addListener(this);
        return rootView;
    }

    private void refreshList() {
        // Paging lives in MessagesModel: loadMore only asks the model for more, and hasMore reads
        // the model's flag.
        adapter = new MessagesAdapter(getBaseActivity(), MessagesModel.messages, uploadingMurges) {
            @Override
            protected void onShowUsers(List<UserVO> users) {
                MyApplication.showUsersInMessage(users);
            }

            @Override
            public void loadMore() {
                MessagesModel.fetchMore();
            }

            @Override
            public boolean hasMore() {
                return MessagesModel.hasMore;
            }
        };

        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus is unregistered while paused, so updates made in that time are picked up by this
        // redraw.
        adapter.notifyDataSetChanged();
        DorviRaEngine.engine().eventBus().register(this);
        if (mPollTimer == null) {
            // refresh the list once a minute while visible
            mPollTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread. The event argument is ignored, so null works,
                    // and messagesUpdated moves the redraw to the UI thread.
                    messagesUpdated(null);
                }
            };
            // The first run comes 60000 ms after scheduling, then one every 60000 ms.
            mPollTimer.schedule(task, 60000, 60000);
        }


    }

    @Override
    public void onPause() {
        mPollTimer.cancel();
        // A cancelled java.util.Timer cannot schedule again, so the field is cleared and onResume
        // creates a new Timer.
        mPollTimer = null;
        super.onPause();
        DorviRaEngine.engine().eventBus().unregister(this);
    }

    @Subscribe
    public void messagesUpdated(MessagesModel.MessagesUpdatedEvent event) {
        // Callers can be on other threads, such as the poll timer, and the adapter may only be
        // touched on the UI thread.
        getActivity().runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onUploadQueueStateChanged() {
        getActivity().runOnUiThread(() -> {
            uploadingMurges.clear();
            // Walks the queue from its last index down to 0, so the list is in reverse queue
            // order. For example, a queue [A direct, B other, C direct] gives [C, A].
            for (int i = MurgeUploadManager.getItemsCount() - 1; i >= 0; i--) {
                MurgeUploadManager.UploadInfo info = MurgeUploadManager.getItemAt(i);
                // Items with a null type or any type other than "direct" are left out.
                if (info.type != null && info.type.equals("direct")) {
                    uploadingMurges.add(info);
                }
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onUploadQueueProgressChanged() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in onCreateView.
        MurgeUploadManager.getInstance().removeListener(this);
    }
}
