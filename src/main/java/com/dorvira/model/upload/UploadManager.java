/*
 * Starts recording uploads and keeps each pending upload in a static queue until it finishes.
 * addTask first checks that the recording and thumbnail files exist. If either is missing it
 * reports a critical error and binds nothing. Otherwise it builds a PendingUpload whose callbacks
 * forward to the caller's listener, queues it, and binds the upload service, which begins
 * uploading once connected.
 */
package com.dorvira.model.upload;

import android.content.Context;
import android.content.Intent;

import com.dorvira.android.DorviRaEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadManager {
	/**
	 * Shared across threads, so every add and remove synchronizes on the list itself.
	 */
	private static final List<PendingUpload> mUploadQueue = new ArrayList<>();

	public static void addTask(final long trackId, String recordingFilename, String thumbFilename,
	                           long parentId, long murgeId, long recipientIds[], String type,
	                           String userToken, final UploadManagerListener listener, int duration, int maxDuration, String caption,
	                           String locationName, String locationGoogleId, double latitude, double longitude, boolean closed, String topic) {
		if (new File(recordingFilename).exists() && new File(thumbFilename).exists()) {
			final PendingUpload upload = new PendingUpload(trackId, recordingFilename, thumbFilename,
					parentId, murgeId, recipientIds, type, userToken, duration, maxDuration, caption, locationName, locationGoogleId, latitude,
					longitude, closed, topic) {
				@Override
				void onUploadFinished() {
					// The listener hears of success before the upload leaves the queue.
					listener.onUploadFinished();
					synchronized (mUploadQueue) {
						mUploadQueue.remove(this);
					}
				}

				@Override
				void onUploadError(String message) {
					// Appends the track id, so a message "Upload failed" for track 42 becomes
					// "Upload failed:42". An error leaves the upload queued.
					listener.onUploadError(message + ":" + trackId);
				}

				@Override
				void onUploadProgress(double percentage) {
					listener.onUploadProgress(percentage);
				}
			};
			synchronized (mUploadQueue) {
				mUploadQueue.add(upload);
			}
			// BIND_AUTO_CREATE creates the service if it isn't running. The upload itself starts
			// in PendingUpload.onServiceConnected.
			DorviRaEngine.engine().context().bindService(new Intent(DorviRaEngine.engine().context(), UploadRecordingService.class),
					upload, Context.BIND_AUTO_CREATE);
		} else {
			// Both files missing gives "Missing video and thumbnail files". Only the video missing
			// gives "Video file does not exist". Otherwise the thumbnail is the missing one.
			listener.onCriticalError(!new File(recordingFilename).exists() ?
					!new File(thumbFilename).exists() ?
							"Missing video and thumbnail files" :
							"Video file does not exist" :
					"Thumbnail file does not exist");
		}
	}

	public interface UploadManagerListener {
		void onUploadProgress(double percent);

		void onUploadFinished();

		void onUploadError(String message);

		void onCriticalError(String message);
	}
}
