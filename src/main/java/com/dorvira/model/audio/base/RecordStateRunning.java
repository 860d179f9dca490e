/*
 * Recorder running state: once a stop is reported, the recorder moves to the finished state
 * instead of back to prepared.
 */
package com.dorvira.model.audio.base;

class RecordStateRunning extends MediaStateRunning
{
    RecordStateRunning(MediaObject player)
    {
        super(player);
    }

    @Override
    final void stopped(boolean success) {
        super.stopped(success);
        audioFSM().transition( audioFSM().stateFinished() );
    }
}
