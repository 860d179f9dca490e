// Stand-in for bravobit Android-FFmpeg's nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler:
// a response handler whose callbacks do nothing until overridden.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler implements FFcommandExecuteResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onFinish() {
    }
}
