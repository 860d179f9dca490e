/*
 * Shows a user's profile: a header with name, location, bio, website, counts and follow controls,
 * above a tab strip whose selection swaps a child fragment into the content holder. onCreateView
 * binds the views, reads the user and an optional screen to open from the arguments, builds the
 * tabs and registers on the event bus. onResume then fills the header from the shared user field.
 * The follow and unfollow handlers change that field's counts before the server answers and undo
 * the change on error. The thumb or options menu leads to camera or gallery, then an oval crop, an
 * upload and a refreshed avatar URL.
 */
package com.dorvira.murge.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.ui.videodetails.MurgeDetailsFragmentNew;
import com.dorvira.murge.view.ContextMenu;
import com.dorvira.murge.view.MurgeButtonRound;
import com.squareup.otto.Subscribe;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the details listener only with empty callbacks, so it is a listener that ignores
 * those notifications.
 */
public class UserProfileFragment extends BaseFragment implements MurgeDetailsFragmentNew.DetailsListener {

    /**
     * Argument key for the FollowersFragment.Type that picks which list, if any, opens over the
     * profile as soon as the view is created.
     */
    private static final String SCREEN_TO_OPEN = "screen_to_open";

    @BindView(R.id.name) public TextView mName;
    @BindView(R.id.website_text) public TextView mWebsite;
    @BindView(R.id.followers_count) public TextView mFollowerCount;
    @BindView(R.id.followers_text) public TextView mFollowersText;
    @BindView(R.id.following_count) public TextView mFollowingCount;
    @BindView(R.id.following_text) public TextView mFollowingText;
    @BindView(R.id.murges_count) public TextView mMurgesCount;
    @BindView(R.id.murges_text) public TextView mMurgesText;
    @BindView(R.id.about_me_text) public TextView mAboutMe;
    @BindView(R.id.location) public TextView mLocation;
    @BindView(R.id.follow_button) public MurgeButtonRound mFollowButton;
    @BindView(R.id.direct_murge) public MurgeButtonRound mDirectMurge;
    @BindView(R.id.edit_profile) public MurgeButtonRound mEditProfile;
    @BindView(R.id.followers_view) public View mFollowers;
    @BindView(R.id.murges_view) public View mMurges;
    @BindView(R.id.following_view) public View mFollowing;

