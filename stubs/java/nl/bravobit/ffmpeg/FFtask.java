// Stand-in for bravobit Android-FFmpeg's nl.bravobit.ffmpeg.FFtask: a handle on one running
// ffmpeg process started by FFmpeg.execute.
package nl.bravobit.ffmpeg;

public interface FFtask {

    /**
     * Stops the ffmpeg process. The handler then gets onFailure and onFinish as for any
     * unsuccessful run.
     */
    void sendQuitSignal();
}
