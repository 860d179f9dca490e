/*
 * Runs FilterEngine on an AsyncTask background thread to turn an input video into a filtered
 * output video and a thumbnail, with the given filter id and watermark. Inputs come from the
 * constructor rather than execute parameters. Progress and the final result reach the listener on
 * the UI thread.
 */
package com.dorvira.murge;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torvivo.export.FilterEngine;

public class FilterVideoTask extends AsyncTask<String, Long, Boolean> {
	private String mExportInputFilename;
	private String mExportOutputFilename;
	private String mExportThumbFilename;
	private ExportVideoTaskListener mListener;
	private String errorMessage;
	/**
	 * volatile so that an engine callback made on another thread is seen when doInBackground reads
	 * the flag.
	 */
	private volatile boolean mEngineFailed;
	private int mFilterId;
    private Bitmap mWatermark;

	public FilterVideoTask(String inputFile, String outputFile, String outputThumbFile,
                           int filterId, Bitmap watermark, ExportVideoTaskListener listener) {
		this.mExportInputFilename = inputFile;
		this.mExportOutputFilename = outputFile;
		this.mExportThumbFilename = outputThumbFile;
		this.mListener = listener;
		this.mFilterId = filterId;
		this.mWatermark = watermark;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		// The engine's long progress is narrowed to an int for the listener.
		mListener.onProgress(values[0].intValue());
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		// errorMessage is null unless the engine or a throwable set it.
		mListener.onFinished(aBoolean, errorMessage);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// AsyncTask calls this instead of onPostExecute after cancel, so onFinished is not called
		// then.
		mListener.onCanceled();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			FilterEngine.EncoderListener listener = new FilterEngine.EncoderListener() {
				@Override
				public void onProgress(long progress) {
					publishProgress(progress);
				}

				@Override
				public void onError(String error) {
					errorMessage = error;
					mEngineFailed = true;
				}
			};
			FilterEngine fE = new FilterEngine(mExportInputFilename, mExportOutputFilename, mExportThumbFilename,
					mFilterId, listener, mWatermark);
			fE.start();
		} catch (Throwable t) {
			// Any throwable, including Errors, becomes a false result, and its message may be
			// null.
			errorMessage = t.getMessage();
			t.printStackTrace();
			return false;
		}
		// true means start() returned without throwing and the engine reported no error.
		return !mEngineFailed;
	}

	public interface ExportVideoTaskListener {
		void onCanceled();

		void onProgress(int progress);

		void onFinished(Boolean success, String errorMessage);
	}
}
