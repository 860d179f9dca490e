/*
 * Callbacks for reporting a video player's buffering percentage, position, duration and playback
 * state changes.
 */
package com.dorvira.mark2ui;

public interface VideoPlaybackListener {
    void onBufferUpdate(int percentage);
    void onProgress(long progress);
    void setDuration(long duration);
    void onPlaybackStateChanged(PlaybackState state, String errorMsg);
}
