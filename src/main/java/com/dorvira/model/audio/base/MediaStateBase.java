/*
 * Gives every media state a default for each operation. An unexpected call moves the owning
 * MediaObject into a MediaStateError with FSM.ERROR_ILLEGAL_STATE, so each subclass overrides only
 * the calls valid for it. stopped is ignored by default, release always goes to a new released
 * state, and error goes to a new error state.
 */
package com.dorvira.model.audio.base;

import com.dorvira.model.FSM.FSMState;

/**
 * State machine base.
 */
abstract class MediaStateBase extends FSMState {

    MediaStateBase(MediaObject mediaObject) {
        super(mediaObject);
    }

    MediaObject audioFSM() {
        return (MediaObject) mStateMachine;
    }

    void start() throws IllegalStateException {
        onFatalIllegalState();
    }

    void stop() throws IllegalStateException {
        onFatalIllegalState();
    }

    void started() throws IllegalStateException {
        onFatalIllegalState();
    }

    void prepare() throws IllegalStateException {
        onFatalIllegalState();
    }

    /**
     * Left empty so that a late stop notice in a state that does not override it changes nothing.
     */
    void stopped(boolean finished) throws IllegalStateException {
    }

    void prepared() throws IllegalStateException {
        onFatalIllegalState();
    }

    /**
     * The caller still receives 0 after the machine has moved to the error state.
     */
    long duration() {
        onFatalIllegalState();
        return 0;
    }

    long position() {
        onFatalIllegalState();
        return 0;
    }

    synchronized void release() {
        audioFSM().transition(new MediaStateReleased(audioFSM()));
    }

    /**
     * Transition to an error state.
     *
     * @param errorCode   the error code.
     * @param errorString the error string.
     */
    @Override
    public final synchronized void error(int errorCode, String errorString) {
        audioFSM().transition(new MediaStateError(audioFSM(), errorCode, errorString));
    }

    /**
     * Operations to do on leaving.
     */
    @Override
    public void leave() {
    }

    abstract MediaObject.State id();
}
