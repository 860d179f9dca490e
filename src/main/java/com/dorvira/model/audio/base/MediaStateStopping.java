/*
 * Entering this state runs the owner's stop. A repeated stop is a non-fatal illegal state, and the
 * stopped report goes to the owner with its success flag; subclasses choose the next state.
 */
package com.dorvira.model.audio.base;

class MediaStateStopping extends MediaStateInitialised
{
    public MediaStateStopping(MediaObject owner)
    {
        super(owner);
    }

    @Override
    MediaObject.State id()
    {
        return MediaObject.State.STOPPING;
    }

    @Override
    public final boolean enter()
    {
        audioFSM().doStop();
        return true;
    }

    // Valid actions are:
    @Override
    public final void stop() { onNonFatalIllegalState(); }

    @Override
    void stopped(boolean success) { audioFSM().doOnStopped(success); }

    @Override
    public final String toString() { return "Stopping"; }
}
