/*
 * State a media object sits in while it prepares. Entering it runs the owner's prepare work, and
 * the owner's prepared callback moves it on to the prepared state. A repeated prepare request is
 * ignored.
 */
package com.dorvira.model.audio.base;

public class MediaStatePreparing extends MediaStateBase
{
    public MediaStatePreparing(MediaObject player)
    {
        super(player);
    }

    @Override
    final MediaObject.State id()
    {
        return MediaObject.State.PREPARING;
    }

    @Override
    public boolean enter()
    {
        try
        {
            if (!audioFSM().doPrepare()) {
                mErrorString = "Could not preparePlayback media object";
                return false;
            }

        } catch (UnsatisfiedLinkError e) {
            mErrorString = "Linker error";
            return false;
        }
        return true;
    }

    // Valid actions are:
    @Override
    final void prepared() { audioFSM().transition(audioFSM().statePrepared()); }

    @Override
    public final void prepare() {}

    @Override
    public final String toString() { return "Preparing"; }
}
