/*
 * Error state that keeps the code and text it was built with and, on entry, passes them to the
 * engine's doOnError. Its id() reports ERROR.
 */
package com.dorvira.model.audio.mix;

import com.dorvira.model.audio.base.PlaybackEngineBase;

class MixRecordingStateError extends MixRecordingStateBase {

	private final String mError;

	private final int mErrorCode;

	MixRecordingStateError(MixRecordingEngine mixer, int errorCode, String error) {
		super(mixer);
		mError = error;
		mErrorCode = errorCode;
	}

	@Override
	public final boolean enter() {

		// Report the error to the engine.
		mixer().doOnError(mErrorCode,mError);
		return true;
	}

	@Override
	public final String toString() {
		return "Error";
	}

	@Override
	public PlaybackEngineBase.PlaybackState id() {
		return PlaybackEngineBase.PlaybackState.ERROR;
	}
}
