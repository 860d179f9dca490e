/*
 * Abstract base for a playback engine driven as a finite state machine. It holds the hosting
 * activity and exposes the current state, read under the state lock and cast to the playback state
 * type. On any error it drops the activity reference, and one error code also sets a flag asking
 * for local playback.
 */
package com.dorvira.model.audio.base;

import android.app.Activity;

import com.dorvira.model.FSM.FSM;
import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;

public abstract class PlaybackEngineBase extends FSM
{
	public enum PlaybackState
	{
	    INVALID,
	    UNINITIALISED,
	    ERROR,
	    WAITING_TO_PREPARE,
	    FILES_LOADED,
	    PREPARING_PLAYBACK,
	    PLAYBACK_PREPARED,
	    STARTING_PLAYBACK,
	    PLAYING,
	    STOPPING_PLAYBACK,
		FINISHED
	};
	
	public interface Listener
	{

	}

	// Constructor
	protected PlaybackEngineBase(Activity activity, Object argsContainingCodec)
	{
		mActivity = activity;
	}
	
	// Subclass accessor to the current state
	protected PlaybackStateBase	state() { synchronized( iStateSyncObject ) { return (PlaybackStateBase)mState; } }

	public void release() {
		mActivity = null;
	}

	public static DorviRaAudioEngine.AudioFormat getFormat(String filename)
	{
		// Uses the text after the last dot as the format key, e.g. "song.mp3" looks up "mp3"; with
		// no dot, lastIndexOf gives -1 and the whole name is used.
		return DorviRaAudioEngine.AudioFormat.find(filename.substring(filename.lastIndexOf(".")+1));
	}

    //////////////////////////////////
    //
    //          FSM state transition actions
    //
    //////////////////////////////////
    @Override
    public void doOnError(int errorCode, String error) {
		release();
		switch (errorCode) {
			case 13:
				mForceLocalPlay = true;
			break;
		}
	}

	protected boolean mForceLocalPlay = false;
	protected Activity		mActivity;

}
