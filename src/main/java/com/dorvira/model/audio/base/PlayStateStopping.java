/*
 * Player stopping state: a start while stopping goes straight to starting, and once the stop is
 * reported the player returns to prepared.
 */
package com.dorvira.model.audio.base;

class PlayStateStopping extends MediaStateStopping
{
    PlayStateStopping(MediaObject player)
    {
        super(player);
    }

    @Override
    final void start() {
        audioFSM().transition( audioFSM().stateStarting() );
    }

    @Override
    final void stopped(boolean success) {
        super.stopped(success);
        audioFSM().transition( audioFSM().statePrepared() );
    }
}
