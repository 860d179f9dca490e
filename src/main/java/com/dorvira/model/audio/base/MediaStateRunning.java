/*
 * State while the media runs. Entering it reports the start to the owner. A second start is a
 * non-fatal illegal state, stop moves to the stopping state, and a stop reported directly here is
 * passed to the owner.
 */
package com.dorvira.model.audio.base;

class MediaStateRunning extends MediaStateInitialised
{
    public MediaStateRunning(MediaObject owner)
    {
        super(owner);
    }

    @Override
    final MediaObject.State id() { return MediaObject.State.RUNNING; }

    public final boolean enter()
    {
        audioFSM().doOnStarted();
        return true;
    }

    @Override
    public final void start() { onNonFatalIllegalState(); }

    @Override
    public final void stop() {
        audioFSM().transition(audioFSM().stateStopping());
    }

    @Override
    void stopped(boolean success) { audioFSM().doOnStopped( success ); }

    @Override
    public final String toString() { return "Running"; }
}
