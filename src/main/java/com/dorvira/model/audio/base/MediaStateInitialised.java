package com.dorvira.model.audio.base;

/**
 * Base for the initialised states. Duration and position come from the media object.
 */
abstract class MediaStateInitialised extends MediaStateBase {
    MediaStateInitialised(MediaObject mediaObject) {
        super(mediaObject);
    }

    @Override
    final long duration() {
        // In these states, duration and position come from the concrete player.
        return audioFSM().doDuration();
    }

    @Override
    final long position() {
        return audioFSM().doPosition();
    }
}
