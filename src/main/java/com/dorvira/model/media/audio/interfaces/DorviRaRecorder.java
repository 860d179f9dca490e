package com.dorvira.model.media.audio.interfaces;

/**
 * A media object that records to a file.
 */
public interface DorviRaRecorder extends DorviRaMediaObject {

    /**
     * @return the full path of the recording, suffix included.
     */
    String recordingFilename();

    boolean isRecording();
}
