/*
 * A bound service that uploads one recording at a time through UserManager. mListener holds the
 * upload and mUploading marks one in flight, both changed under the inherited
 * mConnectionSyncObject lock. The connectivity callbacks handle retries. On connect, a timer
 * checks after a short delay and resumes an interrupted upload if the link has stayed up. On
 * disconnect, the pending check is cancelled. When the upload stream completes, the service clears
 * its listener and stops itself.
 */
package com.dorvira.model.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.DorviRaLog;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.io.DorviRaService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Timer;
import java.util.TimerTask;

public class UploadRecordingService extends DorviRaService {
	/**
	 * Delay in milliseconds before a new connection counts as stable.
	 */
	private static final long CONNECTIVITY_CONNECTION_TIMEOUT = 2000;
	private UploadBinder mBinder;
	/**
	 * True while an upload is in flight; it stops a second upload from starting.
	 */
	private boolean mUploading = false;
	/**
	 * Receives progress, completion and error callbacks for the current upload.
	 */
	private PendingUpload mListener;
	private ConnectionTimer mTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mBinder = new UploadBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (mConnectionSyncObject) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		DorviRaLog.e(4, "Service Destroyed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onConnected() {
		synchronized (mConnectionSyncObject) {
			DorviRaLog.e(4, "CONNECTED");
			// Cancels any earlier check so that only the latest connect event can trigger a retry.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			// Resume the upload only if the connection is still up after the timeout
			final ConnectionTimer timer = new ConnectionTimer();
			// The task captures this local timer rather than mTimer, which a later connect may
			// have replaced.
			mTimer = timer;
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (mConnectionSyncObject) {
						// Both the task and onDisconnected take the same lock, so a cancel made
						// before the task runs is seen here.
						if (!timer.isCancelled()) {
							DorviRaLog.e(4, "REALLY CONNECTED!");
							// The second branch also needs no upload in flight and a held upload
							// to resume.
							if (UploadRecordingService.wasInterrupted() ||
									(UploadRecordingService.interrupted() && !mUploading &&
											mListener != null)) {
								mBinder.uploadRecording();
							}
						}
					}
				}
			}, CONNECTIVITY_CONNECTION_TIMEOUT);
			super.onConnected();
		}
	}

	@Override
	public void onDisconnected() {
		synchronized (mConnectionSyncObject) {
			DorviRaLog.e(4, "DISCONNECTED");
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	protected void logDebug(String log) {
		DorviRaLog.i(8, log);
	}

	public class UploadBinder extends Binder {
		/**
		 * Stores the upload, then tries to start it; the overload below returns at once if an
		 * upload is already running.
		 */
		public void uploadRecording(PendingUpload listener) {
			mListener = listener;
			uploadRecording();
		}

		private void uploadRecording() {
			synchronized (mConnectionSyncObject) {
				if (!mUploading && mListener != null) {
					mUploading = true;
					UserManager.UploadListener listener = new UserManager.UploadListener() {
						@Override
						public void onFileUploadProgress(double percent) {
							mListener.onUploadProgress(percent);
						}

						@Override
						public void onFileUploadFinished() {
							mListener.onFileUploadFinished();
						}

						@Override
						public void onFileUploadError(String message) {
							mListener.onUploadError(message);
						}
					};
					// Results are observed on the main thread and wrapped with the local recording
					// path.
					UserManager.uploadRecording(mListener.recordingFilename(), mListener.thumbnailFilename(), listener)
							.observeOn(AndroidSchedulers.mainThread())
							.map(uploadedRecording -> new UploadedRecording(uploadedRecording, mListener.recordingFilename()))
							.doOnError(error -> {
								synchronized (mConnectionSyncObject) {
									// The listener is kept on error, so a later reconnect can
									// retry the same upload.
									mUploading = false;
								}
							})
							.doOnComplete(() -> {
								synchronized (mConnectionSyncObject) {
									mUploading = false;
								}
								// Clearing the listener and stopping the service happen only on
								// completion.
								mListener = null;
								stopSelf();
							})
							.subscribe(DorviRaEngine.errorCatcher());
				}
			}
		}
	}

	/**
	 * Pairs an upload result with the local path of the file that was uploaded.
	 */
	public class UploadedRecording extends RecordingVO {
		private String mRecordingFilename;

		public UploadedRecording(RecordingVO recording, String recordingFilename) {
			this.mRecordingFilename = recordingFilename;
		}

		public String recordingFilename() {
			return mRecordingFilename;
		}
	}

	/**
	 * java.util.Timer has no way to ask whether it was cancelled, so this subclass keeps its own
	 * flag. A cancelled Timer can't schedule again, so each connect creates a new one.
	 */
	private class ConnectionTimer extends Timer {
		private boolean mIsCancelled;

		@Override
		public synchronized void cancel() {
			mIsCancelled = true;
			super.cancel();
		}

		@Override
		public synchronized void schedule(TimerTask task, long delay) {
			mIsCancelled = false;
			super.schedule(task, delay);
		}

		public boolean isCancelled() {
			return mIsCancelled;
		}
	}
}
