/*
 * Abstract base for a player media object. It keeps the format and file name it plays, fixed at
 * construction. It supplies player-specific running and stopping states, so a completed stop leads
 * back to prepared and a start during stopping goes straight to starting. Seeking is gated by the
 * initialised check, and subclasses do the actual seek in doSetPosition.
 */
package com.dorvira.model.audio.base;

import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;
import com.dorvira.model.media.audio.interfaces.DorviRaMediaObject;
import com.dorvira.model.media.audio.interfaces.DorviRaPlayer;

public abstract class Player extends MediaObject implements DorviRaPlayer
{
    protected Player(DorviRaMediaObject.Listener listener, final DorviRaAudioEngine.AudioFormat playFormat, final String playFilename)
    {
        super(listener);
        mPlayFormat = playFormat;
        mPlayFilename = playFilename;
    }

    ///////////////////////////////////////////
    //
    //          State methods
    //
    ///////////////////////////////////////////

    @Override
    MediaStateBase    stateRunning() { return new PlayStateRunning(this); }
    @Override
    MediaStateBase    stateStopping(){ return new PlayStateStopping(this); }



    ///////////////////////////////////////////
    //
    //          Interface methods
    //
    ///////////////////////////////////////////

    @Override
    public final void setPosition(long secs)
    {
        // The seek is passed on only once the object is initialised. Otherwise the current state
        // reports a non-fatal illegal state and no seek is made, so a caller seeking too early
        // gets no error thrown from here.
        if (isInitialised())
            doSetPosition(secs);
        else
            state().onNonFatalIllegalState();
    }

    ///////////////////////////////////////////
    //
    //          Overriding Object methods
    //
    ///////////////////////////////////////////

    @Override
    public String toString() {return "Player Base : "+state().toString();}

    ///////////////////////////////////////////
    //
    //          Protected methods
    //
    ///////////////////////////////////////////

    protected abstract void     doSetPosition(long secs);



    ///////////////////////////////////////////
    //
    //          Member variables
    //
    ///////////////////////////////////////////

    protected final DorviRaAudioEngine.AudioFormat	mPlayFormat;
    protected final String							mPlayFilename;
}
