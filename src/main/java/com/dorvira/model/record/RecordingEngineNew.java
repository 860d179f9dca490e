/*
 * Drives a recording session made of pieces: it first fetches the track's audio files, then
 * records each piece with a new recorder writing to the base filename plus a numeric suffix, so
 * pausing, camera switching and resuming each end one piece and start the next. Recorder callbacks
 * come back through RecorderListener, which collects each finished piece's filename and decides
 * between reporting a pause or a stop. ProgressHandler polls the position on a timer and can end a
 * partial-song recording once it passes mEndAt. Most listener calls are posted to the activity's
 * UI thread. When an AR fragment is set, recording uses the AR scene view, and taps on detected
 * planes place the last loaded model, up to MAX_OBJECTS of them.
 */
package com.dorvira.model.record;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.ar.core.Anchor;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Sun;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.BaseTransformableNode;
import com.google.ar.sceneform.ux.SelectionVisualizer;
import com.google.ar.sceneform.ux.TransformableNode;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.DorviRaLog;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.audio.base.Recorder;
import com.dorvira.model.audio.base.RecorderAR;
import com.dorvira.model.data.managers.TrackManager;
import com.dorvira.model.media.audio.interfaces.DorviRaRecorder;
import com.dorvira.murge.ui.record.ar.ModelLoader;
import com.dorvira.murge.ui.record.ar.WritingArFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingEngineNew implements DorviRaCamera.DorviRaCameraListener, ModelLoader.ModelLoaderCallbacks {

    /**
     * In milliseconds: if less than this much of the track is left when a piece is paused, the
     * session is marked finished; it is also the delay before onRecordStarted is sent.
     */
    private static final long MIN_RECORDING_TIME = 3000;

    /**
     * Filenames of finished pieces in recording order; its size is the suffix for the next piece's
     * filename and makes hasStarted true once any piece has stopped.
     */
    private ArrayList<String> filenamesList = new ArrayList<String>();
    private String mBaseFilename;
    /**
     * Once set, the next onStopped reports a stop instead of a pause.
     */
    private boolean mIsFinished = false;
    private boolean mFilesDownloaded = false;
    private DorviRaRecorder mRecorder;
    private DorviRaCamera mCamera;
    private boolean mFullSongEnabled = true;
    private RecordingEngineNewListener mListener;
    private Activity mActivity;
    private ProgressHandler mProgressHandler;
    /**
     * Track position in ms where the next piece starts; it is refreshed from the recorder each
     * time a piece is paused normally.
     */
    private long mResumePosition;
    /**
     * Position the session began at, passed unchanged to onRecordStarting for every piece.
     */
    private long mStartPosition;
    // Start position will be used if full song is NOT enabled.
    private int mStartAt;
    /**
     * End position; onStarted uses it only when it is above 0 and below the recorder's duration,
     * and doProgress ends a partial-song recording past it.
     */
    private int mEndAt;
    private long mTrackId;
    private String mLocalFileUrl;
    private String mRemoteFileUrl;
    /**
     * Makes setStopped send onRecordStopped at most once per engine.
     */
    private boolean isStopped = false;
    /**
     * Non-null for MIN_RECORDING_TIME after each record call; while it is set,
     * handleToggleingMidRecording ignores requests.
     */
    private Timer disableButtonTimer;
    /**
     * True from pausing for a camera switch until the delayed restart; it makes setPaused report
     * onSwitchingCameras instead of onRecordPaused.
     */
    private boolean mTogglingCameras = false;
    private static final int MAX_OBJECTS = 20;

    public RecordingEngineNew(Activity activity, RecordingEngineNewListener listener, long trackId, int startAt, int endAt, String localFilename, String remoteFileName) {
        this.mActivity = activity;
        this.mListener = listener;
        this.mStartAt = startAt;
        this.mEndAt = endAt;
        this.mProgressHandler = new ProgressHandler();
        // Base path for the temporary recording files.
        this.mBaseFilename = DorviRaEngine.getCacheDir() + "/DorviRa/TemporaryRecordings/" + String.valueOf(System.currentTimeMillis() / 1000);
        mCamera = new DorviRaCamera(this);
        // Setting the track starts fetching its files right away.
        setAudioTrack(trackId, localFilename, remoteFileName);

    }

    /**
     * mFilesDownloaded is reset before the new fetch, so filesDownloaded stays false until that
     * fetch completes or is skipped.
     */
    public void setAudioTrack(long trackId, String localFilename, String remoteFileUrl) {
        this.mTrackId = trackId;
        this.mLocalFileUrl = localFilename;
        this.mRemoteFileUrl = remoteFileUrl;
        mFilesDownloaded = false;
        fetchFiles();
    }

    protected void fetchFiles() {
        // A trackId of 0 or less has no files, so the download is reported complete at once, but
        // only when a listener is set.
        if (!isValidTrack()) {
            if (mListener != null) {
                mFilesDownloaded = true;
                mListener.onDownloadingFilesCompleted();
            }
            return;
        }
        mListener.onDownloadingFilesStarted();
        // Progress, completion and errors are observed on the main thread, so the listener
        // callbacks below run there.
        TrackManager.fetchFiles(mLocalFileUrl, mRemoteFileUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<Integer>() {

                    @Override
                    public void onComplete() {
                        if (mListener != null) {
                            mFilesDownloaded = true;
                            mListener.onDownloadingFilesCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // Socket failures are logged with code 18 and all others with 15; in both
                        // cases the listener receives the throwable.
                        if (throwable instanceof SocketException) {
                            error(18, throwable.getMessage());
                        } else {
                            error(15, throwable.getMessage());
                        }
                        if (mListener != null) {
                            mListener.onDownloadingFilesError(throwable);
                        }
                    }

                    @Override
                    public void onNext(Integer progression) {

                        DorviRaLog.v(64, "Download progress: " + progression);
                        if (mListener != null) {
                            mListener.onDownloadingFilesProgress(progression);
                        }
                    }
                });
    }

    protected void error(int code, String message) {
        DorviRaLog.e(128, "Error " + code + ":" + message);
    }

    public interface RecordingEngineNewListener {
        void onRecordError(int i, String message);

        void onRecordStarted();

        void onRecordPaused();

        void onRecordStopped(String[] recordingFilenames, String movieFilename);

        void onRecordStarting(long currentPosition, long startPosition, long endPosition);

        void onProgress(long progress);

        void toggle();

        void onSwitchingCameras();

        void onFlashStateChanged(boolean state);

        void onFlashAvailableChanged(boolean flashAvail, boolean isFrontFacing);

        void onDownloadingFilesStarted();

        void onDownloadingFilesProgress(int progress);

        void onDownloadingFilesCompleted();

        void onDownloadingFilesError(Throwable e);

        void onObjectsUpdated(List<String> addedObjectNames);
    }

    /**
     * Receives lifecycle events from the current recorder; record makes a new instance for each
     * piece.
     */
    protected class RecorderListener implements Recorder.RecorderNewListener {

        @Override
        public void onStopped(boolean completed) {
            if (mRecorder != null) {
                // The piece's filename is kept before the recorder is released and dropped, so the
                // next record call gets the next suffix.
                filenamesList.add(mRecorder.recordingFilename());
                mRecorder.release();
            }
            mRecorder = null;

            // The stop ends the session if the recorder reported completion or finishing was
            // already requested; otherwise it is treated as a pause.
            if (mIsFinished || completed) {
                mIsFinished = true;
                setStopped();
            } else {
                setPaused();
            }
        }

        @Override
        public void onStarted() {
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    long duration;
                    // Example: with mEndAt 60000 and a recorder duration of 180000, the UI is told
                    // the piece ends at 60000; with mEndAt 0 it is told 180000.
                    if (mEndAt > 0 && mEndAt < mRecorder.duration()) {
                        duration = mEndAt;
                    } else {
                        duration = mRecorder.duration();
                    }
                    if (mListener != null) {
                        mListener.onRecordStarting(mResumePosition, mStartPosition, duration);
                    }
                });
            }
            // Polling starts once recording is underway; start does nothing if a timer is already
            // running.
            mProgressHandler.start();
        }

        @Override
        public void onError(int code, String message) {
            DorviRaLog.e(128, "RecordingEngine Error : " + message);
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    if (mListener != null) {
                        mListener.onRecordError(code, message);
                    }
                });
            }
        }

        @Override
        public void onPrepared() {
            // record calls prepare right after creating the recorder, so recording begins as soon
            // as preparation finishes.
            mRecorder.start();
        }
    }

    /**
     * Reports the position every PROGRESS_STEP ms without reading the recorder each time: one tick
     * reads the real position and the next ten add 100 ms each. Example: a read of 5000 at the
     * first tick gives 5100 through 6000 on the next ten ticks, and the twelfth tick reads the
     * recorder again.
     */
    protected class ProgressHandler {
        private Timer mProgressTimer = null;
        private ProgressTimerTask mProgressTimerTask = null;
        private long mProgressCounter = 0;

        private final Object mSyncObject = new Object();

        private static final int PROGRESS_STEP = 100;
        private static final int NEXT_CHECK_PROGRESS = 10;
        private int mNextCheckProgress = 0;

        public void reset() {
            mProgressCounter = 0;
        }

        /**
         * Both fields are cleared so start can schedule a new timer, since a cancelled
         * java.util.Timer cannot be reused; the counter is kept.
         */
        public void cancel() {
            if (mProgressTimer != null) {
                mProgressTimer.cancel();
                mProgressTimer = null;
                mProgressTimerTask = null;
            }
        }

        public void start() {
            if (mProgressTimer == null && mProgressTimerTask == null) {
                mProgressTimer = new Timer();
                mProgressTimerTask = new ProgressTimerTask();
                // The first tick runs at once, then every 100 ms on the timer's own thread.
                mProgressTimer.schedule(mProgressTimerTask, 0, PROGRESS_STEP);
            }
        }

        public void onProgress(long progress) {
            doProgress(progress);
        }

        public long getProgress() {
            // Returns 0 when no recorder exists, as between pieces.
            return mRecorder != null ? mRecorder.position() : 0;
        }

        private class ProgressTimerTask extends TimerTask {
            @Override
            public void run() {
                synchronized (mSyncObject) {
                    if (mNextCheckProgress == 0) {
                        mNextCheckProgress = NEXT_CHECK_PROGRESS;
                        mProgressCounter = getProgress();
                    } else {
                        mNextCheckProgress--;
                        mProgressCounter += PROGRESS_STEP;
                    }
                }
                // This runs on the timer thread; doProgress posts the listener call to the UI
                // thread but calls finishRecording directly.
                onProgress(mProgressCounter);
            }
        }

    }

    public void resumeRecording() {
        record(mResumePosition);
    }

    /**
     * A full song starts at 0, otherwise at mStartAt; the same value becomes the session start and
     * the first resume position.
     */
    public void startRecording(boolean showSplash, boolean fullSong) {
        mFullSongEnabled = fullSong;
        if (mFullSongEnabled) {
            mResumePosition = 0;
        } else {
            mResumePosition = mStartAt;
        }
        mStartPosition = mResumePosition;
        record(mResumePosition);
    }

    /**
     * Each call creates and prepares a new recorder for the next piece starting at startPosition;
     * with AR enabled it records the AR scene view, otherwise the camera preview.
     */
    public void record(long startPosition) {
        DorviRaLog.e(128, ">>>> STARTING RECORDER: " + startPosition);
        DorviRaLog.e(128, ">>>> filename: " + mLocalFileUrl);
        DorviRaLog.e(128, ">>>> recordFilename: " + mBaseFilename + "_" + filenamesList.size());
        if (AR_ENABLED) {
            // The suffix is the count of finished pieces, so the first piece is written to base_0,
            // the second to base_1, and so on.
            mRecorder = new RecorderAR(new RecorderListener(), mLocalFileUrl, mBaseFilename + "_" + filenamesList.size(), arFragment.getArSceneView(), startPosition);
            mRecorder.prepare();
        } else {
            mRecorder = new Recorder(new RecorderListener(), mLocalFileUrl, mBaseFilename + "_" + filenamesList.size(), mCamera.getPreview(), startPosition);
            mRecorder.prepare();
        }

        // A pending timer from an earlier call is cancelled so only the latest one fires.
        if (disableButtonTimer != null) {
            disableButtonTimer.cancel();
        }

        disableButtonTimer = new Timer();
        disableButtonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Clearing the field first allows camera toggling again, then onRecordStarted is
                // sent on the UI thread.
                disableButtonTimer = null;
                if (mActivity != null) {
                    mActivity.runOnUiThread(() -> {
                        if (mListener != null) {
                            mListener.onRecordStarted();
                        }
                    });
                }
            }
        }, MIN_RECORDING_TIME);
    }

    /**
     * Stops the current piece and saves its position for resuming; the recorder's onStopped then
     * decides whether a pause or a stop is reported.
     */
    public void pauseRecording() {
        // With no recorder there is nothing to stop, so the pause is reported directly.
        if (mRecorder == null) {
            setPaused();
            return;
        }
        try {
            // Example: a duration of 180000 and a position of 178500 leave 1500 ms, under
            // MIN_RECORDING_TIME, so the session is marked finished and onStopped will report a
            // stop.
            if (mRecorder.duration() - mRecorder.position() < MIN_RECORDING_TIME) {
                mIsFinished = true;
            }
        } catch (IllegalStateException e) {
            error(0, "IllegalStateException: " + e);
            // If the recorder throws here, it is stopped, but no position is saved.
            mProgressHandler.cancel();
            mRecorder.stop();
            return;
        }
        mProgressHandler.cancel();
        // The position is read before stop so resumeRecording continues from this point.
        mResumePosition = mRecorder.position();

        mRecorder.stop();
        DorviRaLog.e(128, ">> pausePosition: " + mResumePosition);
    }

    private void toggleCamera() {
        mCamera.toggleCamera();
        if (mListener != null) {
            mListener.toggle();
        }
    }

    /**
     * Ignored while a switch is in progress or within MIN_RECORDING_TIME of the last record call.
     */
    public void handleToggleingMidRecording() {
        if (mTogglingCameras || disableButtonTimer != null) {
            return;
        }
        // When nothing is recording, the camera is switched at once, but only if a listener is
        // set.
        if (mRecorder == null) {
            if (mListener != null) {
                toggleCamera();
            }
        } else {
            // While recording, the piece is paused, the camera switched, and a new piece started
            // one second later from the saved position; the flag makes the pause report
            // onSwitchingCameras.
            mTogglingCameras = true;
            pauseRecording();
            toggleCamera();
            new Handler().postDelayed(() -> {
                mTogglingCameras = false;
                record(mResumePosition);
            }, 1000);
        }
    }

    /**
     * Marks the session finished so the stop that ends the current piece is reported as a stop;
     * with no recorder, the stop is reported at once.
     */
    public void finishRecording() {
        mIsFinished = true;
        if (mRecorder != null) {
            pauseRecording();
        } else {
            setStopped();
        }
    }

    private void doProgress(long progress) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mListener != null) {
                    mListener.onProgress(progress);
                }
            });
        }
        // Only a partial-song recording ends itself, once reported progress passes mEndAt.
        if (!mFullSongEnabled) {
            if (progress > mEndAt) {
                finishRecording();
            }
        }
    }

    private boolean isValidTrack() {
        return mTrackId > 0;
    }

    public boolean hasStarted() {
        return filenamesList.size() > 0;
    }

    private void setPaused() {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mListener != null) {
                    if (mTogglingCameras) {
                        mListener.onSwitchingCameras();
                    } else {
                        mListener.onRecordPaused();
                    }
                }
            });
        }
    }

    private void setStopped() {
        // Sends every piece's filename, plus the base filename with .mp4 as the movie name.
        if (mActivity != null && !isStopped) {
            isStopped = true;

            mActivity.runOnUiThread(() -> {
                if (mListener != null) {
                    mListener.onRecordStopped(filenamesList.toArray(new String[filenamesList.size()]), mBaseFilename + ".mp4");
                }
            });
        }
    }

    @Override
    public void onCameraError(int code, String message) {
        error(code, message);
    }

    @Override
    public void onFlashAvailableChanged(boolean flashAvail) {
        if (mListener != null) {
            // The current camera facing is added so the UI can tell front and back cameras apart.
            mListener.onFlashAvailableChanged(flashAvail, mCamera.isFrontFacing());
        }
    }

    @Override
    public void onFlashStateChanged(boolean state) {
        if (mListener != null) {
            mListener.onFlashStateChanged(state);
        }
    }

    @Override
    public void onDoubleTap() {
        handleToggleingMidRecording();
    }

    public float getZoomValue() {
        return mCamera.getZoomValue();
    }

    public void setPreviewSurface(ViewGroup containerView, boolean isFrontFacing) {
        mCamera.setPreviewSurface(containerView, isFrontFacing);
    }

    /**
     * Any running piece is paused first; the camera and progress handler are then set to null, so
     * methods that use them must not be called afterwards.
     */
    public void release() {
        pauseRecording();
        if (mProgressHandler != null) {
            mProgressHandler.cancel();
        }
        mProgressHandler = null;
        mCamera.stopPreview();
        mCamera = null;
        mListener = null;
        mRecorder = null;
        mActivity = null;
    }

    public boolean hasFlash() {
        return mCamera.hasFlash();
    }

    public boolean isFrontFacing() {
        return mCamera.isFrontFacing();
    }

    public void switchFlash() {
        mCamera.switchFlash();
    }

    public boolean filesDownloaded() {
        return mFilesDownloaded;
    }

    public void setEndAt(int endAt) {
        this.mEndAt = endAt;
    }

    /**
     * Set only by setARFragment; it makes record use the AR scene view.
     */
    private boolean AR_ENABLED = false;
    private WritingArFragment arFragment;
    private ModelRenderable activeRenderable;

    /**
     * Each tap on a detected plane places the last loaded model on a new anchor at the hit point.
     */
    public void setARFragment(WritingArFragment arFragment) {
        this.arFragment = arFragment;
        this.AR_ENABLED = true;

        this.arFragment.setOnTapArPlaneListener(
                (HitResult hitResult, Plane plane, MotionEvent motionEvent) -> {
                    // Taps do nothing until a model has loaded, and again after a load failure.
                    if (activeRenderable == null) {
                        return;
                    }

                    // At MAX_OBJECTS placed names the user is told, and no node is added.
                    if (addedObjectNames.size() >= MAX_OBJECTS) {
                        UiUtil.showInfo("Too many objects already added");
                        return;
                    }

                    // Create the Anchor.
                    Anchor anchor = hitResult.createAnchor();
                    AnchorNode anchorNode = new AnchorNode(anchor);
                    // The scale chosen in loadModel is applied equally on all three axes.
                    anchorNode.setWorldScale(new Vector3(activeRenderableScale, activeRenderableScale, activeRenderableScale));
                    anchorNode.setParent(this.arFragment.getArSceneView().getScene());

                    // Create the transformable node and add it to the anchor.
                    TransformableNode transformableNode = new TransformableNode(this.arFragment.getTransformationSystem());
                    transformableNode.setParent(anchorNode);
                    transformableNode.setRenderable(activeRenderable);
                    // Don't render the selection sphere
                    transformableNode.getTransformationSystem().setSelectionVisualizer(new SelectionVisualizer() {
                        @Override
                        public void applySelectionVisual(BaseTransformableNode baseTransformableNode) {
                            //do nothing.
                        }

                        @Override
                        public void removeSelectionVisual(BaseTransformableNode baseTransformableNode) {
                            // do nothing
                        }
                    });

                    // The listener sees this name list, and the MAX_OBJECTS limit counts its
                    // entries.
                    addedObjectNames.add(activeRenderableName);

                    mListener.onObjectsUpdated(addedObjectNames);

                });
    }

    @Override
    public void setRenderable(ModelRenderable renderable) {
        activeRenderable = renderable;

    }

    private List<String> addedObjectNames = new ArrayList<>();

    public void clearScene() {
        // A copy of the scene's children is iterated because removing nodes changes the original
        // list.
        for (Node node : new ArrayList<>(arFragment.getArSceneView().getScene().getChildren())) {
            if (node instanceof AnchorNode) {
                // Detaching the anchor stops ARCore tracking it before its node leaves the scene.
                if (((AnchorNode) node).getAnchor() != null) {
                    ((AnchorNode) node).getAnchor().detach();
                }
            }
            // Camera and sun nodes stay in the scene; every other child is removed.
            if (!(node instanceof Camera) && !(node instanceof Sun)) {
                node.setParent(null);
            }
        }
        // Emptying the names resets the MAX_OBJECTS count and tells the listener nothing is
        // placed.
        addedObjectNames.clear();
        mListener.onObjectsUpdated(addedObjectNames);
    }

    @Override
    public void onLoadException(Throwable throwable) {
        System.out.println("Unable to load renderable" + throwable);
        activeRenderable = null;
        UiUtil.showInfo("Unable to load model");
    }


    private ModelLoader modelLoader;
    private float activeRenderableScale;
    private String activeRenderableName;

    /**
     * Scale and name are stored for use when ModelLoader later delivers a renderable through
     * setRenderable.
     */
    public void loadModel(int modelID, float scale, String name) {
        activeRenderableScale = scale;
        activeRenderableName = name;
        modelLoader = new ModelLoader(this);
        modelLoader.loadModel(MyApplication.getActivity(), modelID);
    }
}
