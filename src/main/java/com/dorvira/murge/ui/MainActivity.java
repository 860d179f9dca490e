/*
 * Main screen host that swaps feed, notification and profile fragments into a content holder and
 * routes incoming intents to the right screen. Each time fragments resume, onResumeFragments reads
 * the current intent (replaced by onNewIntent) for a dynamic link, a push-notification marker, a
 * video or user id, a landing page or a shared video. It removes extras once handled so a later
 * resume does not act on them again. A shared video passes through the permissions dispatcher into
 * doImport, which starts the trimmer; its result returns through onActivityResult under request
 * code 699.
 */
package com.dorvira.murge.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.feed.FeedDiscoverFragment;
import com.dorvira.murge.ui.feed.FeedFollowingFragment;
import com.dorvira.murge.ui.messages.MessagesActivity;
import com.dorvira.murge.ui.notifications.NotificationsFragment;
import com.dorvira.murge.ui.profile.FollowersFragment;
import com.dorvira.murge.ui.profile.UserProfileFragment;
import com.dorvira.murge.ui.record.RecordingSettings;
import com.dorvira.murge.ui.trimmer.TrimmerActivity;
import com.dorvira.murge.ui.videodetails.MurgeDetailsFragmentNew;
import com.dorvira.murge.view.UploadsIndicator;

import java.io.FileInputStream;
import java.util.List;

import life.knowledge4.videotrimmer.utils.FileUtils;
import permissions.dispatcher.NeedsPermission;

public class MainActivity extends NavigationDrawerActivity implements MurgeDetailsFragmentNew.DetailsListener {

    /**
     * Intent extra keys read in onResumeFragments; the LANDING_PAGE_ values that follow are the
     * strings compared against the LANDING_PAGE_EXTRA value.
     */
    public static String LANDING_PAGE_EXTRA = "com.dorvira.mark2ui.LANDING_PAGE";
    public static String USER_ID_PARAM = "com.dorvira.mark2ui.USER_ID";
    public static String IMPORT_URL_EXTRA = "com.dorvira.mark2ui.IMPORT_URL_EXTRA";
    public static String VIDEO_ID_PARAM = "com.dorvira.mark2ui.VIDEO_ID";
    public static String LANDING_PAGE_FEATURED_FEED = "featured_feed";
    public static String LANDING_PAGE_FOLLOWING_FEED = "following_feed";
    public static String LANDING_PAGE_PROFILE = "profile";
    public static String LANDING_PAGE_NOTIFICATIONS = "notifications";
    public static String LANDING_PAGE_MESSAGES = "messages";
    @BindView(R.id.uploads_indicator) UploadsIndicator uploadsIndicator;
    @BindView(R.id.content_holder) ViewGroup contentHolder;