    @BindView(R.id.thumb)
    public ImageView mThumb;
    @BindView(R.id.edit_thumb)
    public ImageView mEditThumb;
    @BindView(R.id.MyAppbar)
    public AppBarLayout appBarLayout;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.options_button)
    View optionsButton;
    @BindView(R.id.profile_content_holder)
    View contentHolder;
    /**
     * Shared state read by every handler. refreshUserInfo swaps it for the logged-in user on one's
     * own profile, the follow handlers change its followersCount, and onDestroy sets it to null.
     */
    UserVO user;

    /**
     * Tags stored on each tab and switched on in reloadTab, so a tab's tag and its case label must
     * stay equal strings.
     */
    private static final String TAB_GRID = "GRID";
    private static final String TAB_LIST = "LIST";
    private static final String TAB_FAV = "FAV";
    private static final String TAB_GEMS = "GEMS";
    /**
     * Request codes for onActivityResult, which also switches on the crop library's request code,
     * so these values must not match that one.
     */
    private static final int GALLERY_RESULT = 1;
    private static final int CAMERA_RESULT = 0;
    /**
     * Source image for the crop step. startCamera sets it before launching the camera, and the
     * gallery result replaces it, so addCropExtras always reads whichever capture ran last.
     */
    private Uri mSelectedImageURI;

    /**
     * Both values go in as Serializable. The type may be null, which opens the plain profile
     * without a followers or following list.
     */
    public static UserProfileFragment newInstance(UserVO userVO, FollowersFragment.Type type) {

        Bundle args = new Bundle();
        args.putSerializable(Constants.ITEM_DATA, userVO);
        args.putSerializable(SCREEN_TO_OPEN, type);

        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binding must come before the font styling and listeners below, because the bound fields
        // stay null until then.
        unbinder = ButterKnife.bind(this, v);

        MurgeFonts.setStyle(mName, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mLocation, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(mFollowerCount, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mFollowersText, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(mFollowingCount, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mFollowingText, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(mMurgesCount, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mMurgesText, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(mAboutMe, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(mWebsite, MurgeFonts.Style.REGULAR);


        // Arguments come from newInstance. A missing user would fail at the first user.id read a
        // few lines down.
        user = (UserVO) getArguments().getSerializable(Constants.ITEM_DATA);
        FollowersFragment.Type type = (FollowersFragment.Type) getArguments().getSerializable(SCREEN_TO_OPEN);


        mFollowers.setOnClickListener((View v1) -> showFollowers());
        // Tapping the count collapses the app bar with animation, so the tab content fills the
        // screen.
        mMurges.setOnClickListener((View v1) -> {
            appBarLayout.setExpanded(false, true);
        });
        mFollowing.setOnClickListener((View v1) -> showFollowing());


        // The URL is built from the user id and avatarUpdatedAt. The default drawable is shown
        // when there is no avatar.
        UiUtil.loadAvatarIfExists(mThumb,
                (MyApplication.getUserAvatarUrl(user.id, user.avatarUpdatedAt)),
                R.drawable.default_avatar);



        // Decided once here, so the favorites tab exists only when the fragment is created for the
        // logged-in user.
        boolean isMyProfile = UserManager.isLoggedInUser(user.id);
        initTabs(isMyProfile);

        // Registration follows the view lifecycle and is undone in onDestroyView.
        DorviRaEngine.engine().eventBus().register(this);

        // FOLLOWERS or FOLLOWING pushes that list over the profile with a back stack entry. Any
        // other value, or null, leaves the profile showing.
        if(type != null) {
            if (type.equals(FollowersFragment.Type.FOLLOWERS)) {
                showFollowers();
            } else if (type.equals(FollowersFragment.Type.FOLLOWING)) {
                showFollowing();
            }
        }


        return v;
    }

    /**
     * Called from onResume and from the user-info event. On one's own profile it reloads the user
     * from UserManager, so edits made elsewhere show up. If that throws BadLoginException, the old
     * user object is kept.
     */
    private void refreshUserInfo() {
        boolean isMyProfile = UserManager.isLoggedInUser(user.id);
        if (isMyProfile) {
            // Only one's own thumb opens the photo menu, and that is also the only case where the
            // edit badge is shown.
            mThumb.setOnClickListener((button) -> showEditPhotoMenu());
            mEditThumb.setVisibility(View.VISIBLE);
            try {
                user = UserManager.loggedInUser();
            } catch (BadLoginException e) {
                e.printStackTrace();
            }
        } else {
            mEditThumb.setVisibility(View.GONE);
        }
        title.setText(user.name);

        // Another user's profile hides the follow button when it is already followed, through
        // updateFollowButton. One's own profile hides follow and direct actions and shows edit
        // instead.
        if(!isMyProfile) {
            updateFollowButton(UserManager.follows(user.id));
            mDirectMurge.setVisibility(View.VISIBLE);
            mEditProfile.setVisibility(View.GONE);
        } else {
            mFollowButton.setVisibility(View.GONE);
            mDirectMurge.setVisibility(View.GONE);
            mEditProfile.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty covers both null and an empty string, so either hides the row.
        if(TextUtils.isEmpty(user.location)) {
            mLocation.setVisibility(View.GONE);
        } else {
            mLocation.setText(user.location);
            mLocation.setVisibility(View.VISIBLE);
        }

        if (user.aboutMe != null && user.aboutMe.length() != 0) {
            mAboutMe.setVisibility(View.VISIBLE);
            mAboutMe.setText(user.aboutMe);

        } else {
            mAboutMe.setVisibility(View.GONE);
        }
        if (user.website != null && user.website.length() != 0) {
            mWebsite.setVisibility(View.VISIBLE);
            // The underline spans the whole string so the website reads as a link. toString in
            // onWebsiteClick still gives the plain text back.
            SpannableString str = new SpannableString(user.website);
            str.setSpan(new UnderlineSpan(),0,str.length(),0);
            mWebsite.setText(str);

        } else {
            mWebsite.setVisibility(View.GONE);
        }

        // Falls back to the account name when no display name is set.
        if (user.displayName != null && user.displayName.length() != 0)  {
            mName.setText(user.displayName);
        } else {
            mName.setText(user.name);
        }
        // A TextView set to marquee ellipsizing scrolls only while it is selected.
        mName.setSelected(true);
    }

    private void initTabs(boolean isMyProfile) {

        // The grid page is loaded here directly because addTab already marks the first tab as
        // selected before the listener exists. The later gridTab.select() then only reselects,
        // which the listener ignores.
        loadTabFragment(ProfilePagerFragment.newInstance(ProfilePagerFragment.ProfilePagerState.GRID, user));

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Each tab needs its own ImageView inflated with no parent, since one view cannot sit in
        // two tabs.
        ImageView icon = (ImageView) inflater.inflate(R.layout.tab_image, null);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.tab_grid_drawable, null));



        TabLayout.Tab gridTab = tabLayout.newTab().setCustomView(icon);

        gridTab.setTag(TAB_GRID);
        tabLayout.addTab(gridTab);


        icon = (ImageView) inflater.inflate(R.layout.tab_image, null);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.tab_list_drawable, null));
        TabLayout.Tab listTab = tabLayout.newTab().setCustomView(icon);
        listTab.setTag(TAB_LIST);
        tabLayout.addTab(listTab);

        // Tab order is grid, list, favorites (own profile only), then gems, so positions shift by
        // one between own and other profiles.
        if(isMyProfile) {
            icon = (ImageView) inflater.inflate(R.layout.tab_image, null);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.tab_favs_drawable, null));
            TabLayout.Tab favoriteTab = tabLayout.newTab().setCustomView(icon);
            favoriteTab.setTag(TAB_FAV);
            tabLayout.addTab(favoriteTab);
        }

        icon = (ImageView) inflater.inflate(R.layout.tab_image, null);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.tab_gems_drawable, null));
        TabLayout.Tab gemsTab = tabLayout.newTab().setCustomView(icon);
        gemsTab.setTag(TAB_GEMS);
        tabLayout.addTab(gemsTab);

        // Only a new selection rebuilds the page. Reselecting or leaving a tab keeps the current
        // child.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                reloadTab((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs after the listener is added, but since grid is already selected it triggers only
        // the empty reselect callback.
        gridTab.select();
    }

    /**
     * Rebuilds the page of the selected tab, so the new fragment loads its content again.
     */
    private void reloadCurrentTab() {
        reloadTab((String) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag());
    }

    /**
     * Every call creates a new fragment instance that replaces the previous one. A tag matching no
     * case changes nothing.
     */
    private void reloadTab(String tabTag) {

        switch (tabTag) {
            case TAB_GRID:
                loadTabFragment(ProfilePagerFragment.newInstance(ProfilePagerFragment.ProfilePagerState.GRID, user));
                break;
            case TAB_LIST:
                loadTabFragment(ProfilePagerFragment.newInstance(ProfilePagerFragment.ProfilePagerState.LIST, user));
                break;
            case TAB_FAV:
                loadTabFragment(ProfilePagerFragment.newInstance(ProfilePagerFragment.ProfilePagerState.FAVORITES, user));

                break;
            case TAB_GEMS:
                loadTabFragment(ProfilePagerGemsFragment.Companion.newInstance(user));

                break;
        }
    }

    /**
     * Replaces without a back stack entry, so Back does not step through earlier tab choices.
     */
    private void loadTabFragment(BaseFragment fragment) {

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.profile_content_holder, fragment)
                .commit();
    }

    /**
     * Repaints the header and counts on every resume, for example after returning from settings.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshUserInfo();
        refreshCounts();
    }

    /**
     * Shows the user's fields as they are. The follow handlers adjust followersCount first and
     * then call this.
     */
    final void refreshCounts() {
        mFollowerCount.setText(Integer.toString(user.followersCount));
        mFollowingCount.setText(Integer.toString(user.followingCount));
        mMurgesCount.setText(Integer.toString(user.recordingsCount));
    }

    @OnClick(R.id.website_text)
    public void onWebsiteClick() {
        MyApplication.openMurgeBrowser(mWebsite.getText().toString());
    }

    /**
     * Builds the menu from the current state. For a followed other user it holds unfollow, direct,
     * block and share; for one's own profile, settings, edit picture and share.
     */
    @OnClick(R.id.options_button)
    public void onOptionsClick() {
        ContextMenu menu = new ContextMenu();

        boolean isMyProfile = UserManager.isLoggedInUser(user.id);
        boolean follows = UserManager.follows(user.id);
        if (follows) {
            // The count is lowered before the request. On error the count goes back up and the
            // follow button is hidden again. On success the menu is dismissed and the follow
            // button shown.
            menu.addButton(getString(R.string.action_unfollow_redesign), ContextCompat.getColor(getActivity(), R.color.default_color), (view) -> {
                Analytics.INSTANCE.sendScreenActionEvent("Unfollow", "User", user.id);
                user.followersCount--;
                refreshCounts();
                ObservableHelper.call(UserManager.unfollowUser(user), this)
                        .subscribe(new DisposableObserver<UserVO>() {
                            @Override
                            public void onError(Throwable e) {
                                UiUtil.showInfo(R.string.error_unfollowing);

                                // View changes are posted to the UI thread because they run from
                                // observer callbacks.
                                getActivity().runOnUiThread(() -> {
                                    updateFollowButton(true);
                                    user.followersCount++;
                                    refreshCounts();
                                });
                            }

                            @Override
                            public void onNext(UserVO data) {
                                UiUtil.showInfo(R.string.no_longer_following_x, data.name);
                                getActivity().runOnUiThread(() -> {
                                    updateFollowButton(false);
                                });
                                menu.dismiss();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
        }
        if (isMyProfile) {
            menu.addButton(getString(R.string.nav_settings), ContextCompat.getColor(getActivity(), R.color.default_color), (view) -> {
                menu.dismiss();
                MyApplication.showSettings();
            });
            menu.addButton(getString(R.string.edit_picture), ContextCompat.getColor(getActivity(), R.color.default_color), (view) -> {
                menu.dismiss();
                showEditPhotoMenu();
            });
        } else {
            menu.addButton(getString(R.string.direct_murge), ContextCompat.getColor(getActivity(), R.color.default_color), (view) -> {
                menu.dismiss();
                MyApplication.recordTrack(null, true, user.id);
            });
            menu.addButton(getString(R.string.block_user), ContextCompat.getColor(getActivity(), R.color.default_color), (view) -> {
                // TODO block user
                menu.dismiss();
            });
        }

        menu.addButton(getString(R.string.share_user_link, user.name), ContextCompat.getColor(getActivity(), R.color.default_color), (view) -> {
            menu.dismiss();
            // Builds a short dynamic link for this user's id. On success the link is offered
            // through a plain-text share chooser.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse("https://www.app-links.example/user/" + user.id))
                    .setDomainUriPrefix("https://share.app-links.example")
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder()
                                    .build())
                    .setIosParameters(
                            new DynamicLink.IosParameters.Builder("com.dorvira.murge")
                                    .build())
                    .buildShortDynamicLink(2).addOnCompleteListener(getActivity(), task -> {
                // A failed link request ends here with no message to the user.
                if (task.isSuccessful()) {
                    // Short link created
                    Uri shortLink = task.getResult().getShortLink();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.profile_link_subject, user.name));
                    intent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                    startActivity(Intent.createChooser(intent, getString(R.string.profile_link_title, user.name)));
                }
            });
        });
        // This menu uses the child fragment manager, while the photo menu uses the activity's.
        menu.show(getChildFragmentManager(), "");
    }

    /**
     * The camera choice goes through the permission dispatcher, whose answer comes back through
     * onRequestPermissionsResult. The library choice asks any app for an image, and its result
     * returns under GALLERY_RESULT.
     */
    private void showEditPhotoMenu() {
        ContextMenu menu = new ContextMenu();
        menu.addButton(getString(R.string.button_camera), ContextCompat.getColor(getActivity(), R.color.default_color), (view) -> {
            UserProfileFragmentPermissionsDispatcher.startCameraWithPermissionCheck(this);

            menu.dismiss();
        });
        menu.addButton(getString(R.string.button_library), ContextCompat.getColor(getActivity(), R.color.default_color), (v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_RESULT);
            menu.dismiss();
        }));
        menu.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Creates the target file first and hands its FileProvider URI to the camera as EXTRA_OUTPUT,
     * so the full image is written there. onActivityResult then reads mSelectedImageURI instead of
     * the returned data. If the file cannot be created, nothing is launched and no message is
     * shown.
     */
    protected void startCamera() {

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
        }
        if (photoFile != null) {
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            mSelectedImageURI = FileProvider.getUriForFile(getContext(), "com.dorvira.murge.fileprovider", photoFile);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mSelectedImageURI);
            startActivityForResult(intentCamera, CAMERA_RESULT);
        }
    }

    /**
     * Names the file JPEG_ plus a yyyyMMdd_HHmmss stamp and an underscore, and createTempFile
     * appends a unique number and .jpg, so two shots in the same second still get different files.
     * If getExternalFilesDir returns null, createTempFile falls back to the default temp
     * directory.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        return image;
    }

    @OnClick(R.id.settings_button)
    public void showSettings() {
        MyApplication.showSettings();
    }

    @OnClick(R.id.direct_murge)
    public void initiateDirectMurge() {
        MyApplication.recordTrack(null, true, user.id);
    }

    /**
     * Works by toggling first. If not yet following with followersCount 10, the button hides and
     * 11 is shown at once. If the request then fails, the button returns and the count drops back
     * to 10; unfollow mirrors this.
     */
    @OnClick(R.id.follow_button)
    public void onFollowClick() {
        boolean follows = UserManager.follows(user.id);

        updateFollowButton(!follows);
        user.followersCount = user.followersCount + (follows ? -1 : 1);
        refreshCounts();

        if (!follows) {
            Analytics.INSTANCE.sendScreenActionEvent("Follow", "User", user.id);
            ObservableHelper.call(UserManager.followUser(user), this)
                    .subscribe(new DisposableObserver<UserVO>() {
                        @Override
                        public void onError(Throwable e) {
                            UiUtil.showInfo(R.string.error_following);

                            getActivity().runOnUiThread(() -> {
                                updateFollowButton(false);
                                user.followersCount--;
                                refreshCounts();
                            });
                        }

                        @Override
                        public void onNext(UserVO data) {
                            UiUtil.showInfo(R.string.now_following_x, data.name);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            Analytics.INSTANCE.sendScreenActionEvent("Unfollow", "User", user.id);
            ObservableHelper.call(UserManager.unfollowUser(user), this)
                    .subscribe(new DisposableObserver<UserVO>() {
                        @Override
                        public void onError(Throwable e) {
                            UiUtil.showInfo(R.string.error_unfollowing);

                            getActivity().runOnUiThread(() -> {
                                updateFollowButton(true);
                                user.followersCount++;
                                refreshCounts();
                            });
                        }

                        @Override
                        public void onNext(UserVO data) {
                            UiUtil.showInfo(R.string.no_longer_following_x, data.name);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    /**
     * The button is visible only when the user is not followed. Unfollowing is reached through the
     * options menu.
     */
    final void updateFollowButton(boolean follows) {
        mFollowButton.setVisibility(follows ? View.GONE : View.VISIBLE);
    }

    private void showFollowers() {
        loadFragment(FollowersFragment.newInstance(user, FollowersFragment.Type.FOLLOWERS));
    }

    private void showFollowing() {
        loadFragment(FollowersFragment.newInstance(user, FollowersFragment.Type.FOLLOWING));
    }

    /**
     * Uses a different container from the tab pages and adds to the back stack, so Back returns to
     * the profile.
     */
    private void loadFragment(BaseFragment baseFragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.holder, baseFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the cropper with a 1:1 ratio, an oval outline and a requested 200 by 200 size. Passing
     * this fragment makes the result come back here under the crop library's request code.
     */
    private void addCropExtras() {

        CropImage.activity(mSelectedImageURI)
                .setAspectRatio(1, 1)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setRequestedSize(200, 200)
                .start(getContext(), this);
    }

    /**
     * The camera result relies on the URI already set in startCamera. The gallery result takes its
     * URI from the returned data. Both lead to the crop step, whose result shows and uploads the
     * avatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_RESULT:
                if (resultCode == Activity.RESULT_OK) {

                    addCropExtras();

                }
                break;
            case GALLERY_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    mSelectedImageURI = CropImage.getPickImageResultUri(getActivity(), data);
                    addCropExtras();
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:

                // Cancelling the crop falls through both branches and changes nothing.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    final Uri finalUri = resultUri;

                    // Shows the cropped file right away, before the upload finishes.
                    ImageLoader.into(mThumb).circle().load(resultUri.getPath());
                    mThumb.setAdjustViewBounds(true);

                    // Uploads on the io scheduler. onNext sets avatarUpdatedAt to a random number
                    // below 1000, which feeds the avatar URL, and posts UserInfoUpdated.
                    // onComplete deletes the local cropped file.
                    ObservableHelper.call(UserManager.uploadAvatar(resultUri.getPath()), this)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new DisposableObserver<UserVO>() {
                                @Override
                                public void onComplete() {
                                    try {
                                        File fdelete = new File(finalUri.getPath());
                                        if (fdelete.exists()) {
                                            fdelete.delete();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    UiUtil.showInfo(R.string.info_avatar_updated);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    UiUtil.showInfo(R.string.info_avatar_not_updated);
                                }

                                @Override
                                public void onNext(UserVO data) {
                                    // The fragment may be detached by the time the upload answers,
                                    // and then the refresh is skipped.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            user.avatarUpdatedAt = "" + UiUtil.randomInt(1000);
                                            ImageLoader.into(mThumb).circle().load(MyApplication.getUserAvatarUrl(user.id, user.avatarUpdatedAt));
                                            UiUtil.postEvent(new EventsBase.UserInfoUpdated());
                                        });
                                    }
                                }
                            });
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    UiUtil.showInfo(R.string.info_avatar_not_updated);
                }

                break;
        }
    }

    @Override
    public void onActivePositionChanged(int nextActivePosition) {
    }

    @Override
    public void onDetailsClosed() {
    }

    @Subscribe
    public void onVideoRemoved(EventsBase.VideoRemovedEvent event) {
        reloadCurrentTab();
    }

    /**
     * Reloads only while the gems tab is selected, since other tabs do not show gems.
     */
    @Subscribe
    public void onGemRemoved(EventsBase.GemRemovedEvent event) {
        int pos = tabLayout.getSelectedTabPosition();

        if (tabLayout.getTabAt(pos).getTag().equals(TAB_GEMS)) {
            reloadCurrentTab();
        }
    }

    @Subscribe
    public void onUserInfoChanged(EventsBase.UserInfoUpdated event) {
        // Otto delivers on the posting thread, so the refresh is moved to the UI thread before
        // touching views.
        getActivity().runOnUiThread(() -> {
            refreshUserInfo();
            refreshCounts();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DorviRaEngine.engine().eventBus().unregister(this);
    }

    /**
     * Clears the references after the view is gone. Handlers that read user must not run after
     * this.
     */
    @Override
    public void onDestroy() {
        user = null;
        mSelectedImageURI = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the permission dispatcher can finish the camera request.
        UserProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
