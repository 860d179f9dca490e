/*
 * Takes a video file path from the launching intent, shows it in a trimmer with a 60-second limit,
 * and turns the trimmer's output into a processed recording whose filename and thumbnail are
 * returned to the caller. onCreate prepares the output paths and the progress dialog. The first
 * onPostResume reads the file's metadata, reports it to analytics, and either configures the
 * trimmer or exits with RESULT_ERROR. The trimmer's callbacks then drive getResult, which hands a
 * file to ProcessVideoRecordingEngine; the engine's listener sets the activity result.
 * onStart/onStop toggle isRunning and release the engine, and isRunning decides whether a late
 * failure is shown.
 */
package com.dorvira.murge.ui.trimmer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.DorviRaLog;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.audio.mix.ProcessVideoRecordingEngine;
import com.dorvira.model.io.Analytics;
import com.dorvira.model.io.FileUtils;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeDialog;
import com.dorvira.murge.ui.MurgeProgressDialog;
import com.dorvira.murge.ui.record.RecordingSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimmerActivity extends BaseActivity implements OnTrimVideoListener, OnK4LVideoListener {
	public static final String EXTRA_VIDEO_PATH = "com.dorvira.murge.extra_video_path";
	public static final String EXTRA_RECORDING_SETTINGS = "com.dorvira.murge.extra_recording_settings";

	public static final int REQUEST_GET_VIDEO = 698;
	public static final int REQUEST_TRIM_VIDEO = 699;
	/**
	 * Result code set on each failure path that sets a result here: an unreadable source, a failed
	 * copy, or a failed processing run.
	 */
	public static final int RESULT_ERROR = 10;

	private K4LVideoTrimmer mVideoTrimmer;
	private MurgeProgressDialog mProgressDialog;
	/**
	 * True only between onStart and onStop; processing failures that arrive while it is false show
	 * no dialog and set no result.
	 */
	private boolean isRunning = false;
	/**
	 * Makes the trimmer setup in onPostResume a one-time step.
	 */
	private boolean videoSetUp = false;
	private String path;

	private String mBasePath;
	private String mBaseFilename;

	private ProcessVideoRecordingEngine processEngine;
	private RecordingSettings recordingSettings;
	private int videoRotation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trimmer);

		Intent intent = getIntent();
		// Stays empty only when there is no intent; with an intent that lacks the extra it becomes
		// null, which onPostResume checks.
		path = "";
		if (intent != null) {
			path = intent.getStringExtra(EXTRA_VIDEO_PATH);
			recordingSettings = (RecordingSettings) intent.getSerializableExtra(EXTRA_RECORDING_SETTINGS);
		}

		mBasePath = DorviRaEngine.getCacheDir() + "/DorviRa/TemporaryRecordings/";
		// Unique per launch to the second: at 12345678 ms the value is 12345678 / 1000 = 12345,
		// and the engine later writes to that name plus ".mp4".
		mBaseFilename = DorviRaEngine.getCacheDir() + "/DorviRa/TemporaryRecordings/" + String.valueOf((System.currentTimeMillis() / 1000));
		mProgressDialog = new MurgeProgressDialog(this, "", "");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.dialog_trim_progress_trimming));
		// Determinate mode is required for onProgress to push percentages into the dialog.
		mProgressDialog.setIndeterminate(false);

		// Setting even a null listener makes the view clickable on Android, so touches on the
		// background are consumed here and do not reach views behind it.
		findViewById(R.id.background).setOnClickListener(null);
	}


	@Override
	protected void onPostResume() {
		super.onPostResume();
		// This runs on every resume, but the listeners, the URI and the landscape warning are set
		// up only the first time.
		mVideoTrimmer = findViewById(R.id.timeLine);
		if ((mVideoTrimmer != null) && (null != path) && !videoSetUp) {
			// Set before the metadata read, so a failed read is not retried on a later resume.
			videoSetUp = true;
			int sourceWidth = -1;
			int sourceHeight = -1;
			int sourceDuration = -1;

			boolean continueProcess = true;
			MediaMetadataRetriever medRTR = new MediaMetadataRetriever();
			FileInputStream in = null;
			try {
				in = new FileInputStream(this.path);
				medRTR.setDataSource(in.getFD());

				try {
					// Integer.valueOf throws NumberFormatException on a null or non-numeric value,
					// so missing metadata skips the remaining reads and falls to the catch below.
					sourceWidth = Integer.valueOf(medRTR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					sourceHeight = Integer.valueOf(medRTR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					String duration = medRTR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (duration != null) {
						// Milliseconds to whole seconds by integer division, for example "90500"
						// gives 90.
						sourceDuration = Integer.parseInt(duration) / 1000;
					}
					videoRotation = Integer.valueOf(medRTR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
				} catch (NumberFormatException nfe) {
					// Only rotation is reset; width, height or duration keep -1 if their read did
					// not finish.
					videoRotation = 0;
				}
			} catch (Exception e) {
				// Opening or reading the file failed, so the import is logged and then abandoned
				// after the analytics event below.
				Analytics.INSTANCE.sendError("Import", e);
				continueProcess = false;
			} finally {
				// Release and close happen whether or not the read succeeded, and their own errors
				// are ignored so they cannot hide the outcome.
				try {
					medRTR.release();
				} catch (Exception ignored) {
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception ignored) {
					}
				}
			}
			// For example "/sdcard/clip.MOV" gives ".MOV", and a path with no dot gives "".
			int extensionStart = path.lastIndexOf(".");
			String extension = extensionStart >= 0 ? path.substring(extensionStart) : "";

			Analytics.INSTANCE.sendScreenActionEvent("Import From Library",
					new Object[] { "Original Width", sourceWidth, "Original Height", sourceHeight, "Duration", sourceDuration, "Type", extension });

			if (!continueProcess) {
				setResult(RESULT_ERROR);
				finish();
				return;
			}

			// The trimmer's maximum length is 60.
			mVideoTrimmer.setMaxDuration(60);
			mVideoTrimmer.setOnTrimVideoListener(this);
			mVideoTrimmer.setOnK4LVideoListener(this);
			mVideoTrimmer.setDestinationPath(mBasePath);
			mVideoTrimmer.setVideoURI(Uri.parse(path));
			mVideoTrimmer.setVideoInformationVisibility(true);

			// A stored rotation of 0 or 180 degrees switches the progress text to the cropping
			// variant and shows a warning whose Cancel button closes the activity.
			if ((videoRotation == 0) || (videoRotation == 180)) {
				mProgressDialog.setMessage(getString(R.string.dialog_trim_progress_cropping_and_trimming));
				MurgeDialog warningDialog = new MurgeDialog(this, getString(R.string.dialog_warning_title), getString(R.string.dialog_warning_processing_high_quality_landscape));
				warningDialog.addButton(getString(android.R.string.ok), null);
				warningDialog.setOnDismissListener(dialog -> {
				});
				warningDialog.addButton(getString(R.string.cancel), v -> finish());
				warningDialog.show();
			}
		}
	}

	@Override
	public void onTrimStarted() {
		mProgressDialog.show();
	}


	@Override
	public void getResult(final Uri uri) {
		boolean trimmed = false;
		String trimmedFile = "";
		// When the returned URI's text matches the source path (ignoring case), the source is
		// first copied to a new timestamped file in mBasePath, and that copy is what gets
		// processed.
		if (uri.toString().equalsIgnoreCase(path)) {
			trimmed = true;
			mProgressDialog.show();
			// Locale.US keeps the digits in the name ASCII whatever the device locale is.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
			String filename = "MP4_" + dateformat.format(new Date()) + ".mp4";
			String outputFile = mBasePath + filename;
			trimmedFile = outputFile;
			File dest = new File(outputFile);
			// Creates the temporary recordings folder if it is not there yet, so the copy has
			// somewhere to write.
			dest.getParentFile().mkdirs();

			File sourceFile = new File(uri.toString());
			try {
				FileUtils.copyFile(new FileInputStream(sourceFile), new FileOutputStream(dest));
			} catch (Exception e) {
				// A failed copy ends the import: the dialog is dismissed and the error is logged,
				// and dismissing the error dialog returns RESULT_ERROR.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				DorviRaLog.e(1, e.getMessage());
				Crashlytics.logException(e);

				MurgeDialog errorDialog = new MurgeDialog(this, getString(R.string.error_dialog_title), getString(R.string.error_processing_text));
				errorDialog.addButton(getString(android.R.string.ok), null);
				errorDialog.setOnDismissListener(dialog -> {
					setResult(RESULT_ERROR);
					finish();
				});
				errorDialog.show();
				return;
			}
		}

		ProcessVideoRecordingEngine.ProcessVideoRecordingListener myProcessVideoRecordingListener = new ProcessVideoRecordingEngine.ProcessVideoRecordingListener() {

			@Override
			public void onProcessFinished(boolean success, String thumbPath) {
				mProgressDialog.dismiss();
				if (success) {
					Intent result = new Intent();
					// The caller receives the engine's output name, which always has the form
					// mBaseFilename + ".mp4", not the trimmed or copied input file.
					result.putExtra(Constants.FILENAME_STR, mBaseFilename + ".mp4");
					result.putExtra(Constants.THUMB_FILENAME, thumbPath);
					setResult(Activity.RESULT_OK, result);
					finish();
				} else {
					// Skips the dialog when the activity is stopped.
					if (isRunning) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						MurgeDialog errorDialog = new MurgeDialog(TrimmerActivity.this, getString(R.string.error_dialog_title), getString(R.string.error_processing_text));
						errorDialog.addButton(getString(android.R.string.ok), null);
						errorDialog.setOnDismissListener(dialog -> {
							setResult(RESULT_ERROR);
							finish();

						});
						errorDialog.show();
					}
				}
			}

			@Override
			public void onProgress(int progress) {
				// Progress is applied only while the dialog is visible and in determinate mode.
				if (mProgressDialog.isShowing() && (!mProgressDialog.isIndeterminate())) {
					mProgressDialog.setProgress(progress);
				}
			}
		};
		ArrayList<String> inputAudioToProcess = new ArrayList<>();
		// If no copy was made, the engine takes the file path from the returned URI; otherwise it
		// takes the copy's path.
		if (!trimmed) {
			inputAudioToProcess.add(uri.getPath());
		} else if (!TextUtils.isEmpty(trimmedFile)) {
			inputAudioToProcess.add(trimmedFile);
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			MurgeDialog errorDialog = new MurgeDialog(this, getString(R.string.error_dialog_title), getString(R.string.error_processing_text));
			errorDialog.addButton(getString(android.R.string.ok), null);
			errorDialog.setOnDismissListener(dialog -> {
				setResult(RESULT_ERROR);
				finish();
			});
			errorDialog.show();
		}
		// The engine is stored in a field so that cancelAction, onError and onStop can release it.
		processEngine = new ProcessVideoRecordingEngine(this, myProcessVideoRecordingListener, MyApplication.BLANK_TRACK_ID, inputAudioToProcess.toArray(new String[inputAudioToProcess.size()]), mBaseFilename + ".mp4");
		processEngine.doProcessVideo();

	}

	@Override
	public void cancelAction() {
		// Cancelling the dialog, destroying the trimmer and releasing any engine all happen before
		// the activity finishes.
		mProgressDialog.cancel();
		mVideoTrimmer.destroy();
		if (processEngine != null) {
			processEngine.release();
		}
		finish();
	}

	@Override
	public void onError(String message) {
		// Unlike cancelAction, this leaves the activity open and sets no result; the engine is
		// released and the message only goes to analytics.
		mProgressDialog.cancel();
		if (processEngine != null) {
			processEngine.release();
		}
		Analytics.INSTANCE.log(message);

	}

	@Override
	public void onVideoPrepared() {
		DorviRaLog.i(4, "onVideoPrepared");
	}

	@Override
	protected void onStart() {
		super.onStart();
		isRunning = true;
	}

	@Override
	protected void onStop() {
		// Releasing the engine when the activity stops also ends any processing still under way.
		if (processEngine != null) {
			processEngine.release();
		}
		isRunning = false;
		super.onStop();
	}
}
