/*
 * Entering this state starts the owner's start work. The started callback moves to the running
 * state, while a repeated start is reported as a non-fatal illegal state.
 */
package com.dorvira.model.audio.base;

public class MediaStateStarting extends MediaStateInitialised
{
    public MediaStateStarting(MediaObject player)
    {
        super(player);
    }

    @Override
    MediaObject.State id()
    {
        return MediaObject.State.STARTING;
    }

    @Override
    public boolean enter()
    {
        audioFSM().doStart();
        return true;
    }

    // Valid actions are:
    @Override
    public void start() { onNonFatalIllegalState(); }

    @Override
    public final void started() { audioFSM().transition(audioFSM().stateRunning()); }

    @Override
    public String toString() { return "Starting"; }
}
