/*
 * Camera video recorder that plays an audio track alongside the recording. The constructor creates
 * and prepares the companion player, and doPrepare configures a MediaRecorder on the preview's
 * camera. Prepared is reported only once both the recorder and the player are ready. Starting
 * starts the recorder and then the player. Stopping stops the player, whose stopped callback stops
 * the recorder and then forwards the stop to this object's states. Failures from both sides go
 * through error() with a numeric code.
 */
package com.dorvira.model.audio.base;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.DorviRaLog;
import com.dorvira.model.io.Analytics;
import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;
import com.dorvira.model.media.audio.interfaces.DorviRaMediaObject;
import com.dorvira.model.media.audio.interfaces.DorviRaPlayer;
import com.dorvira.model.media.audio.interfaces.DorviRaRecorder;
import com.dorvira.model.record.CameraPreview;
import com.dorvira.model.record.DorviRaCamera;

import java.io.File;
import java.io.InvalidObjectException;

public class Recorder extends MediaObject implements DorviRaRecorder
{
	/**
	 * Video encoding bit rate in bits per second, here one megabit per second.
	 */
	private static final int VIDEO_BIT_RATE = 1000000;
	private MediaRecorder	mRecorder;
	/**
	 * The recorder and player flags track the two halves of preparation, and mAlreadyPrepared
	 * keeps prepared() from firing more than once.
	 */
	private boolean			mRecorderPrepared = false;
	protected boolean		mPlayerPrepared = false;
	private boolean			mAlreadyPrepared = false;
	private RecorderListener mRecorderListener = new RecorderListener();
	/**
	 * Offset given to the player's setPosition once both sides are prepared.
	 */
	protected long 			mStartTime = 0;

	protected DorviRaAudioEngine.AudioFormat mRecordFormat = DorviRaAudioEngine.AudioFormat.MP4;
	protected final String    		mRecordFilename;    // path of the recording, without suffix
	protected DorviRaPlayer		mPlayer;            // played alongside the recording
	private CameraPreview    	mCameraPreview;

	public interface RecorderNewListener extends DorviRaMediaObject.Listener {};

	/**
	 * startTime must not be null, since it is unboxed into a long. If the player cannot be
	 * created, code 16 is reported and the constructor returns early with mCameraPreview unset, so
	 * a later doPrepare returns false.
	 */
	public Recorder(final RecorderNewListener listener, final String playFilename, final String recordFilename, CameraPreview cameraPreview, Long startTime)
	{
		super(listener);
		mRecordFilename = recordFilename;
		mStartTime = startTime;
		try {
			mPlayer = DorviRaEngine.engine().audioEngine().createPlayer( new PlayListener(), getFormat(playFilename), playFilename );
		} catch (InvalidObjectException e) {
			e.printStackTrace();
			error(16,"Could not create player");
			return;
		}
		// The player's onPrepared callback, via PlayListener, sets mPlayerPrepared and may raise
		// this object's prepared().
		mPlayer.prepare();
		mCameraPreview = cameraPreview;
	}

