/*
 * Playback engine for one mixed recording that holds the output file path and track id, and
 * supplies its own error state so failures go through MixRecordingStateError. mThumbFilename is
 * filled in by the processing subclass after a successful run.
 */
package com.dorvira.model.audio.mix;

import android.app.Activity;

import com.dorvira.model.audio.base.PlaybackEngineBase;
import com.dorvira.model.audio.base.PlaybackStateBase;

public class MixRecordingEngine extends PlaybackEngineBase {

	protected final String mRecordingFilename;

	protected final long mTrackId;
    protected String mThumbFilename = null;

    protected boolean mProcessed = false;

	MixRecordingEngine(Activity activity, long trackId, String recordingFilename) {
		super(activity, null);
		mRecordingFilename = recordingFilename;
		mTrackId = trackId;
        // The null check comes after super(activity, null) and the field assignments, so the base
        // constructor has already run when this throws.
        if (mRecordingFilename == null) {
            throw new IllegalArgumentException("Recording filename cannot be null");
        }
	}

	@Override
	public PlaybackStateBase stateError(int errorCode, String errorText) {
		return new MixRecordingStateError(this, errorCode, errorText);
	}

	@Override
	public String toString() {
		return "DorviRa Mix Song";
	}
}
