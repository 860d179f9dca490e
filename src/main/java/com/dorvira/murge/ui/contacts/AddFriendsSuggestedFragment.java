/*
 * Shows the add-friends start screen. Rows to share an invite link, import phone contacts and
 * connect Facebook sit above a list of featured users, each with a follow button. The contacts row
 * is hidden once READ_CONTACTS is granted, and the Facebook row once FacebookManager reports a
 * login. After permission or login succeeds, the contacts and Facebook rows hand off to the
 * hosting AddFriendsActivity, so the fragment has to live in that activity. The contacts
 * permission is checked through AddFriendsSuggestedFragmentPermissionsDispatcher, which relies on
 * onRequestPermissionsResult being forwarded to it.
 */
package com.dorvira.murge.ui.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.android.sharing.FacebookManager;
import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;
import com.dorvira.murge.model.FeedDiscoverModel;
import com.dorvira.murge.ui.MurgeFonts;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

import permissions.dispatcher.NeedsPermission;

public class AddFriendsSuggestedFragment extends BaseFragment {
    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.share_link_row)
    View shareLinkRow;
    @BindView(R.id.import_contacts_row)
    View importFromContactsRow;
    @BindView(R.id.connect_facebook_row)
    View connectFacebookRow;

    @BindView(R.id.import_from_contacts_title)
    TextView importFromContactsTitle;
    @BindView(R.id.import_from_contacts_desc)
    TextView importFromContactsDesc;
    @BindView(R.id.import_from_facebook_title)
    TextView importFromFacebookTitle;
    @BindView(R.id.import_from_facebook_desc)
    TextView importFromFacebookDesc;

    public static AddFriendsSuggestedFragment newInstance() {
        return new AddFriendsSuggestedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_add_friends_suggested, container, false);
        unbinder = ButterKnife.bind(this, contentView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);

        // The featured users are read once, when the view is created. The adapter keeps this list
        // and puts a header row in front of it.
        List<UserVO> userVOS = FeedDiscoverModel.INSTANCE.getFeaturedPeople();
        list.setAdapter(new PopularUsersAdapter(userVOS));

        MurgeFonts.setStyle(importFromContactsTitle, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(importFromContactsDesc, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(importFromFacebookTitle, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(importFromFacebookDesc, MurgeFonts.Style.REGULAR);

        // Both import rows start visible and are hidden only when their step is already done.
        if (FacebookManager.INSTANCE.isLoggedIn()) {
            connectFacebookRow.setVisibility(View.GONE);
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            importFromContactsRow.setVisibility(View.GONE);
        }

        return contentView;
    }


    @OnClick(R.id.share_link_row)
    public void onShareLinkClicked() {
        // Opens the system share chooser. The invite subject, body and chooser title all come from
        // string resources.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sms_invite_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_invite_body));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.sms_invite_title)));
    }

    @OnClick(R.id.import_contacts_row)
    public void onImportContactsClicked() {
        // Goes through the dispatcher, so doImportFromContacts runs at once if READ_CONTACTS is
        // held, or otherwise after the user grants it in the system dialog.
        AddFriendsSuggestedFragmentPermissionsDispatcher.doImportFromContactsWithPermissionCheck(this);
    }

    /**
     * Reached only once READ_CONTACTS is granted. The cast throws ClassCastException if the host
     * is not an AddFriendsActivity.
     */
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    protected void doImportFromContacts() {
        ((AddFriendsActivity) getActivity()).onImportContacts();
    }

    @OnClick(R.id.connect_facebook_row)
    public void onImportFacebookClicked() {
        // On login the hosting activity is told to move to Facebook friends. The success and error
        // callbacks do nothing.
        FacebookManager.INSTANCE.login(getActivity(), false, new FacebookManager.FacebookSignInListener() {
            @Override
            public void onFacebookLoggedIn(String s) {
                ((AddFriendsActivity) getActivity()).onConnectToFacebook();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String s) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding is required: without it a grant from the system dialog never reaches the
        // dispatcher, and doImportFromContacts does not run after a first-time request.
        AddFriendsSuggestedFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Row 0 is the section header and row n, for n of 1 or more, shows users.get(n - 1).
     * getItemCount and getItemViewType apply the same offset. Example: three users give four rows,
     * and row 2 shows users.get(1).
     */
    class PopularUsersAdapter extends RecyclerView.Adapter<ViewHolderBase> {

        private final List<UserVO> users;
        private static final int TYPE_LIST_SECTION = 0;
        private static final int TYPE_CONTACT = 1;

        public PopularUsersAdapter(final List<UserVO> users) {
            this.users = users;
        }

        @NonNull
        @Override
        public ViewHolderBase onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewType == TYPE_LIST_SECTION ?
                    new ListSectionViewHolder(parent) :
                    new ContactViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolderBase localviewHolder, final int position) {
            // getItemViewType gives position 0 the header type, so onCreateViewHolder built a
            // ListSectionViewHolder for it and this cast holds.
            if (position == 0) {
                ListSectionViewHolder vh = (ListSectionViewHolder) localviewHolder;
                vh.text.setText(getString(R.string.popular_on_murge).toUpperCase());
            } else {
                final UserVO userVO = users.get(position - 1);

                final ContactViewHolder vh = (ContactViewHolder) localviewHolder;
                vh.name.setText(userVO.name);
                // The secondary line shows the follower count, then a space, then the followers
                // string.
                vh.email.setText(userVO.followersCount + " " + getString(R.string.followers));
                ImageLoader.into(vh.thumb)
                        .circle()
                        .load(MyApplication.getUserAvatarUrl(userVO.id));

                vh.button.setText(getString(R.string.redesign_follow));
                vh.button.setVisibility(UserManager.follows(userVO.id) ? View.GONE : View.VISIBLE);

                // Tapping the avatar opens the user's details, animating the avatar and name as
                // shared elements under transition names taken from resources.
                vh.thumb.setOnClickListener(v -> {
                    Bundle ops = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(vh.thumb, getString(R.string.transition_user_avatar)),
                            Pair.create(vh.name, getString(R.string.transition_user_name))).toBundle();
                    MyApplication.showUserDetails(userVO, ops);
                });

                vh.button.setOnClickListener(v -> {
                    // The button is hidden before the request so a second tap cannot follow twice.
                    // It stays hidden if the request fails.
                    vh.button.setVisibility(View.GONE);
                    ObservableHelper.call(UserManager.followUser(userVO), MyApplication.getActivity())
                            .subscribe(new DisposableObserver<UserVO>() {
                                @Override
                                public void onNext(@NonNull UserVO user) {
                                    // The message uses the name from the user the follow call
                                    // returns, not from the row's userVO.
                                    UiUtil.showInfo(R.string.now_following_x, user.name);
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
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty users list still shows the header.
            return users.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_LIST_SECTION : TYPE_CONTACT;
        }
    }
}
