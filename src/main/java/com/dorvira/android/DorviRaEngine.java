/*
 * Holds one process-wide engine, built by createEngine from a listener that supplies the Android
 * context and an app-info object. engine() hands that instance back and throws until createEngine
 * has run. Most instance methods just forward to the app-info object, so settings such as the API
 * URL, keys and log filters come from the host app. On top of that the engine keeps a few saved
 * preferences, an event bus and lazily built HTTP client state for the REST API. It also parses
 * dates as UTC and has helpers that resolve the cache directory, measure free space and prune
 * temporary recordings.
 */
package com.dorvira.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.audio.base.AudioEngine;
import com.dorvira.model.audio.base.PlaybackEngineBase;
import com.dorvira.model.data.managers.RetrofitService;
import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Main engine class responsible for the global state and configuration of the SDK.
 */
public class DorviRaEngine {

    /**
     * Tag that the short DorviRaLog overloads pass to android.util.Log.
     */
    public static final String DORVIRA_SDK_TAG = "DorviRa SDK";

    // public constants
    public static final int ALL_GENRES_INDEX = 0;

    public static final int MAX_PROGRESS_INT = 100;

    public static final String TWITTER_REQUEST_URL = "https://api.twitter.com/oauth/request_token";
    public static final String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
    public static final String TWITTER_ACCESS_URL = "https://api.twitter.com/oauth/access_token";
    public static final String TWITTER_REST_BASE_URL = "https://api.twitter.com/1.1/";

    /**
     * These paths begin with "/" so they can be joined straight onto an absolute directory path,
     * as deleteCacheExcept does with the cache directory.
     */
    public static final String LOCAL_DIR_SONGS = "/DorviRa/Songs";
    public static final String LOCAL_DIR_TEMP_RECORDINGS = "/DorviRa/TemporaryRecordings";
    public static final String LOCAL_DIR_EXPORTED_RECORDINGS = "/DorviRa/ExportedRecordings";
    public static final String LOCAL_DIR_DORVIRA = "/DorviRa";

    
    public static final int LOG_NONE = 0;

    /**
     * Each log area is its own bit, so areas can be OR-ed into the mask that logAreas returns and
     * tested with &; for example LOG_IO | LOG_FSM is 4 | 32 = 36.
     */
    public static final int LOG_MEDIA = 1;
    public static final int LOG_BILLING = 1 << 1;
    public static final int LOG_IO = 1 << 2;
    public static final int LOG_DATA = 1 << 3;
    public static final int LOG_DATABASE = 1 << 4;
    public static final int LOG_FSM = 1 << 5;
    public static final int LOG_PLAYBACK = 1 << 6;
    public static final int LOG_RECORD = 1 << 7;
    public static final int LOG_PREVIEW = 1 << 8;

    public static final int LOG_SHARING = 1 << 9;
    public static final int LOG_GCM = 1 << 10;
    public static final int LOG_BASE = 1 << 11;

    /**
     * Alias for the highest area bit defined above.
     */
    public static final int LOG_LAST = LOG_BASE;
    public static final int LOG_AREAS = 101;

    public static final boolean DEVELOPER_MODE = false;
    public static final boolean PRELOAD_VIDEOS = true;

    /**
     * Shared static formatters; createEngine switches mTimeFormat and mDateFormat to UTC.
     */
    private static final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    private static final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * 'T' and 'Z' are quoted literals, so the trailing Z is matched as text rather than read as a
     * zone, and the UTC zone set in createEngine decides how the time is interpreted.
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * The single engine; createEngine assigns it and engine() reads it.
     */
    private static DorviRaEngine mInstance;

    public static final boolean LOG_TO_SYSTEM_OUT = false;

    /**
     * Created together with retrofit on the first getRetroFitService call and reused after that.
     */
    private RetrofitService mRetrofitService;

    /**
     * Stays null until getRetroFitService has built it, so retroFit() returns null before the
     * first retroFitManager() call.
     */
    private Retrofit retrofit;

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background.
     */
    public void saveBeatVolume(final int volume) {
        final SharedPreferences preferences = DorviRaEngine.engine().appPreferences();
        preferences.edit().putInt(Constants.BEAT_VOLUME, volume).apply();
    }

