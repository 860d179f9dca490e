package com.dorvira.model.media.audio.interfaces;

import java.io.InvalidObjectException;

/**
 * Audio engine: creates players for files and streams.
 */
public interface DorviRaAudioEngine {

    /**
     * Media formats, each with the file suffix it is stored under.
     */
    enum AudioFormat {
        UNKNOWN(""),
        MP4("mp4"),
        AAC("aac"),
        STREAMING("m3u8");

        private final String mSuffix;

        AudioFormat(String suffix) {
            mSuffix = suffix;
        }

        /**
         * The file suffix, without the dot.
         *
         * @return the suffix.
         */
        public String suffix() {
            return mSuffix;
        }

        /**
         * Find the format stored under a file suffix, ignoring case, e.g. "MP4" gives MP4.
         * An unknown or null suffix gives UNKNOWN.
         *
         * @param extension the text after the last dot of a file name.
         * @return the format.
         */
        public static AudioFormat find(String extension) {
            if (extension != null) {
                for (AudioFormat format : values()) {
                    if (format != UNKNOWN && format.mSuffix.equalsIgnoreCase(extension))
                        return format;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Create a new player.
     *
     * @param listener     call back from the media object
     * @param playFormat   type of requested file (streamed vs local file)
     * @param playFilename audio file name
     * @return the new player.
     * @throws InvalidObjectException if no engine is available to create it.
     */
    DorviRaPlayer createPlayer(DorviRaMediaObject.Listener listener, AudioFormat playFormat, String playFilename) throws InvalidObjectException;
}
