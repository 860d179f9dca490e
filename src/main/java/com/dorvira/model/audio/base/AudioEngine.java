package com.dorvira.model.audio.base;

import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;
import com.dorvira.model.media.audio.interfaces.DorviRaMediaObject;
import com.dorvira.model.media.audio.interfaces.DorviRaPlayer;
import com.dorvira.model.media.audio.interfaces.DorviRaRecorder;

import java.io.InvalidObjectException;

/**
 * Engine. Holds the platform specific instance
 * and creates players through it.
 */
public abstract class AudioEngine implements DorviRaAudioEngine {
    /**
     * One engine for the process, set by createAudioEngine and read by engine().
     */
    private static DorviRaAudioEngine mMyInstance;
    private boolean mIsInitialised = false;
    private DorviRaRecorder mRecorder;
    private DorviRaPlayer mPlayer;

    /**
     * Return the engine instance, initialising it on first use.
     * createAudioEngine must have been called before.
     *
     * @return the instance of the object.
     * @throws InvalidObjectException if called before createAudioEngine.
     */
    static AudioEngine engine() throws InvalidObjectException {
        AudioEngine myInstance;
        // createAudioEngine must be called first.
        if (mMyInstance == null)
            throw new InvalidObjectException("Engine has not been created");

        // The stored instance must be an AudioEngine subclass, or this cast fails.
        myInstance = (AudioEngine) mMyInstance;
        // First use marks the engine initialised. There is no lock, so two first callers may both
        // run init.
        if (!myInstance.mIsInitialised)
            myInstance.init();

        return myInstance;
    }

    /**
     * Set the engine instance.
     *
     * @param instance the interface instance.
     */
    @SuppressWarnings({"JavaDoc"})
    public static void createAudioEngine(DorviRaAudioEngine instance) {
        AudioEngine.mMyInstance = instance;
    }

    /**
     * Create a new player object based on the input parameters.
     *
     * @param listener         call back from the media object
     * @param playFilename     audio file name
     * @param playFormat       type of requested file (streamed vs local file)
     * @return the new player.
     */
    @SuppressWarnings({"JavaDoc"})
    @Override
    public DorviRaPlayer createPlayer(DorviRaMediaObject.Listener listener, AudioFormat playFormat, String playFilename) throws InvalidObjectException {
        // Goes through the shared instance, not this object, so the player comes from whichever
        // engine createAudioEngine stored.
        return engine().doCreatePlayer(listener, playFormat, playFilename);
    }

    /**
     * Subclasses contribute a new player object based on the input parameters.
     *
     * @param listener         call back from the media object
     * @param playFilename     audio file name
     * @param playFormat       type of requested file (streamed vs local file)
     * @return the new player.
     */
    @SuppressWarnings({"ConstantConditions", "JavaDoc"})
    protected abstract DorviRaPlayer doCreatePlayer(DorviRaMediaObject.Listener listener, AudioFormat playFormat, String playFilename) throws InvalidObjectException;

    /**
     * Clears the stored player or recorder only if the released object is that exact instance.
     * Anything else is ignored.
     */
    public void onAudioObjectReleased(MediaObject audioObject) {
        //Drop the reference to the released object.
        if (audioObject instanceof Player) {
            if (audioObject == mPlayer) {
                mPlayer = null;
            }
        } else if (audioObject instanceof Recorder) {
            if (audioObject == mRecorder) {
                mRecorder = null;
            }
        }
    }


    /**
     * Mark the engine as initialised.
     *
     * @return whether the initialisation was successful.
     */
    private boolean init() {
        // Always succeeds, and engine() ignores the result.
        mIsInitialised = true;
        return true;
    }
}
