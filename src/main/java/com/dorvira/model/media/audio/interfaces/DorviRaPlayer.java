package com.dorvira.model.media.audio.interfaces;

/**
 * A media object that plays a file or stream.
 */
public interface DorviRaPlayer extends DorviRaMediaObject {

    /**
     * Move the play position.
     *
     * @param secs the new position, in the unit position() reports.
     */
    void setPosition(long secs);
}
