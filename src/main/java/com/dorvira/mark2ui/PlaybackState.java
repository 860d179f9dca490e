package com.dorvira.mark2ui;

/**
 * Media playback states. PREPARING comes before PREPARED.
 */
public enum PlaybackState {
	MPS_IDLE,
	MPS_FINISHED,
	MPS_PREPARING,		// Preparation in progress
	MPS_PREPARED,		// Preparation done
	MPS_STARTED,
	MPS_PAUSED,
	MPS_ERROR,
}
