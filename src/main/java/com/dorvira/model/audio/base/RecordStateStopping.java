/*
 * Recorder stopping state: after the owner handles the stopped report, the recorder moves on to
 * the finished state.
 */
package com.dorvira.model.audio.base;

class RecordStateStopping extends MediaStateStopping
{
    RecordStateStopping(MediaObject player)
    {
        super(player);
    }

    @Override
    final void stopped(boolean success) {
        super.stopped(success);
        audioFSM().transition(audioFSM().stateFinished());
    }
}