    /**
     * Last fragment given to loadFragment; it gets first chance at back presses and receives
     * forwarded details callbacks.
     */
    private BaseFragment childFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_main);
        ButterKnife.bind(this);
        // Starts on the discover tab; landing-page extras handled later in onResumeFragments can
        // switch the selection.
        navigationView.setSelectedItemId(R.id.nav_discover);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what lets the next onResumeFragments pass see the new
        // extras, since that method reads getIntent().
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Keep the keyboard hidden and don't resize the view when it shows up
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // This runs on every resume, so each handled extra below is removed to keep it from firing
        // twice.
        Intent intent = getIntent();

        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this, pendingDynamicLinkData -> {
                // The link is read asynchronously; a segment named "user" or "recording" is taken
                // as followed by a numeric id, e.g. path /recording/42 gives segments
                // ["recording","42"], indexOf returns 0, pos becomes 1 and id 42 opens recording
                // details. Both checks run, so a path holding both segments opens both.
                List<String> pathSegments = null;
                if (pendingDynamicLinkData != null) {
                    Uri deepLink = pendingDynamicLinkData.getLink();
                    pathSegments = deepLink.getPathSegments();
                }
                if (pathSegments != null) {
                    int pos = pathSegments.indexOf("user");
                    if (pos >= 0) {
                        pos++;
                        MyApplication.showUserDetails(Long.parseLong(pathSegments.get(pos)), null);
                    }
                    pos = pathSegments.indexOf("recording");
                    if (pos >= 0) {
                        pos++;
                        showRecordingDetails(Long.parseLong(pathSegments.get(pos)));
                    }
                }
            });

        // A non-empty notification_type marks a launch from a push notification; it is logged, the
        // notification id (0 when absent) is marked opened, and the type is removed so the event
        // is sent only once.
        String notificationType = intent.getStringExtra("notification_type");
        long notificationId = intent.getLongExtra("notification_id", 0);
        if (notificationType != null && !notificationType.isEmpty()) {
            Analytics.INSTANCE.sendScreenActionEvent("Opened Push Notification", "Type", notificationType);
            UserManager.setNotificationOpened(notificationId);
            intent.removeExtra("notification_type");
        }

        String landingPage = intent.getStringExtra(LANDING_PAGE_EXTRA);
        long videoId = intent.getLongExtra(VIDEO_ID_PARAM, 0);
        // A positive video id takes priority: with the messages landing page it opens the message
        // thread under the home tab, otherwise the recording details, and the return skips the
        // user and landing-page handling on this pass.
        if (videoId > 0) {
            if (landingPage != null && landingPage.equals(LANDING_PAGE_MESSAGES)) {
                navigationView.setSelectedItemId(R.id.nav_home);
                intent.removeExtra(VIDEO_ID_PARAM);
                showMessages(videoId);
            } else {
                intent.putExtra(VIDEO_ID_PARAM, 0);
                showRecordingDetails(videoId);
                intent.removeExtra(VIDEO_ID_PARAM);
            }
            return;
        }

        long userId = intent.getLongExtra(USER_ID_PARAM, 0);
        // A positive user id opens that user's details and likewise stops further routing on this
        // pass.
        if (userId > 0) {
            intent.putExtra(USER_ID_PARAM, 0);
            MyApplication.showUserDetails(userId, null);
            intent.removeExtra(USER_ID_PARAM);
            return;
        }

        // Unknown landing-page values select no tab, but the extra is still removed.
        if (landingPage != null) {
            if (landingPage.equals(LANDING_PAGE_NOTIFICATIONS)) {
                navigationView.setSelectedItemId(R.id.nav_notifications);
            } else if (landingPage.equals(LANDING_PAGE_PROFILE)) {
                navigationView.setSelectedItemId(R.id.nav_profile);
            } else if (landingPage.equals(LANDING_PAGE_FOLLOWING_FEED)) {
                navigationView.setSelectedItemId(R.id.nav_home);
            }
            intent.removeExtra(LANDING_PAGE_EXTRA);
        }

        String action = intent.getAction();
        String type = intent.getType();

        // Only a send action carrying a video/ MIME type and a stream Uri is imported; the storage
        // permission is checked before doImport runs.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("video/")) {
                Uri imagePath = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imagePath != null) {
                    MainActivityPermissionsDispatcher.doImportWithPermissionCheck(MainActivity.this, imagePath);
                    intent.removeExtra(Intent.EXTRA_STREAM);
                }
            }
        }
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    public void doImport(Uri imagePath) {
        // Width, height and duration keep their -1 defaults when the file can't be opened or read;
        // the error is reported and the import still continues to the trimmer with the same path.
        if (imagePath != null) {

            String videoPath = FileUtils.getPath(this, imagePath);
            Integer videoWidth = -1;
            Integer videoHeight = -1;
            int videoDur = -1;

            try (FileInputStream videoStream = new FileInputStream(videoPath)) {
                MediaMetadataRetriever mediaRet = new MediaMetadataRetriever();
                try {
                    mediaRet.setDataSource(videoStream.getFD());
                    videoWidth = Integer.valueOf(mediaRet.extractMetadata
                            (MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = Integer.valueOf(mediaRet.extractMetadata
                            (MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    String dur = mediaRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Duration metadata is in milliseconds and is cut to whole seconds, e.g.
                    // "12500" becomes 12.
                    if (dur != null) videoDur = Integer.parseInt(dur) / 1000;
                } finally {
                    // Releasing in finally frees the retriever even when a metadata value fails to
                    // parse.
                    mediaRet.release();
                }
            } catch (Exception e) {
                Analytics.INSTANCE.sendError("Import", "MainActivity.doImport(): " + e);
                e.printStackTrace();
            }
            Analytics.INSTANCE.sendScreenActionEvent("Import From Library",
                    "Original Width", videoWidth,
                    "Original Height", videoHeight,
                    "Duration", videoDur);

            Intent intent = new Intent(this, TrimmerActivity.class);
            intent.putExtra("com.dorvira.murge.extra_video_path", videoPath);
            RecordingSettings recordingSettings = new RecordingSettings(null, 0, 0, "world", 0, 0, 0, false);
            intent.putExtra("com.dorvira.murge.extra_recording_settings", recordingSettings);
            // Request code 699 is matched in onActivityResult to receive the trimmed file.
            startActivityForResult(intent, 699);
        }
    }

    @Override
    protected void showHome() {
        loadFragment(new FeedFollowingFragment());
    }

    @Override
    protected void showDiscover() {
        loadFragment(new FeedDiscoverFragment());
    }

    @Override
    public void showMessages(long messageId) {
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.putExtra(Constants.ITEM_ID, messageId);
        startActivity(intent);
    }

    @Override
    protected void showNotifications() {
        Analytics.INSTANCE.sendScreenActionEvent("View Notifications");
        loadFragment(NotificationsFragment.newInstance());
    }

    @Override
    protected void showProfile(FollowersFragment.Type initialTab) {
        try {
            loadFragment(UserProfileFragment.newInstance(UserManager.loggedInUser(), initialTab));
        } catch (BadLoginException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replacing the holder's fragment and remembering it keeps childFragment in step with what is
     * shown, which back handling and details forwarding rely on.
     */
    private void loadFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, fragment).commit();
        childFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // The child fragment can consume back only while no details fragment is open; otherwise
        // the parent class handles it.
        if (detailsFragment == null && childFragment != null && childFragment.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public void onActivePositionChanged(int position) {
        // Position changes reach the child only when it implements the details listener.
        if (childFragment instanceof MurgeDetailsFragmentNew.DetailsListener) {
            ((MurgeDetailsFragmentNew.DetailsListener) childFragment).onActivePositionChanged(position);
        }
    }

    @Override
    public void onDetailsClosed() {
        // The parent class handles closing first, then the child is told if it listens.
        super.onDetailsClosed();
        if (childFragment instanceof MurgeDetailsFragmentNew.DetailsListener) {
            ((MurgeDetailsFragmentNew.DetailsListener) childFragment).onDetailsClosed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK hands the trimmed file and thumbnail names to the post-record screen; result
        // code 10 shows an import error dialog; any other result, such as a cancel, does nothing.
        if (requestCode == 699) {
            if (resultCode == Activity.RESULT_OK) {
                MyApplication.showPostRecordActivity(
                        data.getStringExtra(Constants.FILENAME_STR),
                        null,
                        data.getStringExtra(Constants.THUMB_FILENAME),
                        new RecordingSettings(null, 0, 0, "world", 0, 60, 0, false)
                );
            } else if (resultCode == 10) {
                MurgeDialog dialog = new MurgeDialog(this, getString(R.string.error), "Unable to import this video");
                dialog.addButton(getString(android.R.string.ok), null);
                dialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the permission outcome to the dispatcher, which runs the pending doImport when
        // the storage permission has been granted.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
