/*
 * Supplies the Android players that AudioEngine.createPlayer hands out. A file name gives a
 * MediaPlayer-backed player, and no name gives a dummy that simulates playback without sound.
 */
package com.dorvira.model.audio.base;

import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;
import com.dorvira.model.media.audio.interfaces.DorviRaMediaObject;
import com.dorvira.model.media.audio.interfaces.DorviRaPlayer;

/**
 * Android low level audio engine.
 */
public class AndroidAudioEngine extends AudioEngine {

    @Override
    protected DorviRaPlayer doCreatePlayer(DorviRaMediaObject.Listener listener, DorviRaAudioEngine.AudioFormat playFormat, String playFilename) {
        // Only a null name, not an empty one, selects the dummy player.
        return (playFilename != null) ? new AndroidAudioPlayer(listener, playFormat, playFilename) : new AndroidDummyPlayer(listener);
    }
}
