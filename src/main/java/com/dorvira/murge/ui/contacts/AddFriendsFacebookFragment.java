/*
 * Shows the signed-in user's Facebook friends who also have accounts in this app, each with a
 * follow button. When the view is created it starts loading straight away if FacebookManager
 * reports a login. Otherwise it shows the connect panel, whose button logs in and then loads.
 * Loading fetches the friend list through a Graph API request, turns each entry into a FriendVO in
 * facebookContacts, and asks UserManager which of those ids belong to app users. Only the matched
 * friends are listed, and a failure at any step ends in the empty-state label.
 */
package com.dorvira.murge.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.dorvira.android.sharing.FacebookManager;
import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.FriendVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsFacebookFragment extends BaseFragment {

    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.loading_animation)
    View loadingAnimation;
    @BindView(R.id.no_items_label)
    TextView noItemsLabel;
    @BindView(R.id.connect_ui_holder)
    View connectUiHolder;

    /**
     * Friends parsed from the Graph response. A friend matched to an app user is removed from here
     * when it moves into the adapter's list, so after a load this holds only unmatched friends.
     * Nothing in this class clears it, so a second call to loadFriends adds to whatever the first
     * call left.
     */
    List<FriendVO> facebookContacts = new ArrayList<>();

    public static AddFriendsFacebookFragment newInstance() {
        return new AddFriendsFacebookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_add_friends_facebook, container, false);
        // Binding fills the @BindView fields, so it has to run before list and the other views are
        // used below. The returned Unbinder goes into the inherited unbinder field.
        unbinder = ButterKnife.bind(this, contentView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);

        // With an existing login the connect panel is skipped and loading starts at once.
        // Otherwise only the connect panel is visible until the user logs in.
        if (FacebookManager.INSTANCE.isLoggedIn()) {
            loadFriends();
        } else {
            connectUiHolder.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.GONE);
            noItemsLabel.setVisibility(View.GONE);
        }

        return contentView;
    }

    @OnClick(R.id.connect_button)
    protected void onConncectClick() {
        // Only onFacebookLoggedIn does anything: it starts the friend load once login completes.
        // The success and error callbacks are empty.
        FacebookManager.INSTANCE.login(getActivity(), false, new FacebookManager.FacebookSignInListener() {
            @Override
            public void onFacebookLoggedIn(String s) {
                loadFriends();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * Shows only the loading animation, then sends an asynchronous friends request with the
     * current access token. The callback runs later, possibly after the fragment has left its
     * activity. That is why every later view change goes through setNoFriends or through
     * runOnUiThread guarded by a null check on getActivity().
     */
    private void loadFriends() {
        connectUiHolder.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.VISIBLE);
        noItemsLabel.setVisibility(View.GONE);
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                (jsonArray, response) -> {
                    System.out.println("Completed");
                    // A null array is treated the same as having no friends.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // The Facebook id is passed as both the first and the last long
                                // argument, and the name as the second. getFriendWithId later
                                // matches these friends by comparing FriendVO.id.
                                facebookContacts.add(new FriendVO(obj.getLong("id"), obj.getString("name"), null, null, obj.getLong("id")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed entry shows the empty state, but the loop carries
                                // on, so later entries are still parsed and the lookup below still
                                // runs.
                                setNoFriends();
                            }
                        }

                        // Sends every parsed friend to UserManager, which emits a map from id to
                        // UserVO. Each emitted map builds a new adapter from the friends it
                        // matches.
                        UserManager.fetchContactsOnMurge(facebookContacts).subscribe(new DisposableObserver<Map<Long, UserVO>>() {
                            @Override
                            public void onNext(@NonNull Map<Long, UserVO> results) {
                                List<FriendVO> matchedFriends = new ArrayList<>();
                                // Example: parsed ids 10, 20 and 30 with a result map keyed 20 and
                                // 99 give one matched friend, 20, whose userVO is set.
                                // facebookContacts keeps 10 and 30, and 99 is skipped because
                                // getFriendWithId returns null for it.
                                for (Long id : results.keySet()) {
                                    FriendVO matchedFriend = getFriendWithId(id);
                                    if (matchedFriend != null) {
                                        facebookContacts.remove(matchedFriend);
                                        matchedFriend.userVO = results.get(id);
                                        matchedFriends.add(matchedFriend);
                                    }
                                }
                                // The result can arrive after the fragment has left its activity,
                                // so the activity may be null, and then the list is not updated.
                                // The empty case checks this again inside setNoFriends.
                                FragmentActivity activity = getActivity();
                                if (matchedFriends.isEmpty()) {
                                    setNoFriends();
                                } else if (activity != null) {
                                    // This code does not fix the observer's thread, so view
                                    // changes are posted to the UI thread.
                                    activity.runOnUiThread(() -> {
                                        list.setVisibility(View.VISIBLE);
                                        loadingAnimation.setVisibility(View.GONE);
                                        list.setAdapter(new ContactsAdapter(matchedFriends));
                                    });
                                }

                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                // The error message is sent to analytics under a fixed screen
                                // label before falling back to the empty state.
                                Analytics.INSTANCE.sendError("Add Facebook Friends", e.getMessage());
                                setNoFriends();
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    } else {
                        setNoFriends();
                    }
                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Shows the empty label with an empty adapter and hides the loading animation, leaving the
     * list's visibility as loadFriends set it. It can be called from any thread, because all view
     * work is posted to the UI thread.
     */
    final void setNoFriends() {
        FragmentActivity activity = getActivity();
        // The fragment may no longer be attached when the request finishes
        if (activity != null) {
            activity.runOnUiThread(() -> {
                list.setAdapter(new ContactsAdapter(new ArrayList<>()));
                loadingAnimation.setVisibility(View.GONE);
                noItemsLabel.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Linear search of facebookContacts that returns the first friend whose id matches, or null.
     * longValue unboxes the argument so == compares numbers rather than Long references; a null id
     * would throw.
     */
    final FriendVO getFriendWithId(Long id) {
        for (int i = 0; i < facebookContacts.size(); ++i) {
            if (facebookContacts.get(i).id == id.longValue())
                return facebookContacts.get(i);
        }
        return null;
    }

    /**
     * Lists the matched friends. Every item must already have userVO set, which onNext does before
     * adding it, because binding reads userVO's fields.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> {

        private List<FriendVO> matchedFriends;

        ContactsAdapter(List<FriendVO> matchedFriends) {
            this.matchedFriends = matchedFriends;
        }

        @NonNull
        @Override
        public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContactViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
            FriendVO vo = matchedFriends.get(position);

            String name = vo.name;
            holder.name.setText(name);
            // These rows always show the avatar image and never the initials.
            holder.initials.setVisibility(View.GONE);
            holder.thumb.setVisibility(View.VISIBLE);
            // The secondary line shows the app user's display name beneath the Facebook name.
            holder.email.setText(vo.userVO.displayName);
            holder.button.setText(getString(R.string.redesign_follow));
            // Users who are already followed get no button.
            holder.button.setVisibility(UserManager.follows(vo.userVO.id) ? View.GONE : View.VISIBLE);

            ImageLoader.into(holder.thumb).circle().load(MyApplication.getUserAvatarUrl(vo.userVO.id));
            holder.button.setOnClickListener(v -> {
                // The button is hidden before the request is sent, so a second tap cannot send
                // another follow. It stays hidden even when the request fails; only an error
                // message is shown.
                holder.button.setVisibility(View.GONE);
                ObservableHelper.call(UserManager.followUser(vo.userVO), MyApplication.getActivity())
                        .subscribe(new DisposableObserver<UserVO>() {
                            @Override
                            public void onNext(@NonNull UserVO user) {
                                UiUtil.showInfo(R.string.now_following_x, vo.userVO.name);
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                UiUtil.showInfo(R.string.error_following);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
        }

        @Override
        public int getItemCount() {
            return matchedFriends.size();
        }
    }
}
