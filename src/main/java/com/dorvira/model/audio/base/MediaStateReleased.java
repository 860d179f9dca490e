/*
 * Final state of a media object: entering it makes the owner release its resources. After that,
 * every listed action does nothing and duration and position read zero, so late calls cause no
 * state change.
 */
package com.dorvira.model.audio.base;

class MediaStateReleased extends MediaStateBase
{
    MediaStateReleased(MediaObject owner)
    {
        super(owner);
    }

    @Override
    MediaObject.State id()
    {
        return MediaObject.State.RELEASED;
    }

    @Override
    public final boolean enter() {
        audioFSM().doRelease();
        return true;
    }

    // Valid actions are:
    @Override
    final long duration() { return 0; }
    @Override
    final long position() { return 0; }
    @Override
    final void release() {}
    @Override
    final void prepare() {}
    @Override
    final void prepared() {}
    @Override
    final void stop() {}
    @Override
    final void start() {}
    @Override
    final void started() {}

    @Override
    public final String toString() { return "Released"; }
}
