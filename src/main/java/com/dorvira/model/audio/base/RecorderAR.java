/*
 * AR variant of the recorder that captures an ArSceneView through a VideoRecorder instead of
 * MediaRecorder and a camera preview. It passes a null preview to the base and keeps its own
 * prepared flags. It creates the output folder only when starting. As in the base, a player stop
 * triggers doStopRecorderIfNeeded, which here stops the scene recording before the stop is
 * forwarded.
 */
package com.dorvira.model.audio.base;

import android.media.CamcorderProfile;

import com.google.ar.sceneform.ArSceneView;
import com.dorvira.android.DorviRaLog;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;
import com.dorvira.model.media.audio.interfaces.DorviRaRecorder;
import com.dorvira.murge.ui.record.ar.VideoRecorder;

import java.io.File;

public class RecorderAR extends Recorder implements DorviRaRecorder
{
    private VideoRecorder videoRecorder;
    /**
     * These fields hide base fields of the same names. The overrides here use these copies, while
     * inherited code such as recordingFilename reads the base copies. mPlayerPrepared is not
     * hidden, so the base PlayListener's flag is the one checked below.
     */
    private boolean			mRecorderPrepared = false;
    private boolean			mAlreadyPrepared = false;
    protected DorviRaAudioEngine.AudioFormat mRecordFormat = DorviRaAudioEngine.AudioFormat.MP4;
    private ArSceneView mArSceneView;

    public RecorderAR(final RecorderNewListener listener, final String playFilename, final String recordFilename, ArSceneView mArSceneView, Long startTime)
    {
        // A null preview does no harm here because doPrepare is overridden and never reads it; the
        // base constructor still creates and prepares the companion player.
        super(listener,playFilename,recordFilename,null, startTime);
        this.mArSceneView =  mArSceneView;
    }

    @Override
    public synchronized boolean doPrepare()
    {
        if (mArSceneView == null)  return false;

        // A new VideoRecorder is built for each prepare and set to 720p with the current screen
        // orientation.
        videoRecorder = new VideoRecorder();

        int orientation = MyApplication.getActivity().getResources().getConfiguration().orientation;
        videoRecorder.setVideoQuality(CamcorderProfile.QUALITY_720P, orientation);
        videoRecorder.setSceneView(mArSceneView);
        // Scene recording has no separate prepare step, so the recorder side is marked ready at
        // once; prepared() still waits for the player.
        mRecorderPrepared = true;
        callOnPreparedIfNeeded();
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
        try {
            DorviRaLog.i(128,"Recorder starting");
            // The output folder is created at start time here rather than in prepare. A failure
            // reports code 19 and leaves the player unstarted.
            String outputFileName = createOutputFile();
            videoRecorder.startRecordingVideo(outputFileName);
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
        super.doRelease();
    }

    @Override
    public void doOnError(int errorCode, String error)
    {
        super.doOnError(errorCode, error);
    }

    ///////////////////////////////////////////
    //
    //          Private methods
    //
    ///////////////////////////////////////////

    @Override
    void doStopRecorderIfNeeded()
    {
        // Reached from the base PlayListener's stopped callback; stops the scene recording in
        // place of a MediaRecorder.
        DorviRaLog.v(1,"Stopping the recorder");

        pauseRecordingAR();
    }

    @Override
    protected synchronized void callOnPreparedIfNeeded()
    {
        // Same once-only check as the base, but it reads this class's own recorder and once-only
        // flags together with the inherited player flag.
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
    //          Private methods
    //
    ///////////////////////////////////////////
    private String createOutputFile()
    {
        // Private copy of the base helper, which is not visible here. The same slash precondition
        // applies.
        String directory = mRecordFilename.substring(0,mRecordFilename.lastIndexOf("/"));
        File dir = new File(directory);
        if (!dir.exists()) dir.mkdirs();  				// ensure the directory exists
        return recordingFilename();
    }

    private void pauseRecordingAR() {
        videoRecorder.stopRecordingVideo();

        System.out.println("Video saved: " + mRecordFilename);
    }

    @Override
    public String toString() {return "Video Recorder AR";}
}