    @Override
    public synchronized boolean doPrepare()
    {
		// Without a camera preview there is no camera to record from, so preparation fails.
		if (mCameraPreview == null)
			return false;

		try
		{
			CamcorderProfile profile = DorviRaCamera.getCameraProfile(mCameraPreview.cameraId());
			if (profile == null) return false;
			// UNKNOWN is replaced by the engine's preferred video format; with the MP4 default
			// this applies only if the protected field was changed.
			if (mRecordFormat == DorviRaAudioEngine.AudioFormat.UNKNOWN) mRecordFormat = DorviRaEngine.engine().desiredVideoRecordingFormat();

			mRecorder = new MediaRecorder();

			mRecorder.setOnErrorListener(mRecorderListener);
			mRecorder.setOnInfoListener(mRecorderListener);

			// The camera is unlocked and handed to the recorder before the video source is set, so
			// MediaRecorder can take the camera over.
			mCameraPreview.unlockCamera();
			mCameraPreview.setRecorder(mRecorder);
			DorviRaLog.i(128,"Audio codec: "+profile.audioCodec);

			// MediaRecorder needs its sources before setProfile, and its output file and
			// orientation before prepare(); reordering these calls makes it throw
			// IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
			mRecorder.setProfile(profile);
			// Set the output file

	  		String outputFileName = createOutputFile();

			mRecorder.setOutputFile(outputFileName);
			if (mCameraPreview.isFrontFacingCamera())
				mRecorder.setOrientationHint(270);
			else
				mRecorder.setOrientationHint(90);

			// Prepare configured MediaRecorder
			mRecorder.prepare();
			// The recorder side is ready; prepared() is raised only if the player has also
			// reported ready.
			mRecorderPrepared = true;
			callOnPreparedIfNeeded();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure releases the camera and reports code 17. Returning false also makes the
			// preparing state's enter() fail.
			mCameraPreview.releaseCamera();
			error(17,e.getMessage());
			return false;
		}


        return true;
    }

    //////////////////////////////////////////////////
    //
    //          FSM state transition methods
    //
    //////////////////////////////////////////////////

    @Override
    protected void doStart()
    {
    	// If the recorder fails to start, code 19 is reported and the player is never started.
    	// Otherwise the player starts second, so recording is already running when playback
    	// begins.
    	try {
			DorviRaLog.i(128,"Recorder starting");
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			error(19,e.getMessage());
			return;
		}

		DorviRaLog.i(128,"Player starting");
		mPlayer.start();
    }

    @Override
    protected void doStop()
	{
		// Stopping the Player will cause onStopped, which will stop the Recorder
		mPlayer.stop();
	}

    @Override
    protected synchronized void doRelease()
	{
		if (mCameraPreview != null) {
			// No error checking as these can be called after already released
			mCameraPreview.setRecorder(null);
		}
		// The player is released and dropped first, so a repeated release skips it.
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = null;

		DorviRaLog.v(1,"About to release the recorder");
		// A RuntimeException from release is ignored, and the finally block leaves mRecorder null
		// whatever happens, so calling release again is harmless.
		try {

			if (mRecorder != null)
				mRecorder.release();
		}
		catch (RuntimeException e) {}
		finally { mRecorder = null; }
		DorviRaLog.v(1,"Released the recorder");
	}
    
    ///////////////////////////////////////////
    //
    //          Private methods
    //
    ///////////////////////////////////////////

	void doStopRecorderIfNeeded()
	{
		// Reached from the player's stopped callback before this object's stopped(). A failure
		// reports code 20 and then clears mRecorder. If mRecorder is already null, the
		// NullPointerException lands in the same handler.
		DorviRaLog.v(1,"Stopping the recorder");

		try
		{
			mRecorder.stop();
			DorviRaLog.v(1,"Stopped the recorder");
		}
		catch (Exception  e)
		{
			e.printStackTrace();
			error(20,e.getMessage());
			mRecorder = null;
        }
	}

    /**
     * Called from both preparation paths, doPrepare and the player's onPrepared, and whichever
     * finishes second raises prepared(). For example, if the recorder is ready first, nothing
     * happens; when the player is then ready, both flags are true, so the player seeks to
     * mStartTime and prepared() fires once. The method is synchronized so the two calls cannot
     * both pass the check.
     */
    protected synchronized void callOnPreparedIfNeeded()
	{
		if (!mAlreadyPrepared)
		{
			if (mRecorderPrepared && mPlayerPrepared)
			{
				mAlreadyPrepared = true;
				mPlayer.setPosition(mStartTime);
				prepared();
			}
		}
	}

	///////////////////////////////////////////
	//
	//          DorviRaMediaObject overrides
	//
	///////////////////////////////////////////

	public long doDuration()
	{
		// Duration and position come from the companion player, not from the recording.
		return mPlayer.duration();
	}

