/*
 * Package-private constants for logging, video quality and recording formats. MyDorviRaAppInfo
 * reads LOG_AREAS, LOG_LEVEL, VIDEO_QUALITY and both formats.
 */
package com.dorvira.murge;

import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;

/**
 * Fixed build settings that MyDorviRaAppInfo hands to the engine unchanged.
 */
class ApplicationSettings {
	/**
	 * -1 has every bit set in two's complement, while LOG_OFF is 0.
	 */
	static final int LOGGING_ON = -1;
	static final int VIDEO_QUALITY = 4;
	static final int LOG_AREAS = 559;
	static final int LOG_OFF = 0;
	static final int LOG_ON = -1;
	static final int LOG_LEVEL = 8;

	static final DorviRaAudioEngine.AudioFormat AUDIO_RECORDING_FORMAT = DorviRaAudioEngine.AudioFormat.AAC;
	static final DorviRaAudioEngine.AudioFormat VIDEO_RECORDING_FORMAT = DorviRaAudioEngine.AudioFormat.MP4;
}
