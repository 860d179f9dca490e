/*
 * Shows one user's recordings or favourites in a RecyclerView, in a mode read from the fragment
 * arguments: a three-column grid of recordings, a divided linear list of recordings, or a
 * three-column grid of favourites. Each onResume rebuilds the layout manager and adapter through
 * resetList, and the adapter's loadMore callback calls loadListPage, which fetches a page of
 * recording ids, appends them and, in any mode other than GRID, starts one ChainLoader per
 * recording to attach its related recordings. A successful page also registers the fragment with
 * ContentPollingManager when the profile belongs to the logged-in user, and checkForUpdates then
 * refetches page 1 and rebuilds the list when it no longer matches. onPause destroys the loaders
 * and stops polling.
 */
package com.dorvira.murge.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.ContentPollingManager;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.ChainLoader;
import com.dorvira.murge.MurgeUtil;
import com.dorvira.murge.R;
import com.dorvira.murge.view.HorizontalDividerItemDecoration;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class ProfilePagerFragment extends BaseFragment implements ContentPollingManager.ContentPollingListener {

    /**
     * Argument key for the ProfilePagerState; onCreateView reads it back with the same literal
     * string, so the two must stay equal.
     */
    public static final String PROFILE_PAGER_STATE = "profile_pager_state";

    /**
     * GRID and FAVORITES both use a three-column grid, but chain loaders run for every state
     * except GRID, so FAVORITES loads related recordings too.
     */
    enum ProfilePagerState {
        GRID,
        LIST,
        FAVORITES
    }

    /**
     * Replaced by each resetList and nulled in onDestroy, which is why the async callbacks check
     * it for null before use.
     */
    private UserProfileAdapter adapter;

    @BindView(R.id.videos_list)
    RecyclerView list;

    private UserVO user;

    /**
     * Cleared by every resetList branch and set to true by each successful page load.
     */
    private boolean listLoaded = false;

    private ProfilePagerState state;

    /**
     * One ChainLoader per recording loaded outside GRID mode; onPause destroys and clears them.
     */
    private List<ChainLoader> loaders = new ArrayList<ChainLoader>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return An instance of fragment ProfilePagerFragment.
     */
    public static ProfilePagerFragment newInstance(ProfilePagerState state, UserVO user) {
        // Both values go into the arguments as Serializable so they can be restored with the
        // fragment; onCreateView reads them back.
        ProfilePagerFragment fragment = new ProfilePagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE_PAGER_STATE, state);
        args.putSerializable(Constants.ITEM_DATA, user);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfilePagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.profile_pager_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // state and user are only set here, so resetList, polling and page loads depend on the
        // view having been created first.
        state = (ProfilePagerState) getArguments().getSerializable("profile_pager_state");
        user = (UserVO) getArguments().getSerializable(Constants.ITEM_DATA);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the adapter from scratch, so the list starts again from its first
        // page.
        resetList();
        if (listLoaded) {
            startPolling();
        }
    }

    @Override
    public void checkForUpdates() {
        // Without a user there is nothing to compare against.
        if (user == null) return;
        // Fetches page 1 of favourites in FAVORITES mode and of recordings in GRID and LIST mode,
        // matching what the adapter shows.
        ObservableHelper.call(state == ProfilePagerState.FAVORITES
                ? UserManager.fetchFavourites(user, 1) : UserManager.fetchMurgeRecordings(user, 1))
                .subscribe(new DisposableObserver<List<Long>>() {

                    @Override
                    public void onNext(List<Long> recordingIds) {
                        // Skips empty adapters; when MurgeUtil.startsWith reports that the shown
                        // dataset does not match the fresh first page, the list is rebuilt on the
                        // main thread because resetList touches views.
                        if (adapter != null && adapter.getItemCount() > 0 && !MurgeUtil.startsWith(adapter.getDataset(), recordingIds)) {
                            getActivity().runOnUiThread(() -> resetList());
                        }
                    }

                    // A failed poll is dropped without any message or state change.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Destroying each loader before clearing the list keeps results for the old adapter from
        // arriving; the next resume creates new loaders as pages load.
        for (ChainLoader loader : loaders) {
            loader.destroy();
        }
        loaders.clear();
        stopPolling();
    }

    @Override
    public void onDestroy() {
        // Releases the adapter, then drops references to it, the user and the loader list.
        if (adapter != null) {
            adapter.destroy();
        }
        adapter = null;
        user = null;
        loaders = null;
        super.onDestroy();
    }

    private void stopPolling() {
        ContentPollingManager.removeListener(this);
    }

    private void startPolling() {
        // Polling only runs for the logged-in user's own profile; user must be non-null here.
        if (!UserManager.isLoggedInUser(user.id)) return;
        ContentPollingManager.addListener(this);
    }

    /**
     * Builds the empty-state texts once, then installs a mode-specific layout manager and adapter;
     * only the logged-in user gets an empty-state button, which starts a new recording.
     */
    private void resetList() {
        boolean isLoggedInUser = UserManager.isLoggedInUser(user.id);
        String centerNoItemsText = getString(R.string.no_items_profile_title);
        String noItemsText = getString(isLoggedInUser ? R.string.no_items_profile_text : R.string.no_items_others_profile_text);
        // A null button text means viewers of another user's profile get no empty-state button.
        String buttonText = isLoggedInUser ? getString(R.string.kick_off_new_murge) : null;
        View.OnClickListener listener = v -> MyApplication.recordTrack(false);

        if (state == ProfilePagerState.GRID) {
            listLoaded = false;
            // Each item takes one of three columns; while the dataset is empty the span lookup
            // returns 3, so the empty-state cell fills the whole row, and with 5 items each
            // returns 1, giving rows of 3 and 2.
            GridLayoutManager grid = new GridLayoutManager(getActivity(), 3);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getDatasetItemCount() > 0 ? 1 : 3;
                }
            });
            list.setLayoutManager(grid);
            // The grid adapter forwards each requested page to loadListPage with startingFavorites
            // false, so it loads recordings.
            adapter = new UserProfileGridAdapter(getBaseActivity(), centerNoItemsText, noItemsText,
                    R.drawable.no_items_videos, buttonText, listener) {
                @Override
                public void loadMore(int page) {
                    loadListPage(page, false);
                }
            };
            list.setAdapter(adapter);

        } else if (state == ProfilePagerState.LIST) {
            listLoaded = false;
            LinearLayoutManager layout = new LinearLayoutManager(getActivity());
            list.setLayoutManager(layout);
            adapter = new UserProfileListAdapter(getBaseActivity(), centerNoItemsText, noItemsText,
                    user, R.drawable.no_items_videos, buttonText, listener) {
                @Override
                public void loadMore(int page) {
                    loadListPage(page, false);
                }

                @Override
                protected void onItemDeleted() {

                }
            };
            // resetList runs on every resume against the same RecyclerView, so old dividers are
            // removed first to avoid stacking decorations; the list adapter doubles as the divider
            // paint provider.
            while (list.getItemDecorationCount() > 0) {
                list.removeItemDecorationAt(0);
            }
            list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                    .paintProvider((UserProfileListAdapter) adapter)
                    .marginResId(R.dimen.recycler_view_following_feed_margin,
                            R.dimen.recycler_view_following_feed_margin).build()
            );
            list.setAdapter(adapter);

        } else {
            // Favourites use their own empty state with no centre title, a favourites icon and a
            // button that opens the main activity, shown for every user.
            listLoaded = false;
            GridLayoutManager grid = new GridLayoutManager(getActivity(), 3);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getDatasetItemCount() > 0 ? 1 : 3;
                }
            });
            list.setLayoutManager(grid);
            adapter = new UserProfileGridAdapter(getBaseActivity(), null, getString(R.string.no_favorites_profile_text),
                    R.drawable.ic_fav_dark, getString(R.string.discover_murges),
                    v -> MyApplication.showMainActivity()) {
                @Override
                public void loadMore(int page) {
                    // true selects the favourites fetch in loadListPage.
                    loadListPage(page, true);
                }
            };
            list.setAdapter(adapter);
        }
    }

    /**
     * Both branches behave the same apart from the fetch: on success they mark the list loaded,
     * start polling, append the ids and, outside GRID mode, start chain loaders; on error they
     * show a message and put the adapter into its error state.
     */
    private void loadListPage(final int page, boolean startingFavorites) {
        if (!startingFavorites) {
            ObservableHelper.call(UserManager.fetchMurgeRecordings(user, page), this)
                    .subscribe(new DisposableObserver<List<Long>>() {

                        @Override
                        public void onNext(List<Long> recIds) {
                            // Set before startPolling so the list counts as loaded from the first
                            // successful page.
                            listLoaded = true;
                            startPolling();
                            // The adapter may already be null if the fragment was destroyed while
                            // the request was in flight.
                            if (adapter != null) {
                                adapter.addItems(recIds);
                            }

                            // if grid mode only, don't bother load related chains for this part of list
                            if (state != ProfilePagerState.GRID) {
                                // for all new recordings, create a ChainLoader
                                for (int i = 0; i < recIds.size(); i++) {
                                    // Each id is resolved through ObjectCache; the loader's result
                                    // is stored on that recording only while the fragment is
                                    // resumed, after which the whole adapter is refreshed on the
                                    // main thread.
                                    final RecordingVO rec = ObjectCache.getRecording(recIds.get(i));
                                    loaders.add(new ChainLoader(rec) {
                                        @Override
                                        public void onChainLoaded(ArrayList<Long> chainedVids) {
                                            // Results that arrive after onPause are ignored.
                                            if (isResumed()) {
                                                rec.setRelatedRecordings(chainedVids);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A generic error toast is shown only when handleConnectionError
                            // returns false; the adapter's error state is then set on the main
                            // thread if the fragment is still attached.
                            if (!MurgeUtil.handleConnectionError(e)) {
                                UiUtil.showInfo(R.string.error_recordings);
                            }
                            if (adapter != null && getActivity() != null) {
                                getActivity().runOnUiThread(() -> adapter.setError());
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Favourites branch, identical to the recordings branch except for the fetch.
            ObservableHelper.call(UserManager.fetchFavourites(user, page), this)
                    .subscribe(new DisposableObserver<List<Long>>() {

                        @Override
                        public void onNext(List<Long> result) {
                            listLoaded = true;
                            startPolling();
                            if (adapter != null) {
                                adapter.addItems(result);
                            }

                            // if grid mode only, don't bother load related chains for this part of list
                            if (state != ProfilePagerState.GRID) {
                                // for all new recordings, create a ChainLoader
                                for (int i = 0; i < result.size(); i++) {
                                    final RecordingVO rec = ObjectCache.getRecording(result.get(i));
                                    loaders.add(new ChainLoader(rec) {
                                        @Override
                                        public void onChainLoaded(ArrayList<Long> chainedVids) {
                                            if (isResumed()) {
                                                rec.setRelatedRecordings(chainedVids);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!MurgeUtil.handleConnectionError(e)) {
                                UiUtil.showInfo(R.string.error_recordings);
                            }
                            if (adapter != null && getActivity() != null) {
                                getActivity().runOnUiThread(() -> adapter.setError());
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

}
