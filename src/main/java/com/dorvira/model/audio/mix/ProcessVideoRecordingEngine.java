/*
 * Joins several recorded video files into one output file by starting ConcatVideoService and then
 * binding to it, so that progress, finish and cancel callbacks reach a listener. doProcessVideo
 * asks the service to start the job and then binds. The inner handler gets the binder once
 * connected, registers itself as the service's listener, and relays results to the listener while
 * sending analytics events. release cancels a running job, unbinds and drops the listener, so
 * later callbacks no longer reach a listener.
 */
package com.dorvira.model.audio.mix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.io.Analytics;
import com.dorvira.model.io.ConcatVideoService;

public class ProcessVideoRecordingEngine extends MixRecordingEngine{

	private ConcatVideoServiceHandler mProcessVideoServiceHandler;
	private ProcessVideoRecordingListener mListener;
	private String[] mRecordingFilenames;

	/**
	 * Serves as both the ServiceConnection and the service's listener. mBinder is non-null only
	 * between connect and disconnect, and destroy() uses that to decide whether to cancel.
	 */
	private class ConcatVideoServiceHandler implements ConcatVideoService.ConcatVideoListener, ServiceConnection {

		private ConcatVideoService.ConcatVideoBinder mBinder;

		@Override
		public void onStarted() {
		}

		@Override
		public void onProgress(int percent) {
			if (mListener != null) {
				mListener.onProgress(percent);
			}
		}

		@Override
		public void onFinished(String outputFilename, String thumbFilename, boolean success,
				long processTime, long duration, String message) {
			if (success) {
				// Only a successful run stores the thumbnail path on the engine. The listener is
				// told in both cases and gets whatever thumbFilename the service passed.
				mThumbFilename = thumbFilename;
                Analytics.INSTANCE.sendScreenActionEvent("Process Video"
                        , "Processing Time", processTime
                        , "Video Duration", duration
                        , "Message", message
				);
			}
			else {
				Analytics.INSTANCE.sendScreenActionEvent("Error"
						,"Type", "Process"
						,"Message", message
						,"Processing Time", processTime
						,"Video Duration", duration
				);
			}
			if (mListener != null) {
				mListener.onProcessFinished(success, thumbFilename);
			}
		}

		@Override
		public void onCancel(long processTime, long duration, int percentComplete) {
            Analytics.INSTANCE.sendScreenActionEvent("Process Cancelled"
                    , "Processing Time", processTime
                    , "Video Duration", duration
                    , "Progress", percentComplete
			);
			if (mListener != null) {
				// A cancel reaches the listener as an unsuccessful finish with no thumbnail, so
				// listeners handle both outcomes through onProcessFinished alone.
				mListener.onProcessFinished(false, null);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The handler registers itself only once the binder arrives, which happens
			// asynchronously after bindService returns.
			mBinder  = (ConcatVideoService.ConcatVideoBinder) service;
			mBinder.setListener(this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}

		/**
		 * If we're still processing, then cancel.
		 */
		public void destroy() {
			if (mBinder != null) {
				mBinder.cancelConcat();
			}
		}
	}


	public ProcessVideoRecordingEngine(Activity activity, ProcessVideoRecordingListener listener, long trackId, String[] recordingFilenames, String outputFilename) {
		// recordingFilenames are the inputs to join. outputFilename becomes mRecordingFilename in
		// the superclass, which rejects null.
		super(activity, trackId, outputFilename);
		mListener = listener;

		mRecordingFilenames = recordingFilenames;
	}

	public void doProcessVideo() {
		// All that this method does is kick off the concat service, and set up to be notified
		// when it is completed. That will occur sometime after this method returns.
		Context ctx = DorviRaEngine.engine().context();
		// The job is requested before binding. The handler attaches afterwards through the binder,
		// so the connection does not delay the start.
		ConcatVideoService.startConcat(ctx, mRecordingFilenames, mRecordingFilename);
		mProcessVideoServiceHandler = new ConcatVideoServiceHandler();
		ctx.bindService(new Intent(ctx, ConcatVideoService.class), mProcessVideoServiceHandler, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Cancels any running job, unbinds from the service and clears the listener. Later service
	 * callbacks check for null, so they are dropped.
	 */
	@Override
	public void release()
	{
		super.release();

		// The cancel runs before unbinding, while the binder reference is still held.
		// unbindService is only called if doProcessVideo created a handler, because only that
		// method binds.
		if (mProcessVideoServiceHandler != null) {
			mProcessVideoServiceHandler.destroy();
			DorviRaEngine.engine().context().unbindService(mProcessVideoServiceHandler);
		}
		mProcessVideoServiceHandler = null;

		mListener = null;
	}

	/**
	 * Clears the listener only if it is the one currently set, so a caller holding an old listener
	 * cannot detach a newer one.
	 */
	public void removeListener(ProcessVideoRecordingListener listener) {
		if (mListener == listener) {
			mListener = null;
		}
	}

	/**
	 * onProgress receives the service's percent. onProcessFinished reports success or failure,
	 * including cancel, with the service's thumbnail path, or null on cancel.
	 */
	public abstract static class ProcessVideoRecordingListener {
		public abstract void onProcessFinished(boolean success, String thumbFilename);
		public abstract void onProgress(int percent);
	}
}
