/*
 * Shared base for the mix engine's states: it casts the state machine back to MixRecordingEngine
 * and turns any error() call into a transition to a new MixRecordingStateError.
 */
package com.dorvira.model.audio.mix;

import com.dorvira.model.audio.base.PlaybackStateBase;

abstract class MixRecordingStateBase extends PlaybackStateBase {

	MixRecordingEngine mixer() {
		return (MixRecordingEngine) mStateMachine;
	}

	MixRecordingStateBase(MixRecordingEngine stateMachine) {
		super(stateMachine);
	}

	void transition(MixRecordingStateBase tonext) {
		mixer().transition(tonext);
	}

	@Override
	public void error(int errorCode, String error) {
		transition(new MixRecordingStateError(mixer(), errorCode, error));
	}
}
