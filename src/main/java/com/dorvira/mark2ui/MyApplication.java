/*
 * Holds the process-wide static state and the navigation helpers for the app. onCreate stores the
 * instance and base context, then starts the core engine, the Facebook SDK, analytics, the
 * event-bus handler, shaders, fonts, the feed and message models, and saved upload state. Nearly
 * every show*, record* and share helper uses the static mActivity both to build its Intent and to
 * launch it, so setActivity must have supplied a live activity before any of them run. Login and
 * logout events from the engine's bus are routed to the interests, main or splash screens, and the
 * URL helpers build media paths from the engine's base media URL.
 */
package com.dorvira.mark2ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.data.managers.TrackManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.GemVO;
import com.dorvira.model.data.vo.MurgeVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.MurgeUtil;
import com.dorvira.murge.MyDorviRaEngineListener;
import com.dorvira.murge.DorviRaShaderManager;
import com.dorvira.murge.R;
import com.dorvira.murge.model.BeatsModel;
import com.dorvira.murge.model.FeedDiscoverModel;
import com.dorvira.murge.model.FeedFollowingModel;
import com.dorvira.murge.model.InAppNotificationsModel;
import com.dorvira.murge.model.MessagesModel;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.MurgeDialog;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.ui.browser.MurgeWebBrowser;
import com.dorvira.murge.ui.contacts.AddFriendsActivity;
import com.dorvira.murge.ui.export.ExportMurgeActivity;
import com.dorvira.murge.ui.feed.GemOptionsMenu;
import com.dorvira.murge.ui.feed.MurgeOptionsMenu;
import com.dorvira.murge.ui.interests.InterestsActivity;
import com.dorvira.murge.ui.messages.MessageUsersActivity;
import com.dorvira.murge.ui.onboarding.OnboardingActivity;
import com.dorvira.murge.ui.onboarding.SplashActivity;
import com.dorvira.murge.ui.profile.UserDetailsActivity;
import com.dorvira.murge.ui.record.RecordActivity;
import com.dorvira.murge.ui.record.RecordFilterActivity;
import com.dorvira.murge.ui.record.RecordingSettings;
import com.dorvira.murge.ui.search.VideosByHashtagActivity;
import com.dorvira.murge.ui.settings.SettingsActivity;
import com.dorvira.murge.ui.upload.UploadsActivity;
import com.dorvira.murge.ui.videodetails.GemDetailsActivity;
import com.dorvira.murge.upload.MurgeUploadManager;
import com.dorvira.murge.view.ContextMenu;
import com.squareup.otto.Subscribe;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

public class MyApplication  extends MultiDexApplication
{
	/**
	 * Assigned in onCreate and returned by getInstance; getInstallSource reads the package manager
	 * through it.
	 */
	protected static MyApplication			mInstance;
	/**
	 * The activity that launches screens for every static helper below; it is null until
	 * setActivity is called, and any helper that runs while it is null fails with a
	 * NullPointerException.
	 */
	protected static BaseActivity			mActivity;
	protected static Context				mContext;
    public static final boolean GEMS_ENABLED = true;
	/**
	 * Mixpanel tweak that defaults to true; filtersEnabled also requires API level 18 or higher.
	 */
	private static Tweak<Boolean> 			mEnableFilters = MixpanelAPI.booleanTweak("Enable Video Filters", true);
	/**
	 * Mixpanel tweak that defaults to false, read only through usePersonalisedDiscover.
	 */
	private static Tweak<Boolean> 			mPersonalisedDiscover = MixpanelAPI.booleanTweak("Personalised Discover", false);
    public static boolean IS_TEST = false;

    /**
     * A murge whose beat equals this id is recorded with no track, and no track fetch is made (see
     * recordTrackFromRecording).
     */
    public static long              BLANK_TRACK_ID = 28010;
    private static long             BLANK_SONG_ID = 7454;

    /**
     * trigger the onboarding process
     */
    public static void showOnboarding() {
        Intent intent = new Intent(mActivity, OnboardingActivity.class);
        // NEW_TASK with CLEAR_TASK leaves onboarding as the only activity in the task, so Back
        // cannot return to the screen that called this.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
    }


