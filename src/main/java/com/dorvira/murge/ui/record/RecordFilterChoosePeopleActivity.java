/*
 * Lets the user pick people, either from frequent, recent and friend lists or from a text search,
 * and hands the picks back to the caller. The starting selection arrives as a serializable user
 * list under SELECTED_USERS and seeds both list adapters. When the user selects or unselects
 * someone in either adapter, the change is mirrored into the other adapter and the strip of name
 * labels is rebuilt, so both lists stay in step. An empty query shows the frequent list and any
 * other text runs a user search. Confirming returns the current picks with RESULT_OK. Going back
 * cancels at once if nothing changed, and asks first if something did.
 */
package com.dorvira.murge.ui.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.SearchManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeDialog;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.view.MurgeButtonWide;
import com.dorvira.murge.view.MurgeUserLabel;
import com.dorvira.murge.view.TitleBar;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordFilterChoosePeopleActivity extends BaseActivity {

    /**
     * Intent extra keys. TITLE and BUTTON_TEXT are optional overrides for the title bar and
     * button, and SELECTED_USERS carries the selection both into and out of this screen.
     */
    public static final String TITLE = "com.dorvira.TITLE";
    public static final String BUTTON_TEXT = "com.dorvira.BUTTON_TEXT";
    public static final String SELECTED_USERS = "com.dorvira.SELECTED_USERS";

    private FrequentPeopleAdapter adapter;
    private SearchPeopleAdapter searchAdapter;
    /**
     * Ids of the users passed in. They are used only to decide whether going back should warn
     * about discarding changes.
     */
    private ArrayList<Long> initialSelections;
    private Unbinder unbinder;
    private View.OnLayoutChangeListener scrollLayoutChangeListener;
    /**
     * Current search subscription. It is disposed before each new search, so results from an older
     * query stop arriving and cannot overwrite newer ones.
     */
    private DisposableObserver<List<UserVO>> searchObserver;

    @BindView(R.id.search_list)
    RecyclerView searchList;
    @BindView(R.id.loading_text)
    TextView loadingText;
    @BindView(R.id.search_top_bar)
    TitleBar searchTopBar;
    @BindView(R.id.search_edit_text)
    EditText searchEditText;
    @BindView(R.id.selected_people_scroll_view)
    ViewGroup selectedPeopleScrollView;
    @BindView(R.id.selected_people_container)
    ViewGroup selectedPeopleContainer;
    @BindView(R.id.add_people_button)
    MurgeButtonWide addPeopleButon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_filter_choose_people);
        unbinder = ButterKnife.bind(this);

        MurgeFonts.setStyle(searchEditText, MurgeFonts.Style.LIGHT);
        MurgeFonts.setStyle(loadingText, MurgeFonts.Style.LIGHT_ITALIC);

        final String title = getIntent().getStringExtra(TITLE);
        String buttonText = getIntent().getStringExtra(BUTTON_TEXT);
        if (!UiUtil.isNull(title)) {
            searchTopBar.setTitleText(title);
        }
        if (!UiUtil.isNull(buttonText)) {
            addPeopleButon.setText(buttonText);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        searchList.setLayoutManager(layoutManager);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke cancels the previous request and starts a
                // new one.
                doSearch();
            }
        });

        // On the keyboard's search action this hides the keyboard and searches again. For any
        // other action it returns false and leaves the action unhandled.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                doSearch();
                handled = true;
            }
            return handled;
        });

        // A missing extra becomes an empty list, so the loop below and both adapters always
        // receive a list.
        List<UserVO> selectedUsers = (ArrayList<UserVO>)getIntent().getSerializableExtra(SELECTED_USERS);
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<>();
        }

        initialSelections = new ArrayList<>();
        // Only ids are kept, so the later change check compares users by id rather than as
        // objects.
        for (UserVO u: selectedUsers) {
            initialSelections.add(u.id);
        }

        // The search adapter is built first because updateSelectedRecipients reads the selection
        // from it. Its callbacks reach adapter, which is assigned a few lines below.
        searchAdapter = new SearchPeopleAdapter(this, selectedUsers) {
            @Override
            void onSelected(UserVO user) {
                adapter.selectUser(user);
                updateSelectedRecipients();
            }

            @Override
            void onUnselected(UserVO user) {
                adapter.unselectUser(user);
                updateSelectedRecipients();
            }

            @Override
            void onNoItemsButtonClicked() {
            }
        };
        // Draws labels for the initial selection before the frequent adapter exists. This works
        // because the labels come only from searchAdapter.
        updateSelectedRecipients();

        // Receives the same selectedUsers list as searchAdapter, so both adapters start with the
        // same picks.
        adapter = new FrequentPeopleAdapter(this, selectedUsers, null,
                getString(R.string.not_following_anyone), R.drawable.icon_profile, getString(R.string.find_people)) {
            @Override
            void onSelected(UserVO user) {
                searchAdapter.selectUser(user);
                updateSelectedRecipients();
            }

            @Override
            void onUnselected(UserVO user) {
                searchAdapter.unselectUser(user);
                updateSelectedRecipients();
            }
        };

        // Each of the three groups is applied only when its key is present and its list is
        // non-empty. An absent or empty group leaves that part of the adapter as it was. Errors
        // are ignored, so a failed fetch simply leaves the lists unfilled.
        ObservableHelper.call(UserManager.fetchFrequent(), this).subscribe(new DisposableObserver<HashMap<String, List<UserVO>>>() {
            @Override
            public void onNext(HashMap<String, List<UserVO>> map) {
                if (map.containsKey("frequents") && map.get("frequents").size() > 0) {
                    final List<UserVO> frequents = map.get("frequents");
                    adapter.setFrequent(frequents);
                }
                if (map.containsKey("recents") && map.get("recents").size() > 0) {
                    final List<UserVO> recents = map.get("recents");
                    adapter.setRecent(recents);
                }
                if (map.containsKey("friends") && map.get("friends").size() > 0) {
                    final List<UserVO> friends = map.get("friends");
                    adapter.addFriends(friends);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });


        // Load the frequent people
        doSearch();

        // One-shot listener: on the container's first layout change it removes itself and scrolls
        // the strip to its right edge, so the last label is in view.
        scrollLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                selectedPeopleContainer.removeOnLayoutChangeListener(this);
                selectedPeopleScrollView.scrollTo(selectedPeopleContainer.getRight(), 0);
            }
        };
        selectedPeopleContainer.addOnLayoutChangeListener(scrollLayoutChangeListener);
    }

    /**
     * Rebuilds the whole label strip from searchAdapter's selection on every change, so the strip
     * always shows exactly that list. The labels' click handler does nothing.
     */
    private void updateSelectedRecipients() {
        selectedPeopleContainer.removeAllViews();
        for (UserVO u: searchAdapter.getSelectedUsers()) {
            MurgeUserLabel label = new MurgeUserLabel(this) {
                @Override
                public void onClick() {

                }
            };
            label.setText(u.name);
            selectedPeopleContainer.addView(label);
        }
    }

    @OnClick(R.id.back_button)
    void onBackButtonPressed() {
        onBackPressed();
    }

    @OnClick(R.id.add_people_button)
    void onAddPeoplePressed() {
        UiUtil.hideKeyboard(searchEditText);
        Intent data = new Intent();
        // The selection is copied into a new ArrayList so the extra is stored as a Serializable
        // list type, matching the cast done when this screen reads SELECTED_USERS.
        data.putExtra(SELECTED_USERS, new ArrayList<>(getSelectedUsers()));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only prompts when the selection differs from the initial one. Choosing yes finishes with
     * RESULT_CANCELED, and the other button is given no action.
     */
    @Override
    public void onBackPressed() {
        UiUtil.hideKeyboard(searchEditText);
        if (selectionsChanged()) {
            MurgeDialog dialog = new MurgeDialog(this, "", getString(R.string.discard_selections));
            dialog.addButton(getString(android.R.string.yes), ResourcesCompat.getColor(getResources(), R.color.accent, null), v -> {
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
            });
            dialog.addButton(getString(android.R.string.no), null);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        else {
            Intent data = new Intent();
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    /**
     * Compares the two selections as sets of ids, each list having to contain all of the other.
     * Initial [1,2] against current [2,1] counts as unchanged, while [1,2] against [1] counts as
     * changed. Duplicates are ignored, so [1,1] against [1] also counts as unchanged.
     */
    private boolean selectionsChanged() {
        List<UserVO> selectedUsers = getSelectedUsers();
        List<Long> newUserIds = new ArrayList<>();
        for (UserVO user : selectedUsers) {
            newUserIds.add(user.id);
        }

        return !(newUserIds.containsAll(initialSelections) && initialSelections.containsAll(newUserIds));
    }

    /**
     * Cancels any search still running, then either switches back to the frequent list or starts a
     * new user search for the box's text.
     */
    private void doSearch() {
        if (searchObserver != null) {
            searchObserver.dispose();
        }
        loadingText.setText(getString(R.string.searching));

        final String search = searchEditText.getText().toString();
        if (search.length() == 0) {
            // If the search string is empty, just load the frequent
            loadingText.setVisibility(View.GONE);
            searchList.setAdapter(adapter);
            return;
        }

        // For a non-empty query the search adapter replaces the frequent one, and the loading text
        // stays visible showing the searching message until results arrive.
        loadingText.setVisibility(View.VISIBLE);
        searchList.setAdapter(searchAdapter);

        searchObserver = new DisposableObserver<List<UserVO>>() {
            @Override
            public void onNext(List<UserVO> users) {
                // An empty result keeps the loading text on screen, now as a no-results message
                // that names the query.
                if (users == null || users.size() == 0) {
                    loadingText.setText(getString(R.string.no_results_for_x, search));
                }
                else {
                    loadingText.setVisibility(View.GONE);
                }
                // Removes the signed-in user from the results. i is stepped back after each
                // removal so the element that shifts into slot i is still checked. For example,
                // removing index 2 of 5 moves the old index 3 down to 2, and the next pass checks
                // it.
                for (int i=0; i<users.size(); i++) {
                    if (UserManager.isLoggedInUser(users.get(i).id)) {
                        users.remove(i);
                        i--;
                    }
                }
                searchAdapter.setItems(users);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading text, which is still visible, shows the error message,
                // and the adapter keeps its previous items.
                loadingText.setText(R.string.error_search);
            }

            @Override
            public void onComplete() {

            }
        };
        ObservableHelper.call(SearchManager.searchUsers(search, 1), this).subscribe(searchObserver);
    }

    /**
     * Returns an empty list until searchAdapter is created, so any call made during setup sees no
     * selection.
     */
    private List<UserVO> getSelectedUsers() {
        if (searchAdapter == null) {
            return new ArrayList<>();
        }
        return searchAdapter.getSelectedUsers();
    }

    @Override
    protected void onDestroy() {
        // Both checks cover an onCreate that did not get far enough to bind the views or build the
        // listener.
        if (selectedPeopleScrollView != null && scrollLayoutChangeListener != null) {
            selectedPeopleScrollView.removeOnLayoutChangeListener(scrollLayoutChangeListener);
        }
        super.onDestroy();
    }
}
