/*
 * State after playback ends: entering always succeeds, and duration and position read 0 without
 * asking the media object. Start or prepare here fall to the base defaults and move to the error
 * state.
 */
package com.dorvira.model.audio.base;

/**
 * The finished state.
 */
class MediaStateFinished extends MediaStateBase {
    MediaStateFinished(MediaObject mediaObject) {
        super(mediaObject);
    }

    @Override
    final MediaObject.State id() {
        return MediaObject.State.FINISHED;
    }

    @Override
    final long duration() {
        return 0;
    }

    @Override
    public boolean enter() {
        return true;
    }

    @Override
    final long position() {
        return 0;
    }

    @Override
    public final String toString() {
        return "Finished";
    }
}