    /**
     * extract the installed details from the package manager
     * @return String representing the install detail
     */
	public static String getInstallSource()
	{
		// Stays null if the package lookup throws or the installer is unknown; the result is then
		// just "Play", otherwise for example "Play (a.b.store)".
		String pack = null;
		try
		{
			final PackageManager pm = getInstance().getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(getInstance().getPackageName(), 0);
			pack = pm.getInstallerPackageName( app.packageName );
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The lookup failure is printed and swallowed, so callers always get a string.
			e.printStackTrace();
		}

		return "Play" + (pack != null ? " (" + pack + ")" : "");
	}

    @Override
    public void onCreate() {
        super.onCreate();

        // Both statics are set before any other init step, so code those steps reach through
        // getContext or getInstance already sees them.
        mContext = getBaseContext();
        mInstance = this;

        ARManager.INSTANCE.init(this);

        // Init core engine
        DorviRaEngine.createEngine(new MyDorviRaEngineListener());

        // Init Facebook Library
        FacebookSdk.sdkInitialize(this);

        // Init analytics
        Analytics.INSTANCE.init(mContext, R.xml.app_tracker, DorviRaEngine.engine().mixpanelKey());

        // Report the OpenGL ES version
        String glVersion = "?.?";
        // Reads the GL ES version from the last entry of the system feature array; if the array is
        // null or empty, the "?.?" placeholder is reported instead.
        FeatureInfo[] features = getPackageManager().getSystemAvailableFeatures();
        if (features != null && features.length > 0) {
            glVersion = features[features.length-1].getGlEsVersion();
        }
        // Sent as the "OpenGL" global analytics property, after Analytics.init above has run.
        Analytics.INSTANCE.setGlobalProperties ("OpenGL", glVersion);

        // Init event bus
        DorviRaEngine.engine().eventBus().register(new ApplicationEventHandler());

		// An unsupported FFmpeg binary is only reported as an error; startup continues, and later
		// executeWhenReady calls still go to this same FFmpeg singleton.
		if(!FFmpeg.getInstance(mContext).isSupported()) {
            Analytics.INSTANCE.sendError("FFMPEG", "FFMPEG failed to load");
        }

        // Load up shader data
        DorviRaShaderManager.getInstance().init(this);

        // Prewarm feed data
        MurgeFonts.init();
        MessagesModel.init();
        FeedDiscoverModel.INSTANCE.init();
        FeedFollowingModel.INSTANCE.init();
        BeatsModel.init();
        InAppNotificationsModel.init();

        // Prewarm upload state
        MurgeUploadManager.getInstance().loadState();
    }


    private class ApplicationEventHandler
    {
        @Subscribe
        public void loginComplete(final EventsBase.LoginEvent event)
        {
            // A failed login does nothing here; a new user is sent to interest selection and a
            // returning user to the main screen, and both replace the whole task.
            if(event.success()) {
                if(event.isNewUser) {
                    showInterests();
                }
                else {
                    showMainActivity();
                }
            }
        }

        @Subscribe
        public void logoutComplete(final EventsBase.LogoutEvent event)
        {
            // Reached after logout() posts a LogoutEvent, so signing out always ends on the splash
            // screen with the task cleared.
            showSplash();
        }
    }

    public static void showMainActivity() {
	    // A null landing page means no LANDING_PAGE_EXTRA is added.
	    showMainActivity(null);
    }


