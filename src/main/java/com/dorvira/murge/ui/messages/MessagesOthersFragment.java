/*
 * Shows messages fetched page by page with MessageManager.fetchMessages("others", page), keeping
 * its own list rather than the shared model's. Each refreshList call creates a fresh empty list
 * and a new adapter whose page counter starts at 1. Because of that, every MessagesUpdatedEvent
 * from the bus throws away the pages loaded so far and starts over. Fetching happens only when the
 * adapter calls loadMore, which appends each non-empty page and stops reporting more once a page
 * comes back empty. The bus registration lasts from onResume to onPause.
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
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.model.data.managers.MessageManager;
import com.dorvira.model.data.vo.MessageVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;
import com.dorvira.murge.model.MessagesModel;
import com.squareup.otto.Subscribe;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class MessagesOthersFragment extends BaseFragment {

    public static MessagesOthersFragment newInstance() {
        return new MessagesOthersFragment();
    }

    @BindView(R.id.list)
    RecyclerView list;

    private MessagesAdapter adapter;
    /**
     * Points at the list owned by the adapter refreshList created most recently.
     */
    private ArrayList<MessageVO> messages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages_list, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        messages = new ArrayList<>();

        // Nothing is fetched here; the only request is the one made in the adapter's loadMore.
        refreshList();

        return rootView;
    }


    private void refreshList() {
        final ArrayList<MessageVO> ownMessages = new ArrayList<>();
        messages = ownMessages;
        adapter = new MessagesAdapter(getBaseActivity(), ownMessages) {

            // Kept per adapter, so each refreshList restarts paging at page 1.
            int page = 1;
            // Stays true until a page comes back empty, and is what hasMore() reports.
            boolean hasMore = true;

            @Override
            protected void onShowUsers(List<UserVO> users) {
                MyApplication.showUsersInMessage(users);
            }

            @Override
            public void loadMore() {
                // The page advances when the request is made and steps back if that request fails.
                final int requested = page++;
                // The page number is taken before the increment. For example, the first call
                // requests page 1 and leaves page at 2.
                ObservableHelper.call(MessageManager.fetchMessages("others", requested), MessagesOthersFragment.this).subscribe(new DisposableObserver<List<MessageVO>>() {
                    @Override
                    public void onNext(List<MessageVO> msgs) {
                        // A page with 0 items sets hasMore to false and adds nothing, but still
                        // redraws.
                        hasMore = msgs.size() > 0;
                        if (hasMore)
                            ownMessages.addAll(msgs);
                        // The append always goes to this adapter's own list, even if refreshList
                        // has run since.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request this page again on the next loadMore, unless a later page was
                        // already requested.
                        if (page == requested + 1)
                            page = requested;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }

            @Override
            public boolean hasMore() {
                return hasMore;
            }
        };

        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        DorviRaEngine.engine().eventBus().register(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        DorviRaEngine.engine().eventBus().unregister(this);
    }

    @Subscribe
    public void messagesUpdated(MessagesModel.MessagesUpdatedEvent event) {
        getActivity().runOnUiThread(() -> {
            // Runs on the UI thread because refreshList calls setAdapter on the RecyclerView.
            refreshList();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messages != null) {
            // Drops only the fragment's reference; the adapter keeps its own reference to the
            // list.
            messages = null;
        }
    }
}
