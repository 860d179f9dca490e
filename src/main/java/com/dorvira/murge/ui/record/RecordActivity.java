/*
 * Records a take over a beat, in segments, with the camera or an AR scene, and then hands the
 * joined file to the post-record screen. onCreate asks for camera and microphone through the
 * generated permissions dispatcher, and only doCreate builds the RecordingEngineNew, so every
 * handler returns while the engine is null. The buttons drive the engine, and the engine reports
 * back through the listener methods, which keep mRecording, mFinishing and the button states in
 * step. When the engine reports a stop, the segment files go to a ProcessVideoRecordingEngine,
 * whose success opens the preview and finishes. A failure or an AR switch releases the engine and
 * builds a fresh one, which loses any segments.
 */
package com.dorvira.murge.ui.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvira.mark2ui.ARManager;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.audio.mix.ProcessVideoRecordingEngine;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.model.record.RecordingEngineNew;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeDialog;
import com.dorvira.murge.ui.MurgeProgressDialog;
import com.dorvira.murge.ui.MurgeTooltip;
import com.dorvira.murge.ui.record.ar.WritingArFragment;
import com.dorvira.murge.ui.trimmer.TrimmerActivity;
import com.dorvira.murge.view.FixedStartMurgeProgress;
import com.dorvira.murge.view.MoodSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import life.knowledge4.videotrimmer.utils.FileUtils;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The recorder. It shows the camera (or the AR scene), lets the user pick a beat, and records the
 * take in segments over the beat: record starts or resumes a segment, stop pauses, finish joins the
 * segments and opens the preview screen. A clip from the library can be imported instead.
 */
