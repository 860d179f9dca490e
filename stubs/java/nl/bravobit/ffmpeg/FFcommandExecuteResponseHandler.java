// Stand-in for bravobit Android-FFmpeg's nl.bravobit.ffmpeg.FFcommandExecuteResponseHandler:
// the callbacks of one ffmpeg run (see FFmpeg), all called on the main looper.
package nl.bravobit.ffmpeg;

public interface FFcommandExecuteResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
