/*
 * Lists either a user's followers or the users that user follows, chosen by the Type and UserVO
 * that newInstance puts in the arguments, with a search box that filters the list. On view
 * creation, on each search and on cancel, a fresh adapter is built whose loadMore calls
 * loadListPage with the query it was made for. It is swapped into the RecyclerView, so the list
 * restarts from the first page. loadListPage fetches one page from UserManager and appends it only
 * if the adapter that asked is still the current one. The editor and focus listeners exist only
 * between onResume and onPause.
 */
package com.dorvira.murge.ui.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.MurgeUtil;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class FollowersFragment extends BaseFragment {

    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.search_edit_text)
    EditText searchEditText;

    @BindView(R.id.shadow)
    View shadow;

    /**
     * Replaced on every search and cancel; loadListPage compares responses against this field so
     * that pages meant for an older adapter are dropped.
     */
    FollowersAdapter adapter;

    @BindView(com.facebook.R.id.cancel_button)
    TextView cancelButton;

    private Type type;

    private UserVO user;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_followers, container, false);
        // Must run before the font calls below, since it fills the view fields they use.
        unbinder = ButterKnife.bind(this, rootView);
        MurgeFonts.setStyle(searchEditText, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(cancelButton, MurgeFonts.Style.SEMIBOLD);

        // Both values come from newInstance; a fragment created without those arguments makes
        // getArguments return null, and this line throws.
        user = (UserVO) getArguments().getSerializable(Constants.ITEM_DATA);
        type = (Type) getArguments().getSerializable(Constants.SEARCH_TYPE);

        title.setText(type == Type.FOLLOWERS ? R.string.followers : R.string.following);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        // The first adapter loads with a null query, meaning the unfiltered list.
        adapter = new FollowersAdapter(getString(
                type == Type.FOLLOWERS ? R.string.no_followers : R.string.no_following
        )) {
            @Override
            public void loadMore(
                    int page
            ) {
                loadListPage(page, null);
            }
        };
        list.setAdapter(adapter);

        searchEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s,
                            int start,
                            int count,
                            int after
                    ) {

                    }

                    @Override
                    public void onTextChanged(
                            CharSequence s,
                            int start,
                            int before,
                            int count
                    ) {

                    }

                    @Override
                    public void afterTextChanged(
                            Editable s
                    ) {
                        // Every edit, down to each typed character, starts a new search and throws
                        // away the loaded list.
                        doSearch();
                    }
                });

        return rootView;
    }

    @OnClick(com.facebook.R.id.cancel_button)
    public void onCancelClick() {
        // This setText fires afterTextChanged, so doSearch first installs an empty-query adapter.
        // The adapter built below then replaces it with a null query, and pages for the
        // empty-query one are ignored.
        searchEditText.setText("");
        searchEditText.clearFocus();
        UiUtil.hideKeyboard(searchEditText);
        cancelButton.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);

        adapter = new FollowersAdapter(getString(
                type == Type.FOLLOWERS ? R.string.no_followers : R.string.no_following
        )) {
            @Override
            public void loadMore(
                    int page
            ) {
                loadListPage(page, null);
            }
        };
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so the keyboard search action and focus changes are
        // handled only while the fragment is resumed.
        searchEditText.setOnEditorActionListener(
                (v, actionId, event) -> {
                    // Returning true consumes the search action; any other action returns false
                    // and gets default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        doSearch();
                        return true;
                    }
                    return false;
                }
        );
        searchEditText.setOnFocusChangeListener(
                (v, hasFocus) -> {
                    // The cancel button and shadow show only while the search box has focus.
                    if (hasFocus) {
                        cancelButton.setVisibility(View.VISIBLE);
                        shadow.setVisibility(View.VISIBLE);
                    } else {
                        cancelButton.setVisibility(View.GONE);
                        shadow.setVisibility(View.GONE);
                    }
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        searchEditText.setOnEditorActionListener(null);
        searchEditText.setOnFocusChangeListener(null);
    }

    private void doSearch() {
        // The query is captured once, so later edits don't change what this adapter's pages ask
        // for.
        final String query = searchEditText.getText().toString();
        adapter = new FollowersAdapter(getString(
                type == Type.FOLLOWERS ? R.string.no_followers : R.string.no_following
        )) {
            @Override
            public void loadMore(
                    int page
            ) {
                loadListPage(page, query);
            }
        };
        list.setAdapter(adapter);
    }

    private void loadListPage(
            int page,
            String query
    ) {
        // page is the number the adapter passes to loadMore; a null query asks for the unfiltered
        // list.
        Observable<List<UserVO>> observable = type == Type.FOLLOWERS
                ? UserManager.fetchFollowers(user, page, query)
                : UserManager.fetchFollowing(user, page, query);

        // Remembers which adapter asked. Example: typing "a" then "ab" builds two adapters; if the
        // page for "a" returns last, requestAdapter no longer matches adapter and those items are
        // skipped.
        final FollowersAdapter requestAdapter = adapter;
        ObservableHelper.call(observable, this).subscribe(
                new DisposableObserver<List<UserVO>>() {
                    @Override
                    public void onNext(
                            List<UserVO> items
                    ) {
                        // adapter is null after onDestroyView, so a page that arrives after the
                        // view is gone is also dropped.
                        if (adapter != null && adapter == requestAdapter) {
                            adapter.addItems(items);
                        }
                    }

                    @Override
                    public void onError(
                            Throwable e
                    ) {
                        // The generic message appears only when handleConnectionError returns
                        // false. Either way, the current adapter, if any, is put in its error
                        // state.
                        if (!MurgeUtil.handleConnectionError(e)) {
                            UiUtil.showInfo(R.string.error);
                        }
                        if (adapter != null) {
                            adapter.setError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        type = null;
        user = null;
        // With adapter null, callbacks still in flight leave the list alone.
        adapter = null;
    }

    /**
     * Packs the user and type into the arguments that onCreateView reads back.
     */
    public static FollowersFragment newInstance(
            UserVO user,
            Type type
    ) {
        FollowersFragment f = new FollowersFragment();

        Bundle args = new Bundle();
        args.putSerializable(Constants.ITEM_DATA, user);
        args.putSerializable(Constants.SEARCH_TYPE, type);
        f.setArguments(args);

        return f;
    }

    /**
     * Chooses between the followers and following fetch, the title and the empty-list message.
     */
    public enum Type {
        FOLLOWING,
        FOLLOWERS
    }
}
