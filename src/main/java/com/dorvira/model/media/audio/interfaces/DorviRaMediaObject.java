package com.dorvira.model.media.audio.interfaces;

/**
 * A playable or recordable media object. Operations are driven through its states; results come
 * back through the Listener.
 */
public interface DorviRaMediaObject {

    /**
     * Callbacks from a media object.
     */
    interface Listener {
        /**
         * @param finished true if the media ran to its end, false if it was stopped.
         */
        void onStopped(boolean finished);

        void onStarted();

        void onError(int errorCode, String errorString);

        void onPrepared();
    }

    void prepare();

    void start();

    void stop();

    /**
     * Release the object. No further methods can be called after this.
     */
    void release();

    /**
     * @return the position in milliseconds.
     */
    long position();

    /**
     * @return the duration in milliseconds.
     */
    long duration();

    boolean isPrepared();
}
