package com.dorvira.murge.ui.record.ar;

import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import com.google.ar.sceneform.ArSceneView;
import com.dorvira.android.DorviRaLog;

import java.io.IOException;

/**
 * Records what the AR scene view shows, together with the microphone, into an MP4 file. The scene
 * view mirrors its frames onto the MediaRecorder's input surface while recording.
 */
public class VideoRecorder {
    /**
     * Used when the device has no profile for the asked quality: 720p at 30 frames a second.
     */
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;
    private static final int DEFAULT_FRAME_RATE = 30;
    private static final int DEFAULT_BIT_RATE = 10000000;

    private ArSceneView sceneView;
    private MediaRecorder mediaRecorder;
    private Surface encoderSurface;
    private boolean recordingVideo = false;

    private int videoWidth = DEFAULT_WIDTH;
    private int videoHeight = DEFAULT_HEIGHT;
    private int frameRate = DEFAULT_FRAME_RATE;
    private int bitRate = DEFAULT_BIT_RATE;

    /**
     * Takes the size, frame rate and bit rate of the given CamcorderProfile quality. Profiles are
     * landscape, so in portrait the width and height are swapped.
     */
    public void setVideoQuality(int quality, int orientation) {
        CamcorderProfile profile = null;
        try {
            if (CamcorderProfile.hasProfile(quality)) {
                profile = CamcorderProfile.get(quality);
            }
        } catch (RuntimeException e) {
            DorviRaLog.e(128, "No camcorder profile " + quality + ": " + e.getMessage());
        }
        int width = DEFAULT_WIDTH;
        int height = DEFAULT_HEIGHT;
        if (profile != null) {
            width = profile.videoFrameWidth;
            height = profile.videoFrameHeight;
            frameRate = profile.videoFrameRate;
            bitRate = profile.videoBitRate;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoWidth = Math.min(width, height);
            videoHeight = Math.max(width, height);
        } else {
            videoWidth = Math.max(width, height);
            videoHeight = Math.min(width, height);
        }
    }

    public void setSceneView(ArSceneView sceneView) {
        this.sceneView = sceneView;
    }

    /**
     * Starts recording into outputFile. Throws if no scene view is set or the recorder cannot be
     * prepared; nothing is left running then.
     */
    public void startRecordingVideo(String outputFile) throws IOException {
        if (sceneView == null) {
            throw new IllegalStateException("No scene view to record");
        }
        if (recordingVideo) {
            stopRecordingVideo();
        }

        mediaRecorder = new MediaRecorder();
        try {
            // Sources come before the output format, the encoders after it, as MediaRecorder
            // requires.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputFile);
            mediaRecorder.setVideoEncodingBitRate(bitRate);
            mediaRecorder.setVideoFrameRate(frameRate);
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            throw e;
        }

        // The input surface exists only once the recorder has started.
        encoderSurface = mediaRecorder.getSurface();
        sceneView.startMirroringToSurface(encoderSurface, 0, 0, videoWidth, videoHeight);
        recordingVideo = true;
    }

    /**
     * Stops mirroring and closes the file. Does nothing when not recording.
     */
    public void stopRecordingVideo() {
        if (!recordingVideo) {
            return;
        }
        recordingVideo = false;

        if (sceneView != null && encoderSurface != null) {
            sceneView.stopMirroringToSurface(encoderSurface);
        }
        encoderSurface = null;

        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Thrown when no frame reached the file; the file is then unusable.
            DorviRaLog.e(128, "Stopping the AR recorder failed: " + e.getMessage());
        } finally {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