	@Override
	protected long doPosition() {
    	return mPlayer.position();
	}

	public void doOnError(int errorCode,String error)
	{
        // After the base handling, resources are released. Code 19, from a failed start, relocks
        // the camera. Code 20, from a failed stop, is only logged, and other codes are logged as
        // errors. Every error is also sent to analytics.
        super.doOnError(errorCode,error);
        doRelease();
        if(errorCode == 19)
        {
			if (mCameraPreview != null)
				mCameraPreview.lockCamera();
        }
        else if (errorCode == 20)
        {
			DorviRaLog.v(1,"Need to handle ERROR_RECORDER_CANNOT_STOP");
        }
        else
			DorviRaLog.e(1, "Recorder error "+errorCode+": " + error);
		Analytics.INSTANCE.bundleScreenActionEvent("Error",
				"Type","Recorder",
				"Id",errorCode,
				"Message",error);

	}

    /**
     * MediaRecorder errors are forwarded with its what code. Info events for unknown, maximum
     * duration and maximum file size are also routed to error().
     */
    private class RecorderListener implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener
	{
		@Override
		public void onError(final MediaRecorder mr, int what, int extra)
		{
            DorviRaLog.i(1,"Media recorder error " + what + " " + extra);
            Recorder.this.error(what,"Media recorder error "+what+" "+extra);
        }
		
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra)
		{
            DorviRaLog.i(1,"Media recorder info " + what + " " + extra);

			if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN
			||	what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
			||	what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)
			Recorder.this.error(what,"Media recorder info "+what+" "+extra);
		}
	}

	/**
	 * Bridges the companion player's callbacks into this recorder. Start and error pass straight
	 * through, and prepared marks the player side ready.
	 */
	private class PlayListener implements DorviRaMediaObject.Listener
	{
		@Override
		public void onStopped(boolean permanently) {
			// The recorder is stopped before the stop is forwarded, so the state moves on to
			// finished only after MediaRecorder has finished the file.
			doStopRecorderIfNeeded();
			Recorder.this.stopped(permanently);
		}

		@Override
		public void onStarted() {
			Recorder.this.started();
		}

		@Override
		public void onError(int errorCode, String error) {
			Recorder.this.error(errorCode,error);
		}

		@Override
		public void onPrepared() {
			mPlayerPrepared = true;
			callOnPreparedIfNeeded();
		}

	}

	///////////////////////////////////////////
	//
	//          Private methods
	//
	///////////////////////////////////////////
	private String createOutputFile()
	{
		// mRecordFilename must contain a '/': "/a/b/take1" gives the folder "/a/b", while with no
		// slash, substring(0,-1) throws.
		String directory = mRecordFilename.substring(0,mRecordFilename.lastIndexOf("/"));
		File dir = new File(directory);
		if (!dir.exists()) dir.mkdirs();  				// ensure the directory exists
		return recordingFilename();
	}

    @Override
    public String recordingFilename() { return mRecordFilename+"."+mRecordFormat.suffix(); }

   	private static DorviRaAudioEngine.AudioFormat getFormat(final String file)
	{
		// A null name gives UNKNOWN; otherwise the text after the last dot is looked up.
		return file == null ? DorviRaAudioEngine.AudioFormat.UNKNOWN :
                DorviRaAudioEngine.AudioFormat.find(file.substring(file.lastIndexOf(".") + 1));
	}

	///////////////////////////////////////////
	//
	//          State methods
	//
	///////////////////////////////////////////

	@Override
	final MediaStateBase    stateRunning() { return new RecordStateRunning(this); }
	@Override
	final MediaStateBase    stateStopping(){ return new RecordStateStopping(this); }


	// Default values
	@Override
	public boolean isRecording() { return false; }

	///////////////////////////////////////////
	//
	//          Overriding Object methods
	//
	///////////////////////////////////////////

	@Override
	public String toString() {return "Video Recorder";}
}
