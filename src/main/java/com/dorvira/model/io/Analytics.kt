/*
 * Fans app events out to Google Analytics, Mixpanel and Firebase, and sets up Crashlytics
 * reporting through Fabric. init must run first: it creates the trackers, builds the
 * action-to-category map that Google Analytics events read, and installs a default
 * uncaught-exception handler that reports the crash before passing it on. Callers then use setUser
 * and reset around sign-in, sendScreenViewEvent for screens and sendScreenActionEvent with
 * alternating key and value labels for actions. All state sits in this singleton, and each send
 * checks which backends are present and skips the others.
 */
package com.dorvira.model.io

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.crashlytics.android.Crashlytics
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.ExceptionReporter
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.dorvira.android.DorviRaLog
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil

import io.fabric.sdk.android.Fabric

import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Analytics {

  /**
   * Screen names are passed to sendScreenViewEvent and become both the Google Analytics screen
   * name and the Mixpanel Screen super property.
   */
  const val SCREEN_FEED_DISCOVER = "FeedDiscover"
  const val SCREEN_DISCOVER_SECTION = "DiscoverSectionVideos"
  const val SCREEN_DIRECT_MURGES = "DirectMurges"
  const val SCREEN_FEED_FOLLOWING = "FeedFollowing"
  const val SCREEN_RECORDER = "Recorder"
  const val SCREEN_SETTINGS = "Settings"
  const val SCREEN_NOTIFICATIONS = "Notifications"
  const val SCREEN_PROFILE = "Profile"
  const val SCREEN_TIMELINE = "Timeline"
  const val SCREEN_VIDEO_PLAYBACK = "FullScreenVideo"
  const val SCREEN_GEM_PREVIEW = "GemPreview"
  const val SCREEN_ONBOARDING_VIDEO = "Onboarding Video"
  const val SCREEN_PREVIEW = "Preview"
  const val SCREEN_GEM = "Gem"
  const val SCREEN_INTERESTS = "Interests"
  const val SCREEN_LOGIN = "Login"
  const val SCREEN_LOGIN_SNAPCHAT = "Login Snapchat"
  const val SCREEN_LOGIN_GOOGLE = "Login Google"
  const val SCREEN_LOGIN_PHONE = "Login Phone"
  const val SCREEN_LOGIN_PHONE_CODE = "Login Phone Code"
  const val SCREEN_FORGOT_PASS = "Forgot Pass"
  const val SCREEN_LOGIN_FACEBOOK = "Login Facebook"
  const val SCREEN_SIGNUP = "Signup Email"
  const val SCREEN_SIGNUP_USERNAME = "Signup Username"
  const val SCREEN_SIGNUP_PASSWORD = "Signup Password"
  const val SCREEN_SIGNUP_PASSWORD_CONFIRM = "Signup Password Confirm"
  const val SCREEN_SIGNUP_PHONE = "Signup Phone"
  const val SCREEN_SIGNUP_PHONE_CODE = "Signup Phone Code"
  const val SCREEN_SIGNUP_GOOGLE = "Signup Google"
  const val SCREEN_SIGNUP_SNAPCHAT = "Signup Snapchat"
  const val SCREEN_SIGNUP_FACEBOOK = "Signup Facebook"

  /**
   * Action names are used as event names for every backend; for Firebase, spaces become
   * underscores, so "Start Recording" is logged as "Start_Recording". init places each of these
   * action constants in exactly one category.
   */
  const val ACTION_CHOOSE_SONG = "Choose Song"
  const val ACTION_EXIT = "Exit"
  const val ACTION_START_RECORDING = "Start Recording"
  const val ACTION_RESUME_RECORDING = "Resume Recording"
  const val ACTION_PAUSE_RECORDING = "Pause Recording"
  const val ACTION_FINISH_RECORDING = "Finish Recording"
  const val ACTION_SAVE_RECORDING = "Save Recording"
  const val ACTION_PROCESS = "Process Video"
  const val ACTION_PROCESS_CANCEL = "Process Cancelled"
  const val ACTION_DOWNLOAD_COMPLETE = "Download Complete"
  const val ACTION_BACK_TO_RECORD = "Back To Record Screen"
  const val ACTION_SAVE_LOCAL_RECORDING = "Save Local Recording"

  const val ACTION_VIEW_TERMS = "T&C"
  const val ACTION_CHOOSE_INTERESTS = "Choose Interests"

  const val ACTION_STATS = "Stats"
  const val ACTION_PREVIEW_SONG = "Preview Song"
  const val ACTION_VIEW_HASHTAG = "View Hashtag"
  const val ACTION_PLAY = "Play"
  const val ACTION_MURGE_SWIPE = "Murge Swipe"
  const val ACTION_VIEW_FEATURED_SECTION = "View Featured Section"
  const val ACTION_VIEW_FEATURED_RECORDING = "View Featured Recording"
  const val ACTION_MURGE_JUMP = "Murge Jump"
  const val ACTION_VIEW_PLAYLIST = "View Playlist"
  const val ACTION_VIEW_TIMELINE = "View Timeline"
  const val ACTION_SHOW_PROFILE = "Show Profile"

  const val ACTION_DELETE_RECORDING = "Delete Recording"

  const val ACTION_VIEW_COMMENTS = "View Comments"
  const val ACTION_VIEW_NOTIFICATIONS = "View Notifications"
  const val ACTION_OPEN_NOTIFICATION = "Open Notification"
  const val ACTION_OPEN_DIRECT_MURGE = "Open Direct Murge"
  const val ACTION_SEARCH = "Search"
  const val ACTION_COMMENT = "Comment"
  const val ACTION_INVITE_FRIEND = "Invite Friend"
  const val ACTION_FAVORITE = "Favorite"
  const val ACTION_UNFAVORITE = "Unfavorite"
  const val ACTION_FOLLOW = "Follow"
  const val ACTION_UNFOLLOW = "Unfollow"
  const val ACTION_CREATE_GEM = "Create Gem"
  const val ACTION_GEM_PREVIEW = "Gem Preview"
  const val ACTION_GEM_CREATED = "Gem Created"
  const val ACTION_LOGIN = "Login"
  const val ACTION_SIGNUP = "Signup"
  const val ACTION_LOGIN_SUCCESS = "Login Success"
  const val ACTION_SIGNUP_SUCCESS = "Signup Success"
  const val ACTION_FLASH_TOGGLE = "Flash Toggle"
  const val ACTION_CAMERA_TOGGLE = "Camera Toggle"
  const val ACTION_SHARE = "Share"
  const val ACTION_SHARE_OUT = "Share Out"
  const val ACTION_LOGOUT = "Logout"
  const val ACTION_NEW_MURGE = "New Murge"
  const val ACTION_CONTINUE_MURGE = "Continue Murge"
  const val ACTION_SHOW_VIDEO = "Show Video"
  const val ACTION_ERROR = "Error"
  const val ACTION_EXCEPTION = "Exception"
  const val ACTION_NO_CONNECTION = "No Connection"
  const val ACTION_SAVE = "Save"
  const val ACTION_OPENED_PUSH_NOTIFICATION = "Opened Push Notification"
  const val ACTION_RECEIVED_PUSH_NOTIFICATION = "Received Push Notification"
  const val ACTION_IMPORT_FROM_LIBRARY = "Import From Library"
  const val ACTION_SHOW_NEW_MURGE_OPTIONS = "Show New Murge Options"
  const val ACTION_SHOW_SHOUTOUTS_SCREEN = "Show Shoutouts Screen"
  const val ACTION_ONBOARDING_STEP = "Onboarding Step"

  /**
   * Parameter names go in the even positions of a labels vararg, each followed by its value, for
   * example (PARAM_SONG, songName, PARAM_MOOD, mood).
   */
  const val PARAM_ID = "Id"
  const val PARAM_SCREEN = "Screen"
  const val PARAM_SONG = "Song"
  const val PARAM_MOOD = "Mood"
  const val PARAM_CAMERA = "Camera"
  const val PARAM_DURATION = "Duration"
  const val PARAM_DESTINATION = "Destination"
  const val PARAM_TYPE = "Type"
  const val PARAM_QUERY = "Query"
  const val PARAM_SECTION = "Section"
  const val PARAM_BODY = "Body"
  const val PARAM_MESSAGE = "Message"
  const val PARAM_RECORDING = "Recording"
  const val PARAM_RECORDINGS = "Recordings"
  const val PARAM_CLOSED = "Closed"
  const val PARAM_BEAT_ID = "Beat Id"
  const val PARAM_DM = "DM"
  const val PARAM_USER = "User"
  const val PARAM_TOPIC = "Topic"
  const val PARAM_PROCESSING_TIME = "Processing Time"
  const val PARAM_VIDEO_DURATION = "Video Duration"
  const val PARAM_OVERLAY_TEXT = "Overlay Text"
  const val PARAM_REPLYING_TO = "Replying To"
  const val PARAM_HASHTAG = "Hashtag"
  const val PARAM_TAGGED_USERS_COUNT = "Tagged Users Count"
  const val PARAM_ORIGINAL_WIDTH = "Original Width"
  const val PARAM_ORIGINAL_HEIGHT = "Original Height"
  const val PARAM_MURGE = "Murge"
  const val PARAM_IS_RECORDING = "Is Recording"
  const val PARAM_VOLUME = "Volume"
  const val PARAM_MAX_VOLUME = "Max Volume"
  const val PARAM_FILTER = "Filter"
  const val PARAM_STATE = "State"
  const val PARAM_PROGRESS = "Progress"
  const val PARAM_FLASH = "Flash"
  const val PARAM_ZOOM = "Zoom"
  const val PARAM_MAX_DURATION = "Max Duration"
  const val PARAM_NAMES = "Names"
  const val PARAM_FROM_INDEX = "From Index"
  const val PARAM_TO_INDEX = "To Index"
  const val PARAM_USER_TRIGGERED = "User Triggered"
  const val PARAM_TAGGED_USERS = "Tagged Users"
  const val PARAM_AR_CAPABLE = "AR Capable"
  const val PARAM_AR_OBJECTS = "AR Objects"
  const val PARAM_AR_STATE = "AR State"
  const val PARAM_OPENGL = "OpenGL"
  const val PARAM_INSTALL_SOURCE = "Install Source"


  /* Register event categories */
  private const val CATEGORY_REGISTER = "Register"
  /**
   * CATEGORY_ADD is given no actions in init, so no event is ever sent under it.
   */
  private const val CATEGORY_ADD = "Add"
  private const val CATEGORY_RECORD = "Record"
  private const val CATEGORY_RECORDINGS = "Recordings"
  private const val CATEGORY_SOCIAL = "Social"
  private const val CATEGORY_PLAY = "Play"
  private const val CATEGORY_ERROR = "Error"

  /* Register MixPannel user property labels */
  const val PROP_NAME = "\$name"
  const val PROP_CREATED = "\$created"
  const val PROP_EMAIL = "\$email"
  const val PROP_NOTIFICATIONS = "Mixpanel notifications enabled"
  const val PROP_LANGUAGE = "Language"
  const val PROP_SIGNUP_TYPE = "Signup Type"
  const val PROP_AR_SUPPORTED = "AR Supported"

  /**
   * The literal does not contain "dev", so this is false, and every IS_DEV_BUILD guard lets
   * sending and Crashlytics calls run.
   */
  private val IS_DEV_BUILD = "prod".contains("dev")

  /**
   * Holds the last screen sent, so that sendScreenViewEvent can drop repeats of it.
   */
  private var currentScreenName = ""
  private var mAppTracker: Tracker? = null
  private var mFirebaseAnalytics : FirebaseAnalytics? = null
  private var mixpanel: MixpanelAPI? = null

  /* Map Events and event categories */
  private var categoryMap: HashMap<String, String>? = null
  private var userSignedIn = false

  /**
   * trackerId is a resource id passed to GoogleAnalytics.newTracker. If mixpanelToken is null,
   * Mixpanel stays off, and setUser and setGlobalProperties then do nothing.
   */
  fun init(context: Context, trackerId: Int, mixpanelToken: String?) {
    AppEventsLogger.activateApp(MyApplication.getInstance() as Application)
    mAppTracker = GoogleAnalytics.getInstance(context).newTracker(trackerId)
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    // Fabric must be set up before any static Crashlytics call made later in this object.
    if (!IS_DEV_BUILD) {
      // Set up Fabric
      Fabric.with(context, Crashlytics())
    }

    // Add each category and associated actions
    categoryMap = HashMap()
    addCategory(CATEGORY_RECORD, arrayOf(
      ACTION_CHOOSE_SONG,
      ACTION_START_RECORDING,
      ACTION_RESUME_RECORDING,
      ACTION_PAUSE_RECORDING,
      ACTION_FINISH_RECORDING,
      ACTION_SAVE_RECORDING,
      ACTION_PROCESS,
      ACTION_PROCESS_CANCEL,
      ACTION_DOWNLOAD_COMPLETE,
      ACTION_BACK_TO_RECORD,
      ACTION_NEW_MURGE,
      ACTION_CONTINUE_MURGE,
      ACTION_FLASH_TOGGLE,
      ACTION_CAMERA_TOGGLE,
      ACTION_IMPORT_FROM_LIBRARY,
      ACTION_SAVE_LOCAL_RECORDING,
      ACTION_SHOW_NEW_MURGE_OPTIONS,
      ACTION_SHOW_SHOUTOUTS_SCREEN
    ))

    addCategory(CATEGORY_REGISTER, arrayOf(
      ACTION_SIGNUP,
      ACTION_SIGNUP_SUCCESS,
      ACTION_LOGIN,
      ACTION_LOGIN_SUCCESS,
      ACTION_LOGOUT,
      ACTION_EXIT,
      ACTION_VIEW_TERMS,
      ACTION_CHOOSE_INTERESTS,
      ACTION_ONBOARDING_STEP
    ))

    addCategory(CATEGORY_PLAY, arrayOf(
      ACTION_SEARCH,
      ACTION_PLAY,
      ACTION_SHOW_PROFILE,
      ACTION_PREVIEW_SONG,
      ACTION_MURGE_SWIPE,
      ACTION_VIEW_TIMELINE,
      ACTION_MURGE_JUMP,
      ACTION_VIEW_FEATURED_SECTION,
      ACTION_VIEW_FEATURED_RECORDING,
      ACTION_FAVORITE,
      ACTION_UNFAVORITE,
      ACTION_SHOW_VIDEO,
      ACTION_VIEW_PLAYLIST,
      ACTION_STATS
    ))

    addCategory(CATEGORY_ERROR, arrayOf(
      ACTION_ERROR,
      ACTION_EXCEPTION,
      ACTION_NO_CONNECTION
    ))

    addCategory(CATEGORY_SOCIAL, arrayOf(
      ACTION_GEM_PREVIEW,
      ACTION_COMMENT,
      ACTION_FOLLOW,
      ACTION_UNFOLLOW,
      ACTION_VIEW_COMMENTS,
      ACTION_VIEW_NOTIFICATIONS,
      ACTION_OPEN_NOTIFICATION,
      ACTION_OPEN_DIRECT_MURGE,
      ACTION_SHARE,
      ACTION_SAVE,
      ACTION_CREATE_GEM,
      ACTION_GEM_CREATED,
      ACTION_SHARE_OUT,
      ACTION_INVITE_FRIEND,
      ACTION_RECEIVED_PUSH_NOTIFICATION,
      ACTION_OPENED_PUSH_NOTIFICATION
    ))

    addCategory(CATEGORY_RECORDINGS, arrayOf(
      ACTION_DELETE_RECORDING,
      ACTION_VIEW_HASHTAG
    ))

    // At the first init, userSignedIn is still false, so this reset call clears nothing.
    if (mixpanelToken != null) {
      // Initialise Mixpanel
      mixpanel = MixpanelAPI.getInstance(context, mixpanelToken)
      reset()
    }

    // Despite its name, this is the Google Analytics tracker created above; ExceptionReporter uses
    // it to send crash hits.
    val crashlytics = mAppTracker!!
    // The previous default handler is kept and handed to the new one, so crashes still reach it
    // after they are reported.
    val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler(CustomExceptionHandler(crashlytics, currentHandler, context))
  }

  /**
   * Keys are action names and values are category names, so a lookup by action gives its category,
   * or null for an unlisted action.
   */
  private fun addCategory(categoryName: String, eventNames: Array<String>) {
    for (s in eventNames) {
      categoryMap!![s] = categoryName
    }
  }

  /**
   * labels must alternate a String key and a value and have an even count. A non-String key fails
   * the cast, and an odd count makes labels[i + 1] go out of bounds; the JSONException catch
   * covers neither case. The pairs are registered as Mixpanel super properties and sent with every
   * later Mixpanel event.
   */
  fun setGlobalProperties(vararg labels: Any?) {
    if (mixpanel != null) {
      try {
        val mixpanelProperties = JSONObject()
        var i = 0
        while (i < labels.size) {
          mixpanelProperties.put(labels[i] as String, labels[i + 1])
          i += 2
        }
        mixpanel!!.registerSuperProperties(mixpanelProperties)
      } catch (e: JSONException) {
        e.printStackTrace()
      }

    }
  }

  /**
   * Does nothing without Mixpanel, so Firebase and Crashlytics get no user data either in that
   * case, and userSignedIn stays false.
   */
  fun setUser(userId: Long, userName: String, userEmail: String?, isNewUser: Boolean, signupType: String, userLanguage: String, arSupported: String, installSource: String) {
    if (mixpanel == null) return

    // A new user's anonymous Mixpanel id is aliased to the user id, while an existing user is
    // identified directly; in both cases the People profile is then tied to the same id.
    if (isNewUser) {
      // Set up alias between anonymous ID and user ID
      mixpanel!!.alias("" + userId, null)
      setUserProperty(PROP_CREATED, Date())
    } else {
      mixpanel!!.identify("" + userId)
    }
    mixpanel!!.getPeople().identify("" + userId)
    setUserProperty(PROP_NAME, userName)
    setUserProperty(PROP_EMAIL, userEmail)
    setUserProperty(PROP_LANGUAGE, userLanguage)
    setUserProperty(PARAM_ID, userId)
    setUserProperty(PARAM_AR_CAPABLE, arSupported)
    setUserProperty(PARAM_INSTALL_SOURCE, installSource)

    // The signup type is only stored when UiUtil.isNull says it is present, so an earlier value is
    // not overwritten by an empty one.
    if (!UiUtil.isNull(signupType)) setUserProperty(PROP_SIGNUP_TYPE, signupType)

    // Set user properties for Firebase
    setFirebaseUserProperty("Name", userName)
    setFirebaseUserProperty("Email", userEmail)
    setFirebaseUserProperty("id", userId)

    // Marks that reset has identity to clear.
    userSignedIn = true

    if (!IS_DEV_BUILD) {
      // Set user email and user ID for Crashlytics
      if (!TextUtils.isEmpty(userEmail)) Crashlytics.setUserEmail(userEmail)
      if (!TextUtils.isEmpty(userName)) Crashlytics.setUserName(userName)
      if (userId != 0L) Crashlytics.setUserIdentifier(userId.toString())
    }
  }

  /**
   * Requires Mixpanel to be initialised: with a null mixpanel the !! throws. setUser checks this
   * before calling, but outside callers must do so themselves.
   */
  fun setUserProperty(propertyId: String, value: Any?) {
    mixpanel!!.getPeople().set(propertyId, value)
  }

  /**
   * A null value is passed on as a null string rather than skipped.
   */
  fun setFirebaseUserProperty(propertyId: String, value: Any?) {
    if (mFirebaseAnalytics != null) mFirebaseAnalytics!!.setUserProperty(propertyId, value?.toString())
  }

  /**
   * Called on logout and from init. After reset, Mixpanel super properties such as Screen are gone
   * until they are set again.
   */
  fun reset() {
    if (mixpanel != null && userSignedIn) {
      // Reset Mixpanel
      mixpanel!!.reset() // Clears all properties
      userSignedIn = false

      if (!IS_DEV_BUILD) {
        // Reset Crashlytics values (sets to empty)
        Crashlytics.setUserName("")
        Crashlytics.setUserEmail("")
        Crashlytics.setUserIdentifier("")
      }
    }
  }

  /**
   * Null or empty names are ignored. A name equal to the last one sent is dropped, so returning to
   * the same screen sends one hit, not two.
   */
  fun sendScreenViewEvent(screenName: String?) {
    if (IS_DEV_BUILD) return

    if (mAppTracker == null) {
      DorviRaLog.e(2048, "Analytics not initialised, unable to send event")
      return
    }

    if (screenName != null && screenName.isNotEmpty()) {
      if (currentScreenName == screenName) return
      currentScreenName = screenName
      mAppTracker!!.setScreenName(screenName)
      mAppTracker!!.send(HitBuilders.AppViewBuilder().build())
      // Stores the screen as a super property, so later Mixpanel action events carry the screen
      // they came from.
      setGlobalProperties(PARAM_SCREEN, screenName)
    }
  }

  /* Used in rare occasions to prevent a LOT of the same events being triggered. Expires after 5 seconds */
  private val timers = HashMap<String, Timer>()
  /**
   * Throttles per action: the first call sends, and later calls with the same action within 5000
   * ms are dropped with their labels, not queued. For example, calls at 0 s, 2 s and 6 s send at 0
   * s and 6 s only. Each window starts its own Timer thread.
   */
  @Synchronized fun bundleScreenActionEvent(action: String, vararg labels: Any?) {
    synchronized(timers) {
      if (!timers.containsKey(action)) {
        sendScreenActionEvent(action, *labels)
        val timer = Timer()
        timer.schedule(object : TimerTask() {
          override fun run() {
            // Runs on the timer's thread, so it takes the same lock before removing the entry;
            // cancel then ends that Timer's thread.
            synchronized(timers) {
              val timer = timers.remove(action)
              timer?.cancel()
            }
          }
        }, 5000)
        timers[action] = timer
      }
    }
  }


  /**
   * labels follows the same key and value pairing as setGlobalProperties. A missing Google
   * Analytics tracker is logged, but Mixpanel and Firebase are still tried.
   */
  fun sendScreenActionEvent(action: String, vararg labels: Any?) {
    if (IS_DEV_BUILD) return

    if (mAppTracker != null) {

      // Send to Google Analytics
      val eventTrack = HitBuilders.EventBuilder()
                              .setCategory(categoryMap!![action])
                              .setAction(action)
      // Only values at odd positions are joined, with commas: labels (Song, "A", Mood, "B") give
      // the label "A,B". Keys are not sent to Google Analytics.
      var label = ""
      var i = 1
      while (i < labels.size) {
        label += (if (i > 1) "," else "") + labels[i]
        i += 2
      }
      eventTrack.setLabel(label)
      mAppTracker!!.send(eventTrack.build())
    } else {
      DorviRaLog.e(2048, "Analytics not initialised, unable to send event")
    }

    // Send to Mixpanel
    if (mixpanel != null) {
      try {
        val mixpanelProperties = JSONObject()
        var i = 0
        while (i < labels.size) {
          // List values become JSONArrays, so Mixpanel gets a real list instead of the list's
          // toString text.
          if (labels[i + 1] is List<*>) {
            mixpanelProperties.put(labels[i] as String, JSONArray(labels[i + 1] as List<*>))
          } else {
            mixpanelProperties.put(labels[i] as String, labels[i + 1])
          }
          i += 2
        }
        mixpanel!!.track(action, mixpanelProperties)
      } catch (e: JSONException) {
        DorviRaLog.e(2048, "Unable to add properties to JSONObject")
      }

    }

    // Send to Firebase
    if (mFirebaseAnalytics != null) {
      val bundle = Bundle()
      var i = 0
      while (i < labels.size) {
        // Firebase receives every value as a string, and null becomes an empty string.
        val data = if (labels[i+1] != null) labels[i+1].toString() else ""
        // Spaces in keys become underscores, so "Beat Id" is sent as "Beat_Id".
        bundle.putString((labels[i] as String).replace(" ".toRegex(), "_"), data)
        i += 2
      }
      mFirebaseAnalytics!!.logEvent(action.replace(" ".toRegex(), "_"), bundle)
    }
  }

  fun sendError(errorType: String, errorDesc: String?) {
    // A null description is sent as an empty message, keeping the key and value pairing whole.
    sendScreenActionEvent(ACTION_ERROR, PARAM_TYPE, errorType, PARAM_MESSAGE, errorDesc ?: "")
  }

  /**
   * The full stack trace text becomes the Error event's message, and Crashlytics also records the
   * exception as non-fatal.
   */
  fun sendError(errorType: String, exception: Exception) {
    val sw = StringWriter()
    exception.printStackTrace(PrintWriter(sw))
    if ( !IS_DEV_BUILD) {
      Crashlytics.logException(exception)
    }
    sendError(errorType, sw.toString())
  }

  /**
   * ExceptionReporter is given the Google Analytics tracker and the previous handler; the override
   * adds an Exception action event before that default behaviour runs.
   */
  private class CustomExceptionHandler(crashlytics: Tracker, originalHandler: Thread.UncaughtExceptionHandler, context: Context) : ExceptionReporter(crashlytics, originalHandler, context) {
    private val exceptionParser = CustomExceptionParser(context, ArrayList())

    override fun uncaughtException(t: Thread?, e: Throwable) {
      // This runs on the crashing thread before the process ends, so the event goes through the
      // normal send path while this handler still has control.
      sendScreenActionEvent(ACTION_EXCEPTION, PARAM_MESSAGE, exceptionParser.getDescription(t?.name, e))
      super.uncaughtException(t, e)
    }
  }

  /**
   * An empty package list is passed to StandardExceptionParser, so no app packages are marked for
   * it when it builds a description.
   */
  private class CustomExceptionParser(context: Context, packages: Collection<String>) : StandardExceptionParser(context, packages)

  /**
   * Adds a breadcrumb line to Crashlytics, which is attached to the next crash or logged exception
   * report.
   */
  fun log(message: String) {
    if (! IS_DEV_BUILD) {
      Crashlytics.log(message)
    }
  }
}
