/*
 * Holds everything needed to upload one recording and acts as the connection to the upload
 * service. Once bound, it gives itself to the service's binder, and the service uploads the
 * recording and thumbnail files. When the file upload ends, the service calls
 * onFileUploadFinished, which posts the recording's details through UserManager. If that post
 * completes, local files sharing the recording's base name are deleted and onUploadFinished runs.
 * Subclasses supply the finished, error and progress callbacks, which report to the caller.
 */
package com.dorvira.model.upload;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.murge.R;

import io.reactivex.observers.DisposableObserver;

import java.io.File;

public abstract class PendingUpload implements ServiceConnection {
	private long mTrackId;
	private long mParentId;
	private long mMurgeId;
	private long mRecipientIds[];
	private String mRecordingFilename, mType, mCaption, mThumbFilename, mUserToken, mTopic;
	private int mDuration, mMaxDuration;
	/**
	 * Set when the service connects and cleared when it disconnects.
	 */
	private UploadRecordingService.UploadBinder mBinder;
	private String locationName, locationGoogleId;
	private double latitude, longitude;
	private boolean closed;

	public PendingUpload(long trackId, String recordingFilename, String thumbFilename,
						 long parentId, long murgeId, long[] recipientIds, String type, String userToken,
						 int duration, int maxDuration, String caption, String locationName, String locationGoogleId, double latitude, double longitude,
						 boolean closed, String topic) {
		this.mTrackId = trackId;
		this.mRecordingFilename = recordingFilename;
		this.mThumbFilename = thumbFilename;
		this.mParentId = parentId;
		this.mMurgeId = murgeId;
		this.mRecipientIds = recipientIds;
		this.mType = type;
		this.mUserToken = userToken;
		this.mDuration = duration;
		this.mMaxDuration = maxDuration;
		this.mCaption = caption;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationGoogleId = locationGoogleId;
		this.locationName = locationName;
		this.closed = closed;
		this.mTopic = topic;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds because UploadRecordingService.onBind returns its UploadBinder.
		mBinder = (UploadRecordingService.UploadBinder) service;
		// The upload starts as soon as the connection exists; the binder keeps this object as the
		// service's current listener.
		mBinder.uploadRecording(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mBinder = null;
	}

	abstract void onUploadFinished();

	abstract void onUploadError(String message);

	abstract void onUploadProgress(double percentage);

	public long trackId() {
		return mTrackId;
	}

	public String recordingFilename() {
		return mRecordingFilename;
	}

	public String thumbnailFilename() {
		return mThumbFilename;
	}

	public long parentId() {
		return mParentId;
	}

	public String caption() {
		return mCaption;
	}

	public String topic() {
		return mTopic;
	}

	public long murgeId() {
		return mMurgeId;
	}

	public long[] recipientIds() {
		return mRecipientIds;
	}

	public String type() {
		return mType;
	}

	public String userToken() {
		return mUserToken;
	}

	public int duration() {
		return mDuration;
	}

	public int maxDuration() {
		return mMaxDuration;
	}

	public double latitude() {
		return latitude;
	}

	public double longitude() {
		return longitude;
	}

	public String locationName() {
		return locationName;
	}

	public boolean closed() {
		return closed;
	}

	public String locationGoogleId() {
		return locationGoogleId;
	}

	/**
	 * Called by the service once the file upload reports success. Only the file's name, not its
	 * full path, is sent with the details.
	 */
	void onFileUploadFinished() {
		UserManager.uploadRecordingDetails(trackId(), new File(recordingFilename()).getName(),
				caption(), false, false, parentId(), murgeId(), recipientIds(), type(), userToken(),
				duration(), maxDuration(), locationName(), locationGoogleId(), latitude(), longitude(),
				closed(), topic()
		)
				.subscribe(new DisposableObserver<RecordingVO>() {
					@Override
					public void onNext(RecordingVO recordingVO) {
						System.out.println(">>>>OnNext");
					}

					@Override
					public void onError(Throwable e) {
						// onUploadFinished is not called on this path, so the subclass in
						// UploadManager keeps the upload in its queue.
						onUploadError(MyApplication.getContext().getString(R.string.error_upload_details));
					}

					@Override
					public void onComplete() {
						// Remove the local recording and any files sharing its base name
						try {
							String filename = recordingFilename();
							// For "/data/rec/take1.mp4" this deletes every file in "/data/rec"
							// whose name starts with "take1". A path with no "/" or no "." after
							// it makes substring throw, and the catch below absorbs it.
							deleteFilesWithPrefix(filename.substring(0, filename.lastIndexOf("/")),
									filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf(".")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached even when deletion failed, so the caller always hears of the
						// successful upload.
						onUploadFinished();
					}
				});
	}

	private static void deleteFilesWithPrefix(String dirPath, final String prefix) {
		File dir = new File(dirPath);

		// The prefix is matched as a regular expression. listFiles gives null for a missing or
		// unreadable directory, so the loop then throws, and the caller's try catches it.
		File[] files = dir.listFiles((dir1, name) -> name.matches(prefix + ".*"));

		for (File file : files) {
			// A file that can't be deleted is only logged, and the remaining files are still
			// tried.
			if (!file.delete()) {
				System.err.println("Can't remove " + file.getAbsolutePath());
			}
		}
	}
}
