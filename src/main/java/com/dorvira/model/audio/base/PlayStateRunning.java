/*
 * Player running state: once a stop is reported, it returns to prepared so playback can be started
 * again.
 */
package com.dorvira.model.audio.base;

class PlayStateRunning extends MediaStateRunning
{
    PlayStateRunning(MediaObject player)
    {
        super(player);
    }

    @Override
    final void stopped(boolean success)
    {
        super.stopped(success);
        audioFSM().transition( audioFSM().statePrepared() );
    }
}
