/*
 * Supplies the engine's app configuration. A few values are fixed in code, several come from
 * ApplicationSettings, and most are read from string or integer resources through the
 * MyApplication instance. Every getter reads again on each call; nothing is cached. Keys, secrets,
 * endpoints and scheme names all live in resources rather than in this code.
 */
package com.dorvira.murge;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.audio.base.AndroidAudioEngine;
import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;

public class MyDorviRaAppInfo implements DorviRaEngine.DorviRaAppInfo {
	@Override
	public String getVersion() {
		return "1.4.30";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.fab_white;
	}

	@Override
	public int getAPIVersion() {
		// Read from an integer resource, so it can differ between resource configurations.
		return getResources().getInteger(R.integer.api_version);
	}

	@Override
	public SharedPreferences getAppPreferences() {
		// Mode 0 is Context.MODE_PRIVATE.
		return MyApplication.getInstance().getSharedPreferences(getString(R.string.preferences_name), 0);
	}

	@Override
	public SharedPreferences getLoginPreferences() {
		// Uses a separate file named after the app preferences: if preferences_name is "app", this
		// opens "app_login".
		return MyApplication.getInstance().getSharedPreferences(getString(R.string.preferences_name) + "_login", 0);
	}

	@Override
	public DorviRaAudioEngine getAudioEngine() {
		// Returns a new engine on each call, so a caller that needs one shared engine must keep
		// the first instance.
		return new AndroidAudioEngine();
	}

	@Override
	public String getTwitterScheme() {
		return getString(R.string.twitter_scheme);
	}

	@Override
	public String getTwitterCallback() {
		return getString(R.string.twitter_callback);
	}

	@Override
	public int getVersionCode() {
		// Always 0, not read from the installed package.
		return 0;
	}

	@Override
	public String getInstrumentType() {
		return getString(R.string.instrument_string);
	}

	@Override
	public int getDesiredVideoQuality() {
		return ApplicationSettings.VIDEO_QUALITY;
	}

	@Override
	public long getInstrumentId() {
		// The int resource is widened to long.
		return getResources().getInteger(R.integer.instrument_id);
	}

	@Override
	public String getAppSubname() {
		return "Android";
	}

	@Override
	public String getAppName() {
		return getString(R.string.app_name);
	}

	@Override
	public int getLogAreas() {
		return ApplicationSettings.LOG_AREAS;
	}

	@Override
	public int getLogLevels() {
		return ApplicationSettings.LOG_LEVEL;
	}

	@Override
	public int getItemsPerPage() {
		// Fixed page size reported to the engine.
		return 10;
	}

	@Override
	public int getDefaultImage() {
		return R.drawable.default_image;
	}

	@Override
	public String getAPIKey() {
		return getString(R.string.api_partner_key);
	}

	@Override
	public String getAPIURL() {
		return getString(R.string.api_url);
	}

	@Override
	public String getMediaURL() {
		return getString(R.string.media_url);
	}

	@Override
	public String getTwitterConsumerKey() {
		return getString(R.string.twitter_consumer_key);
	}

	@Override
	public String getTwitterSecretKey() {
		return getString(R.string.twitter_secret_key);
	}

	@Override
	public String getSoundCloudId() {
		return getString(R.string.soundcloud_client_id);
	}

	@Override
	public String getSoundCloudSecret() {
		return getString(R.string.soundcloud_client_secret);
	}

	@Override
	public String getSoundCloudScheme() {
		return getString(R.string.soundcloud_scheme);
	}

	@Override
	public String getSoundCloudCallback() {
		return getString(R.string.soundcloud_callback);
	}

	@Override
	public String getSoundCloudApiUrl() {
		return getString(R.string.soundcloud_api_url);
	}

	@Override
	public String getYoutubeId() {
		return getString(R.string.youtube_id);
	}

	@Override
	public String getGCMSenderId() {
		return getString(R.string.gcm_sender_id);
	}

	@Override
	public String getGoogleAPIsKey() {
		return getString(R.string.google_apis_key);
	}

	@Override
	public String getInAppBillingKey() {
		return getString(R.string.in_app_billing_key);
	}

	@Override
	public String amazonS3BucketName() {
		return getString(R.string.amazon_s3_bucket_name);
	}

	@Override
	public String amazonS3Key() {
		return getString(R.string.amazon_s3_key);
	}

	@Override
	public String amazonS3Endpoint() {
		return getString(R.string.amazon_s3_endpoint);
	}

	@Override
	public String getMixpanelKey() {
		return getString(R.string.mixpanel_token);
	}

	@Override
	public String getTermsUrl() {
		return getString(R.string.terms_url);
	}

	@Override
	public DorviRaAudioEngine.AudioFormat getDesiredAudioRecordingFormat() {
		return ApplicationSettings.AUDIO_RECORDING_FORMAT;
	}

	@Override
	public DorviRaAudioEngine.AudioFormat getDesiredVideoRecordingFormat() {
		return ApplicationSettings.VIDEO_RECORDING_FORMAT;
	}

	/**
	 * Both helpers need MyApplication.getInstance() to exist, so no getter that uses them works
	 * before the application is created.
	 */
	private String getString(int resource) {
		return MyApplication.getInstance().getString(resource);
	}

	private Resources getResources() {
		return MyApplication.getInstance().getResources();
	}
}