    public static void showMainActivity(String landingPage) {
        Intent intent = new Intent(mActivity, MainActivity.class);
        // Clearing the task makes MainActivity the new root; the landing page extra is added only
        // when one is given.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(landingPage != null) {
            intent.putExtra(MainActivity.LANDING_PAGE_EXTRA, landingPage);
        }
        mActivity.startActivity(intent);
    }

    public static void showInterests() {
        Intent intent = new Intent(mActivity, InterestsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
    }

    public static void showImportContacts() {
        // No flags, so the contacts screen is pushed on top of the current activity and Back
        // returns to it.
        Intent intent = new Intent(mActivity, AddFriendsActivity.class);
        mActivity.startActivity(intent);
    }

	public static void showUserDetails(UserVO userDetails, Bundle sharedImage)
	{
        // userDetails must be non-null, since its id is read for analytics before the whole object
        // is passed as ITEM_DATA.
        Analytics.INSTANCE.sendScreenActionEvent("Show Profile", "User", userDetails.id);
		Intent intent = new Intent(mActivity, UserDetailsActivity.class);
		intent.putExtra(Constants.ITEM_DATA, userDetails);
        mActivity.startActivity(intent);
	}

    public static void showGem(GemVO gemVO, int index) {
        Intent intent = new Intent(mActivity, GemDetailsActivity.class);
        // The caller's index is passed as ITEM_INDEX next to the gem itself.
        intent.putExtra(Constants.ITEM_INDEX, index);
        intent.putExtra(Constants.ITEM_DATA, gemVO);
        mActivity.startActivity(intent);
    }


    public static void showUserDetails(long id, final Bundle sharedImage) {
        // ObservableHelper delivers the fetched user on the main thread and drops it if mActivity
        // is destroyed first; errors show a message only when handleConnectionError reports it has
        // not already dealt with them.
        ObservableHelper.call(UserManager.fetch(id), mActivity).subscribe(new DisposableObserver<UserVO>() {
            @Override
            public void onError(Throwable e) {
                if(!MurgeUtil.handleConnectionError(e)) {
                    UiUtil.showInfo(R.string.error_retrieving_user);
                }
            }

            @Override
            public void onNext(UserVO userVO) {
                MyApplication.showUserDetails(userVO, sharedImage);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static void showComments(RecordingVO recordingVO) {
        Analytics.INSTANCE.sendScreenActionEvent("View Comments", "Recording", recordingVO.id);
        // Passes the recording's position minus one (position 3 becomes 2) together with a
        // still-image URL built from the recording's user and id.
        mActivity.showMurge(recordingVO.id, recordingVO.position-1, getRecordingStillUrl(recordingVO.user, recordingVO.id),
                false, false, true);
    }


    public static void recordTrack(RecordingSettings recordingSettings) {
        // direct is true only for the exact type "direct"; a null type yields false.
        final boolean direct = recordingSettings.type != null && recordingSettings.type.equals("direct");
        // A positive parentId is logged as continuing that murge, and anything else as a new
        // murge.
        if(recordingSettings.parentId > 0) {
            Analytics.INSTANCE.sendScreenActionEvent("Continue Murge", "DM", direct, "Murge", recordingSettings.parentId);
        }
        else {
            Analytics.INSTANCE.sendScreenActionEvent("New Murge", "DM", direct);
        }

        Intent intent = new Intent(mActivity, RecordActivity.class);
        intent.putExtra(Constants.RECORDING_SETTINGS, recordingSettings);
        mActivity.startActivity(intent);
    }


    public static void recordTrackFromRecording(RecordingVO recordingVO) {
        final long recordingId = recordingVO.id;
        final MurgeVO murge = recordingVO.murgeVO;
        // Without a murge there is nothing to continue, so the call returns silently without
        // opening the recorder.
        if(murge == null) {
            return;
        }
        final long murgeId = murge.id;
        // The murge's beat field is used as the track id to fetch.
        final long trackId = murge.beat;
        final String type = murge.access;
        final int maxDuration = murge.maxDuration;
        final int totalRecordings = murge.totalRecordings;
        final boolean isClosed = murge.isClosed();


        // The blank track needs no network call, so settings are built with a null TrackVO and
        // recording starts at once.
        if(trackId == BLANK_TRACK_ID) {
            // The fifth argument is 0, the slot that recordTrack(TrackVO, boolean, long) fills
            // with parentId; the murge and recording ids are passed in their own slots.
            recordTrack(new RecordingSettings(null, recordingId, murgeId, type, 0, maxDuration, totalRecordings, isClosed));
            return;
        }

        // Any other beat is fetched first; on error only a message is shown and no recorder opens,
        // and on success the same settings are built with the fetched track.
        ObservableHelper.call(TrackManager.fetchTrack(trackId), mActivity).subscribe(new DisposableObserver<TrackVO>() {
            @Override
            public void onError(Throwable e) {
                UiUtil.showInfo(R.string.error_retrieving_beat);
            }

            @Override
            public void onNext(TrackVO trackVO) {
                recordTrack(new RecordingSettings(trackVO, recordingId, murgeId, type, 0, maxDuration, totalRecordings, isClosed));
            }

            @Override
            public void onComplete() {

            }
        });
    }

	public static void recordTrack(boolean direct)
    {
        // A fresh recording with no track and no parent.
        recordTrack(null, direct, 0);
	}

	public static void recordTrack(TrackVO trackVO, boolean direct, long parentId) {
        RecordingSettings settings;
        // direct becomes the type "direct" or null, which recordTrack(RecordingSettings) turns
        // back into its direct flag; the recording, murge, duration and count fields are all zero.
        settings = new RecordingSettings(trackVO, 0, 0, direct ? "direct" : null, parentId, 0, 0, false);
        recordTrack(settings);
    }

	public static void showSettings() {
		Intent intent = new Intent(mActivity, SettingsActivity.class);
        mActivity.startActivity(intent);
	}

	public static void showVideosByHashtag(String hashtag)
	{
        Analytics.INSTANCE.sendScreenActionEvent("View Hashtag", "Hashtag", hashtag);
        Intent intent = new Intent(mActivity, VideosByHashtagActivity.class);
        // Hashtag screens get the tag as ITEM_DATA, while showVideosByLocation opens the same
        // activity with ITEM_ID and ITEM_NAME.
        intent.putExtra(Constants.ITEM_DATA, hashtag);
        mActivity.startActivity(intent);
	}
    
    public static void showVideosByLocation(long locationId, String locationName) {
        Intent intent = new Intent(mActivity, VideosByHashtagActivity.class);
        intent.putExtra(Constants.ITEM_ID, locationId);
        intent.putExtra(Constants.ITEM_NAME, locationName);
        mActivity.startActivity(intent);
    }

    /**
     * An instance method rather than a static one, called from ApplicationEventHandler; it clears
     * the task the same way onboarding does.
     */
    public void showSplash()
	{
		Intent intent = new Intent(mActivity, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
	}

	public static void showPostRecordActivity(String rawFilename, String audioFileName, String thumbFileName, RecordingSettings models)
	{
		// Hands the recorded video, audio and thumbnail file names and the recording settings to
		// the filter screen.
		Intent intent = new Intent(mActivity, RecordFilterActivity.class);
		intent.putExtra(Constants.RECORDING_SETTINGS, models);
		intent.putExtra(Constants.FILENAME_STR, rawFilename);
        intent.putExtra(Constants.AUDIO_FILENAME_STR, audioFileName);
        intent.putExtra(Constants.THUMB_FILENAME, thumbFileName);
		mActivity.startActivity(intent);
	}

	public static String getRecordingStillUrl(long userId, long recordingId)
	{
		// For user 5 and recording 9 this gives the media base URL followed by
		// "/users/5/recording_9.jpg".
		return DorviRaEngine.engine().dorviRaMediaURL() + "/users/" + userId + "/recording_" + recordingId + ".jpg";
	}

    public static String getUserAvatarUrl(long userId) {
        // An empty cache key leaves the URL ending in a bare "?".
        return getUserAvatarUrl(userId, "");
    }

    public static String getUserAvatarUrl(long userId, String cacheKey) {
        // The cache key follows "?", so a new key yields a new URL for the same image; user 5 with
        // key "abc" gives ".../users/5/large.jpg?abc".
        return DorviRaEngine.engine().dorviRaMediaURL() + "/users/" + userId + "/large.jpg?" + cacheKey;
    }

    public static String getRecordingVideoUrl(long userId, long recordingId, String sizeSuffix) {
        // A null suffix is treated as empty; user 5, recording 9 and suffix "_s" give
        // ".../users/5/recording_9_s.mp4".
        if(sizeSuffix == null) sizeSuffix = "";
        return DorviRaEngine.engine().dorviRaMediaURL() + "/users/" + userId + "/recording_" + recordingId + sizeSuffix + ".mp4";
    }

    public static void reportRecording(final long recordingId) {
        MurgeDialog dialog = new MurgeDialog(mActivity,
                mActivity.getString(R.string.report_recording_popup_title),
                mActivity.getString(R.string.report_recording_popup_text));
        // The report button calls reportAbuse and shows the success message right after that call.
        dialog.addButton(mActivity.getString(R.string.report), ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordingManager.reportAbuse(recordingId);
                UiUtil.showInfo(R.string.report_recording_success);
            }
        });
        // The "no" button has a null listener.
        dialog.addButton(mActivity.getString(android.R.string.no), null);
        dialog.show();
    }

	public static boolean filtersEnabled() {
        // Both the remote tweak and API level 18 or higher are required.
        return mEnableFilters.get() && Build.VERSION.SDK_INT >= 18;
    }

    public static boolean usePersonalisedDiscover() {
        return mPersonalisedDiscover.get();
    }

    public static void showUploads() {
		Intent intent = new Intent(mActivity, UploadsActivity.class);
        mActivity.startActivity(intent);
	}

    public static void createGem(long murgeId, Long recordingId) {
        // A single recording is passed with a null list and selected index 0.
        createGem(murgeId, null, recordingId, 0);
    }

    public static void createGem(long murgeId, ArrayList<Long> recordings, int selectedIndex) {
        // -1 marks that no single recording is given, so only the list is used.
        createGem(murgeId, recordings, -1, selectedIndex);
    }

    private static void createGem(long murgeId, ArrayList<Long> recordings, long recordingId, int selectedIndex) {
        // Continues only if the list has entries or a positive single id was given; otherwise the
        // user sees a message and a "Stitcher" error is logged.
        if((recordings != null && recordings.size() != 0) || recordingId > 0) {
            Analytics.INSTANCE.sendScreenActionEvent("Create Gem", "Murge", murgeId, "Recording", recordingId);
            Intent intent = new Intent(getActivity(), ExportMurgeActivity.class);
            // ExportMurgeActivity reads these plain string keys; "ids" is null on the
            // single-recording path.
            intent.putExtra("ids", recordings);
            intent.putExtra("recording_id", recordingId);
            intent.putExtra("murge_id", murgeId);
            // An index outside the list is reset to 0 (three items with index 5 becomes 0); a null
            // list leaves the index as passed.
            if(recordings != null && (selectedIndex >= recordings.size() || selectedIndex < 0)) {
                selectedIndex = 0;
            }
            intent.putExtra("selected_index", selectedIndex);
            mActivity.startActivity(intent);
        }
        else {
            UiUtil.showInfo("Unable to share, please reload this murge and try again");
            Analytics.INSTANCE.sendError("Stitcher", "Empty video list");
        }
    }

    public static void showShare(long murgeId) {
        final ContextMenu contextMenu = new ContextMenu();
        // Murge (for use in the feed)
        contextMenu.addButton("Share...", ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), v -> {
            contextMenu.dismiss();

            {
                final ContextMenu contextMenu2 = new ContextMenu();
                // Video link (for use in other apps)
                contextMenu2.addButton(mContext.getString(R.string.murge_link_title), ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), R.drawable.share_gem, v1 -> {
                    MurgeOptionsMenu.doShareMurge(mActivity, murgeId, null);
                });
                contextMenu2.addButton(mContext.getString(R.string.video_link_title), ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), R.drawable.share_video, v1 -> {
                    String friendlyName = null;
                    // murgeId is used as the key into the recording cache; when no cached entry or
                    // user exists, friendlyName stays null.
                    if(ObjectCache.getRecording(murgeId) != null && ObjectCache.getRecording(murgeId).userVO != null) {
                        friendlyName = ObjectCache.getRecording(murgeId).userVO.name;
                    }
                    MurgeOptionsMenu.doShareVideo(mActivity, murgeId, friendlyName);
                });
                contextMenu2.show(mActivity.getSupportFragmentManager(), "");
            }
        });
        contextMenu.addButton(mContext.getString(R.string.save_video), ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), R.drawable.save_video, v -> {
            MurgeOptionsMenu.doSaveVideo(mActivity, murgeId);
        });
        contextMenu.show(mActivity.getSupportFragmentManager(), "");
    }

    public static void showGemShare(long gemId, long murgeId, List<Long> recordingIds, String friendlyName) {
        final ContextMenu contextMenu = new ContextMenu();
        // Gem
        contextMenu.addButton("Share...", ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), v -> {
            contextMenu.dismiss();

            {
                final ContextMenu contextMenu2 = new ContextMenu();
                // Gem link (for use within the app)
                contextMenu2.addButton(mContext.getString(R.string.gem_link_title), ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), R.drawable.share_gem, v1 -> {
                    GemOptionsMenu.doShareLink(mActivity, gemId, friendlyName);
                });
                // Video link (for use in other apps)
                contextMenu2.addButton(mContext.getString(R.string.video_link_title), ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), R.drawable.share_video, v1 -> {
                    MurgeOptionsMenu.doShareVideo(mActivity, murgeId, null);
                });
                contextMenu2.show(mActivity.getSupportFragmentManager(), "");
            }
        });
        // "Save..." shows a submenu for saving the video or the gem, then dismisses the first
        // menu.
        contextMenu.addButton("Save...", ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), v -> {
            {
                final ContextMenu contextMenu2 = new ContextMenu();
                contextMenu2.addButton(mContext.getString(R.string.save_video), ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), R.drawable.save_video, v1 -> {
                    MurgeOptionsMenu.doSaveVideo(mActivity, murgeId);
                });
                contextMenu2.addButton(mContext.getString(R.string.save_gem), ResourcesCompat.getColor(mActivity.getResources(), R.color.accent, null), R.drawable.save_gem, v1 -> {
                    GemOptionsMenu.doSaveGem(mActivity, gemId, recordingIds);
                });
                contextMenu2.show(mActivity.getSupportFragmentManager(), "");
                contextMenu.dismiss();
            }
        });
        contextMenu.show(mActivity.getSupportFragmentManager(), "");
    }

    public static void showUserDetails(String userName) {
        // Unlike the id variant, this is not routed through ObservableHelper, so callbacks run on
        // whatever scheduler UserManager.fetch uses and are not tied to any activity lifecycle.
        UserManager.fetch(userName).subscribe(new DisposableObserver<UserVO>() {
            @Override
            public void onError(Throwable e) {
                UiUtil.showInfo(R.string.error_retrieving_user);
            }

            @Override
            public void onNext(UserVO userVO) {
                MyApplication.showUserDetails(userVO, null);
            }

            @Override
            public void onComplete() {

            }
        });
	}


    public static void showUsersInMessage(List<UserVO> userVOs) {
        final Intent intent = new Intent(getActivity(), MessageUsersActivity.class);
        // The list is copied into an ArrayList before it is passed as ITEM_DATA.
        intent.putExtra(Constants.ITEM_DATA, new ArrayList<>(userVOs));
        mActivity.startActivity(intent);
    }

    public static void openMurgeBrowser(String url) {
        // A null or empty URL is ignored and no browser opens.
        if(!TextUtils.isEmpty(url)) {
            Intent i = new Intent(mContext, MurgeWebBrowser.class);
            i.putExtra("com.dorvira.murge.extra_supplied_url", url);
            mActivity.startActivity(i);
        }
    }

    public static MyApplication getInstance()
	{
		return mInstance;
	}

	public static Context getContext()
	{
		return mContext;
	}
	
	public static void setActivity(BaseActivity activity)
	{
		// Every static launcher in this class uses the activity stored here, so it must be set
		// before any of them is called.
		mActivity = activity;
	}
	
	public static BaseActivity getActivity()
	{
		return mActivity;
	}

    public static View getCoordinatorLayout() {
        // Null when no activity has been set, instead of throwing.
        return getActivity() != null ? getActivity().getCoordinatorLayout() : null;
    }

    public static void logout() {
        // Logs, clears the user session, then posts a LogoutEvent that ApplicationEventHandler
        // turns into showSplash.
        Analytics.INSTANCE.sendScreenActionEvent("Logout");
        UserManager.logout();
        UiUtil.postEvent(new EventsBase.LogoutEvent());
    }

    public static FFtask executeWhenReady(String[] commands, ExecuteBinaryResponseHandler responseHandler) {
        // Runs the FFmpeg arguments through the singleton bound to the engine's context and
        // returns the task handle from execute.
        return FFmpeg.getInstance(DorviRaEngine.engine().context()).execute(commands, responseHandler);
    }
}