    /**
     * If nothing has been saved, the default is a quarter of the music stream maximum. The int
     * division happens before Math.round, so a maximum of 15 gives 15 / 4 = 3.
     */
    public int getBeatVolume() {
        int maxIntBeatVolume = getMaxBeatVolume();
        final SharedPreferences preferences = DorviRaEngine.engine().appPreferences();
        return preferences.getInt(Constants.BEAT_VOLUME, Math.round(maxIntBeatVolume / 4));
    }

    public int getMaxBeatVolume() {
        AudioManager audioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Defaults to true when the grid setting has never been saved.
     */
    public boolean getGridPreference() {
        final SharedPreferences preferences = DorviRaEngine.engine().appPreferences();
        return preferences.getBoolean(Constants.GRID_PREFERENCE, true);
    }

    public void saveGridPreference(final boolean show) {
        final SharedPreferences preferences = DorviRaEngine.engine().appPreferences();
        preferences.edit().putBoolean(Constants.GRID_PREFERENCE, show).apply();
    }

    /**
     * Implemented by the host app; the engine reaches its context, configuration, screen intents
     * and player hand-off only through this listener.
     */
    public  interface DorviRaEngineListener {

        Context getContext();
        DorviRaAppInfo appInfo();

        Intent getIntentForProfileActivity(final long userId);

        Intent getIntentForVideoActivity(final long videoId, final boolean startPlaying);

        void setPlayer(PlaybackEngineBase player);

        Intent getIntentForDefaultNotificationActivity();

        Intent getIntentForMainActivity();
    }

    /**
     * Configuration supplied by the host app; the engine's accessors read these values on every
     * call instead of caching them.
     */
    public interface DorviRaAppInfo {

        int getDefaultImage();

        int getAppIcon();

        long getInstrumentId();

        String getInstrumentType();

        int getVersionCode();

        String getVersion();

        String getAppName();

        String getAppSubname();

        String getTwitterScheme();

        String getTwitterCallback();

        int getLogAreas();

        int getLogLevels();

        int getItemsPerPage();

        int getDesiredVideoQuality();

        DorviRaAudioEngine.AudioFormat getDesiredVideoRecordingFormat();

        DorviRaAudioEngine.AudioFormat getDesiredAudioRecordingFormat();

        String getTwitterConsumerKey();

        String getTwitterSecretKey();

        String getSoundCloudId();

        String getSoundCloudSecret();

        String getSoundCloudScheme();

        String getSoundCloudCallback();

        String getSoundCloudApiUrl();

        String getYoutubeId();

        String getGoogleAPIsKey();

        String getInAppBillingKey();

        String getGCMSenderId();

        String getMixpanelKey();

        String getTermsUrl();

        DorviRaAudioEngine getAudioEngine();

        String getAPIURL();

        String getMediaURL();

        String getAPIKey();

        SharedPreferences getAppPreferences();

        SharedPreferences getLoginPreferences();

        int getAPIVersion();

        String amazonS3BucketName();

        String amazonS3Key();

        String amazonS3Endpoint();
    }

    /**
     * Returns a new observer on each call that ignores items and completion and only logs errors
     * under LOG_BASE. A null message is logged as "<no message>".
     */
    public static  DisposableObserver<? super Object> errorCatcher() {
        return new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {
                DorviRaLog.e(LOG_BASE, e.getMessage() == null ? "<no message>" : e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Reachable only through createEngine; fails fast when the listener has no context, because
     * preferences, audio and cache lookups all depend on it.
     */
    private DorviRaEngine(final DorviRaEngineListener loggerListener) {
        mEngineListener = loggerListener;

        if (mEngineListener.getContext() == null) {
            throw new RuntimeException("No context!");
        }
    }

    public SharedPreferences appPreferences() {
        return mEngineListener.appInfo().getAppPreferences();
    }

    public SharedPreferences loginPreferences() {
        return mEngineListener.appInfo().getLoginPreferences();
    }

    private final DorviRaEngineListener mEngineListener;

    /**
     * Reads strings in the quoted 'T'/'Z' pattern as UTC. On a parse failure it prints the stack
     * trace and returns null, so callers must check for null.
     */
    public Date parseDate(String s) {
        try {
            return mDateFormat.parse(s);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Throws IllegalStateException until createEngine has been called.
     */
    public static DorviRaEngine engine() {

        if (mInstance == null) {
            throw new IllegalStateException("Engine has not been initialised");
        }

        return mInstance;
    }

    /**
     * Each call replaces the instance, and the new one starts with a fresh event bus and no HTTP
     * client, while holders of the previous instance keep its state. The app-info audio engine is
     * passed on to AudioEngine at this point as well.
     */
    public static DorviRaEngine createEngine(final DorviRaEngineListener loggerListener) {

        mInstance = new DorviRaEngine(loggerListener);

        AudioEngine.createAudioEngine(loggerListener.appInfo().getAudioEngine());

        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return mInstance;
    }

    public static RetrofitService retroFitManager() {
        return (DorviRaEngine.engine().getRetroFitService());
    }

    public static Retrofit retroFit() {
        return (DorviRaEngine.engine().getRetroFit());
    }

    private Retrofit getRetroFit() {
        return retrofit;
    }

    /**
     * Builds the OkHttp client, Retrofit and the service interface on the first call and returns
     * the cached service on every later call. The base URL and API key are read from app info at
     * that moment.
     */
    private RetrofitService getRetroFitService() {

        if (mRetrofitService == null) {

            // Prints whole request and response bodies to System.out, but the client gets this
            // interceptor only when MyApplication.IS_TEST is set.
            HttpLoggingInterceptor messageLogger = new HttpLoggingInterceptor(message -> System.out.println(">> " + message));
            messageLogger.level(HttpLoggingInterceptor.Level.BODY);

            final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = null;
                        Response response = null;

                        Request original = chain.request();

                        // Adds the API key as an api_key query parameter to every request made
                        // through this client.
                        HttpUrl url = original.url().newBuilder()
                                .addQueryParameter("api_key", dorviRaAPIKey())
                                .build();

                        // The user agent is built as "name version, subname release, Play", where
                        // release is the Android OS version string.
                        request = original.newBuilder()
                                .addHeader("Accept", "application/vnd.dorvira-v4+json")
                                .addHeader("user-agent", appName() + " " + appVersion() + ", " + appSubname() + " " + Build.VERSION.RELEASE + ", " + "Play")
                                .url(url)
                                .build();

                        response = chain.proceed(request);

                        return response;

                    });

            // OkHttp runs interceptors in the order they are added, so the logger sees the request
            // after the key and headers have been attached.
            if (MyApplication.IS_TEST) {
                okHttpClientBuilder.addInterceptor(messageLogger);
            }

            final OkHttpClient okHttpClient = okHttpClientBuilder.build();

            // Retrofit calls adapted to RxJava are subscribed on the io scheduler, so network work
            // stays off the calling thread.
            final RxJava2CallAdapterFactory factory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());

            String apiUrl = DorviRaEngine.engine().dorviRaAPIURL();

            if (apiUrl.endsWith("/api")) {
                int start = apiUrl.length() - "/api".length();
                apiUrl = apiUrl.substring(0, start);
            }

            retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(factory)
                    .client(okHttpClient)
                    .build();

            mRetrofitService = retrofit.create(RetrofitService.class);
        }

        return mRetrofitService;
    }

    public int appIcon() {
        return mEngineListener.appInfo().getAppIcon();
    }

    public Bus eventBus() {
        return mBus;
    }

    /**
     * ThreadEnforcer.ANY lets subscribers register and events be posted from any thread.
     */
    private Bus mBus = new Bus(ThreadEnforcer.ANY);

    public String twitterScheme() {
        return mEngineListener.appInfo().getTwitterScheme();
    }

    public String twitterCallback() {
        return mEngineListener.appInfo().getTwitterCallback();
    }

    public String appName() {
        return mEngineListener.appInfo().getAppName();
    }

    public String appSubname() {
        return mEngineListener.appInfo().getAppSubname();
    }

    public String appVersion() {
        return mEngineListener.appInfo().getVersion();
    }

    public int logAreas() {
        return mEngineListener.appInfo().getLogAreas();
    }

    public int logLevel() {
        return mEngineListener.appInfo().getLogLevels();
    }

    public int itemsPerPage() {
        return mEngineListener.appInfo().getItemsPerPage();
    }

    public int desiredVideoQuality() {
        return mEngineListener.appInfo().getDesiredVideoQuality();
    }

    public DorviRaAudioEngine.AudioFormat desiredVideoRecordingFormat() {
        return mEngineListener.appInfo().getDesiredVideoRecordingFormat();
    }

    public String twitterConsumerKey() {
        return mEngineListener.appInfo().getTwitterConsumerKey();
    }

    public String twitterSecretKey() {
        return mEngineListener.appInfo().getTwitterSecretKey();
    }

    public String getSoundCloudId() {
        return mEngineListener.appInfo().getSoundCloudId();
    }

    public String getSoundCloudSecret() {
        return mEngineListener.appInfo().getSoundCloudSecret();
    }

    public String getSoundCloudScheme() {
        return mEngineListener.appInfo().getSoundCloudScheme();
    }

    public String getSoundCloudCallback() {
        return mEngineListener.appInfo().getSoundCloudCallback();
    }

    public String getSoundCloudApiUrl() {
        return mEngineListener.appInfo().getSoundCloudApiUrl();
    }

    public String gCMSenderId() {
        return mEngineListener.appInfo().getGCMSenderId();
    }

    public String mixpanelKey() {
        return mEngineListener.appInfo().getMixpanelKey();
    }

    public String termsUrl() {
        return mEngineListener.appInfo().getTermsUrl();
    }

    public DorviRaAudioEngine audioEngine() {
        return mEngineListener.appInfo().getAudioEngine();
    }

    public String dorviRaAPIURL() {
        return mEngineListener.appInfo().getAPIURL();
    }

    public String dorviRaShareUrl() {
        String s = mEngineListener.appInfo().getAPIURL();

        return s.substring(0, s.lastIndexOf("/"));
    }

    public String dorviRaMediaURL() {
        return mEngineListener.appInfo().getMediaURL();
    }

    public String dorviRaAPIKey() {

        return mEngineListener.appInfo().getAPIKey();
    }

    public Context context() {
        return mEngineListener.getContext();
    }

    public Intent getIntentForUser(final long userId) {

        return mEngineListener.getIntentForProfileActivity(userId);
    }

    public Intent getIntentForVideo(final long videoId) {
        return getIntentForVideo(videoId, false);
    }

    public Intent getIntentForVideo(final long videoId, boolean autoStartPlaying) {

        return mEngineListener.getIntentForVideoActivity(videoId, autoStartPlaying);
    }

    public void setPlayer(final PlaybackEngineBase player) {

        mEngineListener.setPlayer(player);
    }

    public String amazonS3Key() {
        return mEngineListener.appInfo().amazonS3Key();
    }

    public String amazonS3BucketName() {
        return mEngineListener.appInfo().amazonS3BucketName();
    }

    public String amazonS3Endpoint() {
        return mEngineListener.appInfo().amazonS3Endpoint();
    }

    public Intent getIntentForDefaultNotificationActivity() {
        return mEngineListener.getIntentForDefaultNotificationActivity();
    }

    /**
     * getExternalCacheDir returns null when external storage is unavailable; the
     * NullPointerException that follows is caught, and the internal cache directory is returned
     * instead.
     */
    public static String getCacheDir() {

        final Context context = engine().mEngineListener.getContext();

        try {
            return context.getExternalCacheDir().getAbsolutePath();
        } catch (NullPointerException e) {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Measures the volume that holds getCacheDir. Casting to long before multiplying keeps large
     * volumes from overflowing int; 4096-byte blocks × 2,000,000 blocks = 8,192,000,000 bytes, and
     * 8,192,000,000 / 1,048,576 = 7812 MB after truncation.
     */
    public static long getAvailableStorageMb() {

        final StatFs stat = new StatFs(getCacheDir());

        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();

        return bytesAvailable / (1024L * 1024L);
    }

    /**
     * Removes the exported-recordings directory under the cache dir with File.delete. It then
     * deletes the plain files under temporary recordings, except those whose absolute path appears
     * in newCacheList.
     */
    public static void deleteCacheExcept(final ArrayList<String> newCacheList) {

        final File exportedRecordings = new File(DorviRaEngine.getCacheDir() + LOCAL_DIR_EXPORTED_RECORDINGS);

        if (exportedRecordings.exists()) {
            exportedRecordings.delete();
        }

        final File tempRecordings = new File(getCacheDir() + LOCAL_DIR_TEMP_RECORDINGS);

        if (tempRecordings.exists()) {

            final File[] files = tempRecordings.listFiles();

            // listFiles returns null when the path is not a directory or cannot be read, and then
            // nothing is deleted.
            if (files == null) {
                return;
            }

            // keep sub-directories and the files still listed in the cache
            for (File file : files) {

                if (file.isDirectory()) {
                    continue;
                }

                // The match is exact string equality, so the list must hold the same absolute path
                // form that getAbsolutePath produces here.
                if (newCacheList.contains(file.getAbsolutePath())) {
                    continue;
                }

                file.delete();
            }
        }
    }

}
