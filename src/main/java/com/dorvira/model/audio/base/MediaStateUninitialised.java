/*
 * Initial state of a media object. Entering needs no work, and the one action it handles, prepare,
 * moves the owner into the preparing state.
 */
package com.dorvira.model.audio.base;

class MediaStateUninitialised extends MediaStateBase
{
    MediaStateUninitialised(MediaObject owner)
    {
        super(owner);
    }

    @Override
    MediaObject.State id() {
        return MediaObject.State.UNINITIALISED;
    }

    @Override
    public boolean enter() { return true; }

    // Valid actions are:
    @Override
    public final void prepare() { audioFSM().transition( audioFSM().statePreparing() ); }

    @Override
    public final String toString() { return "Uninitialised"; }
}
