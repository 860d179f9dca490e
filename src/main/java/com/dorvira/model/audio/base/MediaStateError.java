/*
 * Error state holding the code and string it was built with. Entering hands them to doOnError,
 * which queues the listener's onError, and always returns true so FSM.transition keeps this state.
 */
package com.dorvira.model.audio.base;

import com.dorvira.model.FSM.FSMError;

/**
 * Error state.
 */
class MediaStateError extends MediaStateBase implements FSMError {
    MediaStateError(MediaObject mediaObject, int errorCode, String errorString) {
        super(mediaObject);
        mErrorString = errorString;
        mErrorCode = errorCode;
    }

    @Override
    public final boolean enter() {
        mStateMachine.doOnError(mErrorCode, mErrorString);
        return true;
    }

    @Override
    MediaObject.State id() {
        return MediaObject.State.ERROR;
    }

    @Override
    public final String toString() {
        return "Error";
    }
}
