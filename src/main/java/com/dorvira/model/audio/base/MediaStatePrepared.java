/*
 * Ready-but-idle state. Entering tells the media object it is prepared, which notifies the
 * listener once per prepare. start moves to a new starting state, repeated prepare or prepared
 * calls are ignored, and duration and position come from the media object.
 */
package com.dorvira.model.audio.base;

/**
 * The state of being initialised but not running.
 */
class MediaStatePrepared extends MediaStateInitialised {
    MediaStatePrepared(MediaObject mediaObject) {
        super(mediaObject);
    }

    @Override
    public boolean enter() {
        audioFSM().doOnPrepared();
        return true;
    }

    @Override
    final void start() {
        audioFSM().transition(audioFSM().stateStarting());
    }

    @Override
    MediaObject.State id() {
        return MediaObject.State.PREPARED;
    }

    @Override
    public final void prepare() {
        //already prepared.
    }

    @Override
    final void prepared() {
        //already prepared.
    }

    @Override
    public final String toString() {
        return "Prepared";
    }
}