@RuntimePermissions
public class RecordActivity extends BaseActivity implements RecordingEngineNew.RecordingEngineNewListener,
        MoodSelector.MoodSelectorCallback, WritingArFragment.Listener {

    /**
     * Set by ButterKnife.bind in onCreate and used in onDestroy to null the bound views.
     */
    private Unbinder unbinder;
    @BindView(R.id.progressBar) FixedStartMurgeProgress progressBar;
    @BindView(R.id.bottomview) View bottomView;
    @BindView(R.id.button_record) View recordButton;
    @BindView(R.id.button_stop) View stopButton;
    @BindView(R.id.button_finish) View nextButton;
    @BindView(R.id.progress_text) TextView progressText;
    @BindView(R.id.add_beat) View addBeatButton;
    @BindView(R.id.import_from_library) View importButton;
    @BindView(R.id.cameraswitch) View cameraSwitch;
    @BindView(R.id.flashswitch) ImageView flashSwitch;
    @BindView(R.id.camera_preview) ViewGroup cameraPreview;
    @BindView(R.id.title) TextView titleView;
    @BindView(R.id.mood_selector) MoodSelector moodSelector;
    @BindView(R.id.front_facing_flash_view) View frontFacingFlashView;
    @BindView(R.id.ar_toggle) ToggleButton arToggle;
    /**
     * Nullable because the layout may lack these views; every use checks for null first.
     */
    @Nullable @BindView(R.id.ar_spinner) Spinner arSpinner;
    @Nullable @BindView(R.id.ar_spinner_label) View arSpinnerLabel;
    @Nullable @BindView(R.id.ar_clear) View arClearButton;

    /**
     * Read from the intent, then changed here (track, headset flag, AR objects) and passed on to
     * the trimmer and the post-record screen.
     */
    private RecordingSettings mRecordingSettings;
    /**
     * Null until both permissions are granted. It is replaced on reset and on each AR switch, and
     * each replacement first releases the old one.
     */
    private RecordingEngineNew mRecordingEngine;
    /**
     * Kept so that onDestroy can release a join that is still running.
     */
    private ProcessVideoRecordingEngine mProcessEngine;
    /**
     * Built lazily by showProgressDialog and reused for each join.
     */
    private MurgeProgressDialog mProgressDialog;
    /**
     * Non-null exactly while AR is on; setAREnabled compares the wanted state with this.
     */
    private WritingArFragment mArFragment;

    /**
     * True from record until the segment has ended (paused, stopped or failed).
     */
    private boolean mRecording = false;
    /**
     * True from the finish press, a trimmed import or a reported stop, until showErrorAndReset
     * clears it. While it is true, record, import, AR, back and onPause's auto-stop are all
     * ignored.
     */
    private boolean mFinishing = false;
    /**
     * Starts true, and then follows the engine through toggle and onFlashAvailableChanged; it is
     * passed to setPreviewSurface whenever a preview is built.
     */
    private boolean mFrontFacing = true;
    /**
     * When true, the flash button drives the engine's torch; otherwise only the front camera gets
     * the on-screen flash.
     */
    private boolean mTorchAvailable = false;
    private boolean mOnScreenFlashOn = false;
    /**
     * True between onResume and onPause; it gates error dialogs and the delayed tooltips.
     */
    private boolean mActivityVisible = false;
    /**
     * The system brightness settings in force before the on-screen flash changed them, restored
     * when the flash goes off. -1 while nothing is saved.
     */
    private int mSavedBrightness = -1;
    /**
     * Saved and cleared together with mSavedBrightness.
     */
    private int mSavedBrightnessMode = -1;
    /**
     * End position from onRecordStarting; 0 makes the progress text show only the elapsed time.
     */
    private long mDuration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Must come before any bound view is touched below.
        unbinder = ButterKnife.bind(this);

        mRecordingSettings = (RecordingSettings) getIntent().getSerializableExtra(Constants.RECORDING_SETTINGS);
        // Without the extra, settings are built from nulls, zeros and false, so the track is null
        // and no beat is downloaded.
        if (mRecordingSettings == null) {
            mRecordingSettings = new RecordingSettings(null, 0, 0, null, 0, 0, 0, false);
        }

        // Nothing can be recorded until the camera and microphone are allowed.
        recordButton.setEnabled(false);
        // Stop and next stay out of reach until a segment exists; INVISIBLE keeps next's space in
        // the layout.
        stopButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.INVISIBLE);
        titleView.setText(mRecordingSettings.getSongTitle());
        progressText.setText("");

        // Runs doCreate at once if both permissions are held; otherwise it shows the rationale or
        // asks, and a refusal ends in permissionsDenied.
        RecordActivityPermissionsDispatcher.doCreateWithPermissionCheck(this);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void doCreate() {
        // A second grant (e.g. after the rationale) must not open a second camera.
        if (mRecordingEngine != null) {
            return;
        }

        // The engine must exist before the preview, AR setup and the button states, all of which
        // read it.
        moodSelector.setMoodSelectorCallback(this);
        createRecordingEngine();
        mRecordingEngine.setPreviewSurface(cameraPreview, mFrontFacing);
        setupAR();
        updateButtons();
    }

    /**
     * The engine downloads the track at once, so the download callbacks may arrive before this
     * returns.
     */
    private void createRecordingEngine() {
        TrackVO track = mRecordingSettings.track;
        long trackId = 0;
        String localFilename = null;
        String remoteFilename = null;
        // A track counts only with an encrypted M4A URL; otherwise the engine gets id 0 and null
        // file names.
        if (track != null && track.encryptedM4aUrl != null) {
            trackId = track.id;
            localFilename = track.getLocalBackingTrackUrl();
            remoteFilename = track.encryptedM4aUrl;
        }
        // The activity is both context and listener; recording starts at 0 and ends at getEndAt.
        mRecordingEngine = new RecordingEngineNew(this, this, trackId, 0, getEndAt(), localFilename, remoteFilename);
    }

    /**
     * A murge with a maximum duration records only that long; otherwise the whole beat.
     */
    private int getEndAt() {
        // Example: mMaxDurationSec 30 gives 30000 ms; 0 or a negative value gives 0, the same case
        // that isFullSong treats as the whole beat.
        return mRecordingSettings.mMaxDurationSec > 0 ? mRecordingSettings.mMaxDurationSec * 1000 : 0;
    }

    private boolean isFullSong() {
        // Passed to startRecording together with the end position set here.
        return mRecordingSettings.mMaxDurationSec <= 0;
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void showRationaleForCamera(PermissionRequest request) {
        showRationale("Murges are recorded with the camera and the microphone. Please allow both.", request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void permissionsDenied() {
        UiUtil.showInfo("Recording needs the camera and the microphone");
        // The activity cannot work without both permissions, so it closes.
        finish();
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void pickFromGallery() {
        // The picked URI comes back in onActivityResult under REQUEST_GET_VIDEO.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.button_library)), TrimmerActivity.REQUEST_GET_VIDEO);
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showRationaleForReadStorage(PermissionRequest request) {
        showRationale("Videos are imported from your library. Please allow access to your storage.", request);
    }

    /**
     * The on-screen flash for the front camera: a white screen at full brightness.
     */
    @NeedsPermission(Manifest.permission.WRITE_SETTINGS)
    void toggleOnScreenFlash(boolean isFlashOn) {
        // The view state is set before the settings are written, so the button shows the new state
        // even if the write throws.
        mOnScreenFlashOn = isFlashOn;
        frontFacingFlashView.setVisibility(isFlashOn ? View.VISIBLE : View.GONE);
        flashSwitch.setSelected(isFlashOn);
        flashSwitch.setAlpha(isFlashOn ? 1f : 0.5f);

        try {
            if (isFlashOn) {
                // Saved only once: a second "on" while the flash is already on keeps the user's
                // values instead of storing 255. Example: brightness 80 in auto mode is saved,
                // then replaced with 255 in manual mode, and "off" writes back 80 and auto.
                if (mSavedBrightness < 0) {
                    // Manual mode and 128 are the fallbacks when the settings have no value.
                    mSavedBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    mSavedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
                }
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            } else if (mSavedBrightness >= 0) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mSavedBrightness);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mSavedBrightnessMode);
                // Back to -1 so that the next "on" saves fresh values.
                mSavedBrightness = -1;
                mSavedBrightnessMode = -1;
            }
        } catch (SecurityException e) {
            // Only logged; the window override below still applies.
            e.printStackTrace();
        }

        // The window follows at once, whatever the system setting does.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands the window back to the system brightness.
        params.screenBrightness = isFlashOn ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
    }

    @OnShowRationale(Manifest.permission.WRITE_SETTINGS)
    void showRationaleForWriteSettings(PermissionRequest request) {
        showRationale("The screen flash turns the screen brightness up while you record. Please allow changing system settings.", request);
    }

    private void showRationale(String text, PermissionRequest request) {
        MurgeDialog dialog = new MurgeDialog(this, getString(R.string.dialog_warning_title), text);
        dialog.addButton(getString(android.R.string.ok), v -> request.proceed());
        dialog.addButton(getString(R.string.cancel), v -> request.cancel());
        // Back cannot dismiss it, so the request is left through proceed or cancel.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The AR fragment asks for its own permissions through the activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches the request code and calls the granted method, the rationale or
        // the denied handler.
        RecordActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WRITE_SETTINGS is granted on a system settings screen, so its outcome arrives as an
        // activity result, which the dispatcher checks here.
        RecordActivityPermissionsDispatcher.onActivityResult(this, requestCode);

        // A library pick leads to the trimmer, whose result ends the import.
        if (requestCode == TrimmerActivity.REQUEST_GET_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                trimVideo(data.getData());
            }
        } else if (requestCode == TrimmerActivity.REQUEST_TRIM_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Set before leaving, so onPause does not try to stop and buttons are ignored; the
                // null audio file means the trimmed video goes on without a separate beat file.
                mFinishing = true;
                MyApplication.showPostRecordActivity(
                        data.getStringExtra(Constants.FILENAME_STR),
                        null,
                        data.getStringExtra(Constants.THUMB_FILENAME),
                        mRecordingSettings);
                finish();
            } else if (resultCode == TrimmerActivity.RESULT_ERROR) {
                MurgeDialog dialog = new MurgeDialog(this, getString(R.string.error), "Unable to import this video");
                dialog.addButton(getString(android.R.string.ok), null);
                dialog.show();
            }
        }
    }

    /**
     * The picked clip goes to the trimmer, which returns the processed file and its thumbnail.
     */
    private void trimVideo(Uri videoUri) {
        // getPath can fail to resolve some content URIs; then the trimmer is not started.
        String videoPath = FileUtils.getPath(this, videoUri);
        if (videoPath == null) {
            MurgeDialog dialog = new MurgeDialog(this, getString(R.string.error), "Unable to import this video");
            dialog.addButton(getString(android.R.string.ok), null);
            dialog.show();
            return;
        }
        Intent intent = new Intent(this, TrimmerActivity.class);
        intent.putExtra(TrimmerActivity.EXTRA_VIDEO_PATH, videoPath);
        // The trimmer gets the settings; its result extras are read in onActivityResult.
        intent.putExtra(TrimmerActivity.EXTRA_RECORDING_SETTINGS, mRecordingSettings);
        startActivityForResult(intent, TrimmerActivity.REQUEST_TRIM_VIDEO);
    }

    //////////////////////////////////////////////////
    //
    //          Buttons
    //
    //////////////////////////////////////////////////

    @OnClick(R.id.button_record)
    void onRecordPressed() {
        // Ignored before the permissions, during a segment and after finish.
        if (mRecordingEngine == null || mRecording || mFinishing) {
            return;
        }
        // The button stays usable while downloading, so the press is refused with a message
        // instead.
        if (!mRecordingEngine.filesDownloaded()) {
            UiUtil.showInfo("The beat is still downloading");
            return;
        }
        if (moodSelector.isOpen()) {
            moodSelector.close();
        }

        // Once any segment was recorded with a headset, the beat is taken from its own file.
        mRecordingSettings.mHeadsetUsed = mRecordingSettings.mHeadsetUsed || isHeadsetOn();
        // Set before the engine call, so a second tap returns at the guard and updateButtons hides
        // record.
        mRecording = true;
        updateButtons();

        // hasStarted picks resume for a later segment and start for the first; only the first
        // sends the title and AR flag.
        if (mRecordingEngine.hasStarted()) {
            Analytics.INSTANCE.sendScreenActionEvent("Resume Recording");
            mRecordingEngine.resumeRecording();
        } else {
            Analytics.INSTANCE.sendScreenActionEvent("Start Recording", "Song", mRecordingSettings.getSongTitle(), "AR", mArFragment != null);
            mRecordingEngine.startRecording(false, isFullSong());
        }
    }

    @OnClick(R.id.button_stop)
    void onStopPressed() {
        // Stop hides itself at once so it cannot pause twice; mRecording is cleared when the
        // engine reports the pause.
        if (mRecordingEngine == null || !mRecording) {
            return;
        }
        stopButton.setVisibility(View.GONE);
        mRecordingEngine.pauseRecording();
    }

    @OnClick(R.id.button_finish)
    void onFinishPressed() {
        // Needs a segment in progress or one already recorded. Example: never started and not
        // recording, so nothing happens.
        if (mRecordingEngine == null || mFinishing || !(mRecording || mRecordingEngine.hasStarted())) {
            return;
        }
        // Set before finishRecording, so an error reported afterwards takes the processing-error
        // path in onRecordError.
        mFinishing = true;
        updateButtons();
        showProgressDialog();
        mRecordingEngine.finishRecording();
    }

    @OnClick(R.id.add_beat)
    void onAddBeatPressed() {
        // The beat goes to the engine, which exists once the camera and microphone are allowed.
        if (mRecordingEngine == null || mRecording || mFinishing || mRecordingEngine.hasStarted()) {
            return;
        }
        if (moodSelector.isOpen()) {
            moodSelector.close();
        } else {
            moodSelector.show();
        }
    }

    @OnClick(R.id.import_from_library)
    void onImportPressed() {
        // Needs no engine, so importing also works before the camera permission.
        if (mRecording || mFinishing) {
            return;
        }
        RecordActivityPermissionsDispatcher.pickFromGalleryWithPermissionCheck(this);
    }

    @OnClick(R.id.cameraswitch)
    void onCameraSwitchPressed() {
        if (mRecordingEngine == null || mFinishing) {
            return;
        }
        // While recording this pauses, switches and resumes; otherwise it only switches.
        mRecordingEngine.handleToggleingMidRecording();
    }

    @OnClick(R.id.flashswitch)
    void onFlashPressed() {
        if (mRecordingEngine == null) {
            return;
        }
        // Without a torch only the front camera has a flash; a back camera without one does
        // nothing.
        if (mTorchAvailable) {
            mRecordingEngine.switchFlash();
        } else if (mFrontFacing) {
            // Asks for the opposite of the current state, after the WRITE_SETTINGS check.
            RecordActivityPermissionsDispatcher.toggleOnScreenFlashWithPermissionCheck(this, !mOnScreenFlashOn);
        }
    }

    private void updateButtons() {
        // Everything is derived from the engine and two flags. Example: after the first segment is
        // paused, started and idle are both true, so record and next show, beat and import are
        // hidden and AR is disabled.
        boolean started = mRecordingEngine != null && mRecordingEngine.hasStarted();
        boolean idle = !mRecording && !mFinishing;

        // Enabled only with an engine whose beat is downloaded.
        recordButton.setEnabled(mRecordingEngine != null && mRecordingEngine.filesDownloaded());
        recordButton.setVisibility(idle ? View.VISIBLE : View.GONE);
        if (idle) {
            stopButton.setVisibility(View.GONE);
        }
        nextButton.setVisibility(idle && started ? View.VISIBLE : View.INVISIBLE);
        // The beat, the import and AR are chosen before the first segment.
        addBeatButton.setVisibility(idle && !started ? View.VISIBLE : View.INVISIBLE);
        importButton.setVisibility(idle && !started ? View.VISIBLE : View.INVISIBLE);
        arToggle.setEnabled(idle && !started);
        // In AR there is no camera to switch, and while finishing it is hidden.
        cameraSwitch.setVisibility(mArFragment == null && !mFinishing ? View.VISIBLE : View.GONE);
    }

    private boolean isHeadsetOn() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A Bluetooth A2DP output also counts as a headset.
        return audioManager != null && (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn());
    }

    private String formatTime(long millis) {
        long seconds = millis / 1000;
        // Example: 75500 ms gives 75 s, shown as "1:15"; minutes do not roll into hours, so
        // 3700000 ms gives "61:40".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    //////////////////////////////////////////////////
    //
    //          Joining the segments
    //
    //////////////////////////////////////////////////

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // Determinate from the start, so the join's percentages fill the bar.
            mProgressDialog = new MurgeProgressDialog(this, "", "");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
        }
        // Set on every show because the one dialog is reused.
        mProgressDialog.setMessage(getString(R.string.joining_videos));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Joins the segment files into movieFilename, then opens the preview with the joined file, the
     * beat file and the thumbnail.
     */
    private void joinSegments(String[] recordingFilenames, String movieFilename) {
        showProgressDialog();
        // Same condition as createRecordingEngine; null when there was no beat, and passed to the
        // post-record screen.
        final String audioFilename = mRecordingSettings.track != null && mRecordingSettings.track.encryptedM4aUrl != null
                ? mRecordingSettings.track.getLocalBackingTrackUrl() : null;
        mProcessEngine = new ProcessVideoRecordingEngine(this, new ProcessVideoRecordingEngine.ProcessVideoRecordingListener() {
            @Override
            public void onProcessFinished(boolean success, String thumbFilename) {
                dismissProgressDialog();
                if (success) {
                    Analytics.INSTANCE.sendScreenActionEvent("Finish Recording", "Segments", recordingFilenames.length);
                    MyApplication.showPostRecordActivity(movieFilename, audioFilename, thumbFilename, mRecordingSettings);
                    finish();
                } else {
                    showErrorAndReset(getString(R.string.error_processing_text));
                }
            }

            @Override
            public void onProgress(int percent) {
                // Progress after the dialog is gone is dropped.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setProgress(percent);
                }
            }
        }, mRecordingSettings.getTrackId(), recordingFilenames, movieFilename);
        // Held in a field so that onDestroy can release it.
        mProcessEngine.doProcessVideo();
    }

    /**
     * A failed take cannot be continued: the user starts again with a fresh engine.
     */
    private void showErrorAndReset(String message) {
        dismissProgressDialog();
        // A closing activity gets neither a dialog nor a new engine.
        if (isFinishing()) {
            return;
        }
        // The dialog only appears while visible; the reset below happens either way.
        if (mActivityVisible) {
            MurgeDialog dialog = new MurgeDialog(this, getString(R.string.error_dialog_title), message);
            dialog.addButton(getString(android.R.string.ok), null);
            dialog.show();
        }

        // Both flags are cleared so record works again with the new engine.
        mRecording = false;
        mFinishing = false;
        if (mRecordingEngine != null) {
            // Released first to free the camera for the engine built next.
            mRecordingEngine.release();
        }
        createRecordingEngine();
        // In AR the new engine gets the fragment; otherwise it gets the camera preview.
        if (mArFragment != null) {
            mRecordingEngine.setARFragment(mArFragment);
        } else {
            mRecordingEngine.setPreviewSurface(cameraPreview, mFrontFacing);
        }
        progressBar.setProgress(0);
        progressText.setText("");
        updateButtons();
    }

    //////////////////////////////////////////////////
    //
    //          RecordingEngineNewListener
    //
    //////////////////////////////////////////////////

    @Override
    public void onRecordError(int i, String message) {
        mRecording = false;
        // Once finishing, a failure ends the take with a reset; otherwise the engine is kept and
        // the buttons go back to idle.
        if (mFinishing) {
            showErrorAndReset(getString(R.string.error_processing_text));
            return;
        }
        updateButtons();
        UiUtil.showInfo(R.string.error_unknown);
    }

    @Override
    public void onRecordStarted() {
        // Stopping is allowed once the first seconds of the segment are in.
        if (mRecording && !mFinishing) {
            // Not shown if a pause or a finish came before this callback.
            stopButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecordPaused() {
        mRecording = false;
        updateButtons();
    }

    @Override
    public void onRecordStopped(String[] recordingFilenames, String movieFilename) {
        mRecording = false;
        // Set here as well, so any reported stop leads into the join.
        mFinishing = true;
        updateButtons();
        // No segment files means there is nothing to join, so the take is reset.
        if (recordingFilenames.length == 0) {
            showErrorAndReset(getString(R.string.error_recordings));
            return;
        }
        joinSegments(recordingFilenames, movieFilename);
    }

    @Override
    public void onRecordStarting(long currentPosition, long startPosition, long endPosition) {
        // An endPosition of 0 keeps the bar's previous maximum.
        mDuration = endPosition;
        if (endPosition > 0) {
            progressBar.setMax(endPosition);
        }
        progressBar.setStart(startPosition);
        progressBar.setProgress(currentPosition);
    }

    @Override
    public void onProgress(long progress) {
        // The bound views are null after onDestroy's unbind.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        // Example: progress 65000 and duration 180000 show "1:05 / 3:00".
        progressText.setText(mDuration > 0 ? formatTime(progress) + " / " + formatTime(mDuration) : formatTime(progress));
    }

    @Override
    public void toggle() {
        mFrontFacing = mRecordingEngine.isFrontFacing();
        // Any camera switch turns the screen flash off and restores the brightness.
        if (mOnScreenFlashOn) {
            toggleOnScreenFlash(false);
        }
    }

    @Override
    public void onSwitchingCameras() {
        // The engine resumes by itself after the switch; stopping waits for the new segment.
        stopButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFlashStateChanged(boolean state) {
        // Alpha 1 marks the flash as on and 0.5 as off.
        flashSwitch.setSelected(state);
        flashSwitch.setAlpha(state ? 1f : 0.5f);
    }

    @Override
    public void onFlashAvailableChanged(boolean flashAvail, boolean isFrontFacing) {
        mTorchAvailable = flashAvail;
        mFrontFacing = isFrontFacing;
        // Without a torch the front camera still has the on-screen flash.
        flashSwitch.setVisibility(flashAvail || isFrontFacing ? View.VISIBLE : View.GONE);
        // The alpha follows the screen flash, which the torch state does not set.
        flashSwitch.setAlpha(mOnScreenFlashOn ? 1f : 0.5f);
    }

    @Override
    public void onDownloadingFilesStarted() {
        // Record stays disabled until the download completes.
        recordButton.setEnabled(false);
        progressText.setText("0%");
    }

    @Override
    public void onDownloadingFilesProgress(int progress) {
        progressText.setText(progress + "%");
    }

    @Override
    public void onDownloadingFilesCompleted() {
        recordButton.setEnabled(true);
        progressText.setText("");
    }

    @Override
    public void onDownloadingFilesError(Throwable e) {
        // Record is not re-enabled here, so a failed beat cannot be recorded over.
        progressText.setText("");
        UiUtil.showInfo(R.string.error_retrieving_beat);
    }

    @Override
    public void onObjectsUpdated(List<String> addedObjectNames) {
        // A copy, because the settings are serialised and the engine keeps changing its list.
        mRecordingSettings.addedObjects = new ArrayList<>(addedObjectNames);
        if (arClearButton != null) {
            // The clear button shows only while the scene has objects.
            arClearButton.setVisibility(addedObjectNames.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    //////////////////////////////////////////////////
    //
    //          MoodSelectorCallback
    //
    //////////////////////////////////////////////////

    @Override
    public void onTrackChanged(TrackVO track) {
        // Stored in the settings so the title, the join and the post-record screen use the new
        // track.
        mRecordingSettings.track = track;
        titleView.setText(mRecordingSettings.getSongTitle());
        if (track != null && track.encryptedM4aUrl != null) {
            mRecordingEngine.setAudioTrack(track.id, track.getLocalBackingTrackUrl(), track.encryptedM4aUrl);
        } else {
            // No URL means no beat: id 0 and no files.
            mRecordingEngine.setAudioTrack(0, null, null);
        }
    }

    @Override
    public void onExpanded() {
        // The bottom bar is hidden while the selector is expanded.
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void onCollapsed() {
        bottomView.setVisibility(View.VISIBLE);
    }

    //////////////////////////////////////////////////
    //
    //          AR
    //
    //////////////////////////////////////////////////

    private void setupAR() {
        // AR is offered only when ARManager reports it as supported and installed; otherwise no
        // toggle listener is set.
        boolean arAvailable = ARManager.INSTANCE.getAR_STATE() == ARManager.ARStatus.SUPPORTED_INSTALLED;
        arToggle.setVisibility(arAvailable ? View.VISIBLE : View.GONE);
        setARViewsVisible(false);
        if (arClearButton != null) {
            // Set even without AR, but it acts only while a fragment is present.
            arClearButton.setOnClickListener(v -> {
                if (mRecordingEngine != null && mArFragment != null) {
                    mRecordingEngine.clearScene();
                }
            });
        }
        if (!arAvailable) {
            return;
        }
        arToggle.setOnCheckedChangeListener((buttonView, isChecked) -> setAREnabled(isChecked));
        // The scene can be set up only once the fragment has resumed and opened its session.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Called on every resume of the fragment, so initAR runs again after the activity
                // comes back.
                if (f == mArFragment) {
                    initAR();
                }
            }
        }, false);
    }

    /**
     * Spinner and label follow the flag; the clear button is only hidden here and shown by
     * onObjectsUpdated.
     */
    private void setARViewsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (arSpinner != null) {
            arSpinner.setVisibility(visibility);
        }
        if (arSpinnerLabel != null) {
            arSpinnerLabel.setVisibility(visibility);
        }
        // Shown again only when objects are added.
        if (arClearButton != null && !visible) {
            arClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the camera and the AR scene. Only before the first segment: the new engine
     * starts without segments.
     */
    private void setAREnabled(boolean enabled) {
        // Returns when the state already matches, which also stops the listener from looping after
        // setChecked below.
        if (enabled == (mArFragment != null)) {
            return;
        }
        if (mRecording || mFinishing || (mRecordingEngine != null && mRecordingEngine.hasStarted())) {
            // Undoing the check fires the listener with the opposite value, which returns at the
            // first check.
            arToggle.setChecked(!enabled);
            return;
        }

        // Releasing the engine frees the camera for the other side.
        if (mRecordingEngine != null) {
            mRecordingEngine.release();
        }
        // Objects belonged to the old scene.
        mRecordingSettings.addedObjects = null;
        if (mOnScreenFlashOn) {
            toggleOnScreenFlash(false);
        }

        if (enabled) {
            Analytics.INSTANCE.sendScreenActionEvent("AR Enabled");
            // The engine gets the fragment later, in initAR, once the fragment has resumed.
            mArFragment = new WritingArFragment();
            createRecordingEngine();
            flashSwitch.setVisibility(View.GONE);
            // commitNow runs at once, so the fragment is attached before updateButtons.
            getSupportFragmentManager().beginTransaction().replace(R.id.camera_preview, mArFragment).commitNow();
        } else {
            // The fragment is removed before the camera engine takes the preview again.
            getSupportFragmentManager().beginTransaction().remove(mArFragment).commitNow();
            mArFragment = null;
            setARViewsVisible(false);
            createRecordingEngine();
            mRecordingEngine.setPreviewSurface(cameraPreview, mFrontFacing);
        }
        updateButtons();
    }

    private void initAR() {
        if (mArFragment == null || mRecordingEngine == null) {
            return;
        }
        // A null session means the scene cannot run, and AR is switched back off.
        if (mArFragment.getArSceneView().getSession() == null) {
            UiUtil.showInfo("AR is not available on this device");
            // Posted: called from the toggle's own listener and the fragment transaction, neither runs it again.
            arToggle.post(() -> arToggle.setChecked(false));
            return;
        }
        // The engine gets the fragment before the spinner can select models.
        mRecordingEngine.setARFragment(mArFragment);
        if (arSpinner != null) {
            // Without the spinner, no model can be chosen.
            mArFragment.init(arSpinner, this);
        }
        setARViewsVisible(true);
    }

    @Override
    public void onModelSelected(int arResource, float scale, String name) {
        if (mRecordingEngine != null) {
            // Before permissions there is no engine to load into.
            mRecordingEngine.loadModel(arResource, scale, name);
        }
    }

    //////////////////////////////////////////////////
    //
    //          Lifecycle
    //
    //////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Back closes the selector first; while finishing it is ignored.
        if (moodSelector.isOpen()) {
            moodSelector.close();
            return;
        }
        if (mFinishing) {
            return;
        }
        // A take in progress is discarded only after the user confirms.
        if (mRecording || (mRecordingEngine != null && mRecordingEngine.hasStarted())) {
            MurgeDialog dialog = new MurgeDialog(this, getString(R.string.cancel_murge_title), getString(R.string.cancel_murge_text));
            dialog.addButton(getString(R.string.discard), ResourcesCompat.getColor(getResources(), R.color.accent, null), (v) -> {
                Analytics.INSTANCE.sendScreenActionEvent("Discard Recording");
                // onDestroy then releases the engine and its segments.
                finish();
            });
            dialog.addButton(getString(android.R.string.cancel), null);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivityVisible = true;
        // The screen stays on only while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Analytics.INSTANCE.sendScreenViewEvent("Record");
        // At most one tooltip per resume: record comes first, AR only if its toggle shows.
        if (MurgeTooltip.INSTANCE.getShowTooltip(MurgeTooltip.TooltipId.RECORD)) {
            new Handler().postDelayed(() -> {
                // Re-checked after the delay, since the screen may have left or changed.
                if (mActivityVisible && recordButton != null && recordButton.getVisibility() == View.VISIBLE) {
                    MurgeTooltip.INSTANCE.showOnce(MurgeTooltip.TooltipId.RECORD, recordButton);
                }
            }, 1000);
        } else if (arToggle.getVisibility() == View.VISIBLE && MurgeTooltip.INSTANCE.getShowTooltip(MurgeTooltip.TooltipId.AR)) {
            new Handler().postDelayed(() -> {
                if (mActivityVisible && arToggle != null) {
                    MurgeTooltip.INSTANCE.showOnce(MurgeTooltip.TooltipId.AR, arToggle);
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityVisible = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A segment ends when the screen goes away; record resumes the take.
        if (mRecording && !mFinishing) {
            // Same path as the stop button.
            onStopPressed();
        }
        // Leaving restores the user's system brightness.
        if (mOnScreenFlashOn) {
            toggleOnScreenFlash(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Both engines are released before the views are unbound.
        if (mRecordingEngine != null) {
            mRecordingEngine.release();
        }
        mRecordingEngine = null;
        if (mProcessEngine != null) {
            mProcessEngine.release();
        }
        mProcessEngine = null;
        // Dismissing here keeps the dialog's window from outliving the activity.
        dismissProgressDialog();
        mProgressDialog = null;

        // Bound views become null, which onProgress checks for.
        unbinder.unbind();
        unbinder = null;
        super.onDestroy();
    }
}
