/*
 * Base for playback engine states. Every playback event defaults to a fatal illegal-state report,
 * so a subclass overrides only the events valid in it. Volume, position and duration read zero,
 * and setPosition does nothing. By default an error moves the engine into an error state built
 * from the code and message.
 */
package com.dorvira.model.audio.base;

import com.dorvira.model.FSM.FSMState;

public abstract class PlaybackStateBase extends FSMState
{
	protected PlaybackStateBase(PlaybackEngineBase player)
	{
		super(player);
	}
	public abstract 	PlaybackEngineBase.PlaybackState id();

	public void 		leave() {} // Default no additional tidying action needed when leaving a state
	public void 		internalPlay() { onFatalIllegalState(); }
	public void 		internalPause() { onFatalIllegalState(); }
	public void 		preparePlayback() throws IllegalStateException { onFatalIllegalState(); }
	public void 		playbackStarted() throws IllegalStateException { onFatalIllegalState(); }
	public void 		playbackPrepared() throws IllegalStateException { onFatalIllegalState(); }
	public void 		playbackStopped(boolean reset) throws IllegalStateException { onFatalIllegalState(); }
	public float 		volume() { return 0.0f; }
	public long 		position() { return 0; }
 	public long 		duration() { return 0; }

 	public void 		setPosition(long secs) { }

	/**
	 * Casts the owning state machine back to the engine type passed to the constructor.
	 */
	protected PlaybackEngineBase player() { return (PlaybackEngineBase)mStateMachine; }
	protected void 		transition(PlaybackStateBase state) { player().transition(state); }
 	
	// Default processing for Error messages
	public void 		error(int errorCode, String error) {
		// The engine builds a fresh error state from the code and message, and it is cast back to
		// this state type before the transition.
		transition((PlaybackStateBase) player().stateError(errorCode, error));
	}
}
