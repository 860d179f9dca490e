/*
 * Joins several clips into one video with FFmpeg, crops output whose rotation is 0 or 180 to a
 * centered 9:16 frame, and writes a JPEG thumbnail. The constructor starts it at once:
 * checkRotations picks a concat mode, and each FFmpeg job's onFinish hands off to the next stage
 * through the private listener passers, which stop once mCancelled is set. Results reach the
 * caller only through VideoConcatenatorListener. Input clips are deleted after the concat job
 * finishes.
 */
package com.dorvira.model.io;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.dorvira.mark2ui.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

public class VideoConcatenator {

    /**
     * Set only by cancel; each passer checks it before starting the next job, so a cancel takes
     * effect when the current FFmpeg job finishes.
     */
    private boolean mCancelled = false;
    /**
     * True once the thumbnail succeeds; from then on cancel does nothing.
     */
    private boolean mComplete = false;
    private String mDebugInfo = "";
    private Context mContext;
    private VideoConcatenatorListener mListener;
    /**
     * Only the crop job is stored here, so cancel can make FFmpeg quit only while cropping.
     */
    private FFtask runningFfmpegCommand;

    private String[] mVideoFilenames;
    private String mOutputFilename, mOutputDir;
    private FFmpeg ffmpeg;

    public void cancel(){
        if (mComplete) return;
        mCancelled = true;
        if (runningFfmpegCommand != null) runningFfmpegCommand.sendQuitSignal();
        if (mListener != null) { mListener.onCancel(); }
        // Dropping the listener makes setProgress and onThumbnailGenerated no-ops after onCancel
        // has been sent once.
        mListener = null;
    }

    public VideoConcatenator(Context context, String[] videoFilenames, String outputFilename, VideoConcatenatorListener listener) {

        mVideoFilenames=videoFilenames;
        mOutputFilename=outputFilename;
        // Keeps everything up to and including the last slash, e.g. /a/b/out.mp4 gives /a/b/,
        // where files.txt is written; a name without a slash gives an empty directory.
        mOutputDir=outputFilename.substring(0,outputFilename.lastIndexOf("/")+1);
        mContext=context;
        mListener=listener;
        mCancelled = false;

        // The listener must be non-null, and the pipeline starts before the constructor returns.
        mListener.onConcatStarted();

        checkRotations();
    }

    // On newer SDKs release() declares an IOException; there is nothing left to do with it here.
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e("VideoConcatenator", "release failed", e);
        }
    }

    /**
     * Reads each clip's rotation with one reused retriever and chooses stream copy only when all
     * match. A clip whose source fails or whose rotation is missing counts as 0, since
     * NumberFormatException is an IllegalArgumentException. E.g. rotations 90, 90, 0 stop at the
     * third clip and re-encode.
     */
    private void checkRotations() {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        int r = -1;
        for (String videoFilename : mVideoFilenames) {
            int r2 = 0;
            try {
                m.setDataSource(videoFilename);
                r2 = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (IllegalArgumentException eia) {
            }

            // -1 marks the reference rotation as unset until the first clip fills it.
            if (r == -1) {
                r = r2;
            } else if (r != r2) {
                release(m);
                doConcat(false);
                return;
            }
        }
        release(m);
        doConcat(true);
    }

    private void doConcat(boolean rotationsMatch) {

        String outputFilename = mOutputFilename;

        String command="";
        // For two clips this builds -i a -i b -filter_complex
        // [0:v:0][0:a:0][1:v:0][1:a:0]concat=n=2:v=1:a=1[v][a] -map [v] -map [a], so every clip
        // needs an audio stream.
        if (!rotationsMatch) {
            // differing rotations need a re-encoding concat through filter_complex
            for (String f : mVideoFilenames)
                command += "-i " + f + " ";
            command += "-filter_complex ";
            for (int t = 0; t < mVideoFilenames.length; t++)
                command += "[" + t + ":v:0][" + t + ":a:0]";
            command += "concat=n=" + mVideoFilenames.length + ":v=1:a=1[v][a] -map [v] -map [a]";
            command += " -threads 5 -preset ultrafast";
            // The target is removed first because the command passes no -y to overwrite it.
            new File(outputFilename).delete();
        } else {
            // matching rotations allow a stream-copy concat from a file list
            String tmpFilesLocation = mOutputDir + "files.txt";

            try {
                // Concat-demuxer list with one file line per clip in input order; -safe 0 below
                // lets it hold absolute paths.
                PrintWriter writer = new PrintWriter(tmpFilesLocation, "UTF-8");
                for (String f : mVideoFilenames) {
                    writer.println("file '" + f + "'");
                }

                writer.close();
                new File(outputFilename).delete();
            } catch (FileNotFoundException |UnsupportedEncodingException e) {
                e.printStackTrace();
                // A list that cannot be written ends the run through the normal failure path
                // before any FFmpeg job starts.
                onVideoConcat(false, "Concat exception");
                return;
            }

            command =  "-f concat -safe 0 -i " + tmpFilesLocation +  " -c:v copy -c:a copy";
        }

        // The command is split on single spaces, so each token, file paths included, becomes one
        // argument.
        command += " " + outputFilename;
        log("EXECUTE(" + command + ")");
        // success and errorMessage are filled by onSuccess or onFailure and read in onFinish.
        MyApplication.executeWhenReady(command.split(" "), new ExecuteBinaryResponseHandler() {

            boolean success = false;
            String errorMessage = "";

            @Override
            public void onSuccess(String message) {
                success = true;
            }

            @Override
            public void onFailure(String message) {
                errorMessage = formatErrorMessage("CONCAT", message);
            }

            @Override
            public void onProgress(String message) {}

            @Override
            public void onStart() {}

            @Override
            public void onFinish() {
                log("onFinish");
                // Runs after success or failure alike, so the list file and input clips are
                // deleted either way.
                deleteTmpFiles();
                onVideoConcat(success, errorMessage);
            }
        });
    }

    /**
     * Keeps the message tail so the result is at most 255 characters: with CONCAT (6) and a
     * 1000-character message, s = 752, leaving 248 characters after CONCAT:.
     */
    private String formatErrorMessage(String action, String message) {
        int s = Math.max(0,message.length() - 254 + action.length());
        return action  + ":" + message.substring(s);
    }

    private void generateThumbnail() {
        String thumbFile = getThumbnailFilename(mOutputFilename);
        new File(thumbFile).delete();

        // Takes one frame 0.5 s in, without audio; its finish reports through
        // onThumbnailGenerated, the last stage.
        String command = "-y -ss 0.5 -i " + mOutputFilename + " -an -vframes 1 " + thumbFile;
        log("EXECUTE(" + command + ")");
        MyApplication.executeWhenReady(command.split(" "), new ExecuteBinaryResponseHandler() {

            boolean success = false;
            String errorMessage = "";

            @Override
            public void onSuccess(String message) {
                success = true;
            }

            @Override
            public void onFailure(String message) {
                errorMessage = formatErrorMessage("THUMB", message);
            }

            @Override
            public void onFinish() {
                log("onFinish");
                onThumbnailGenerated(mOutputFilename, thumbFile, success, errorMessage);
            }
        });
    }

    private void cropCenterOfVideo(int width, int height, final int durationSecs) {

        String outputFilename = mOutputFilename;
        // Inserts _tmp before the last extension, e.g. /a/out.mp4 becomes /a/out_tmp.mp4, since
        // FFmpeg cannot write over its own input.
        final String tmpVideoFilename = outputFilename.substring(0, outputFilename.lastIndexOf(".")) + "_tmp" + outputFilename.substring(outputFilename.lastIndexOf("."));
        new File(tmpVideoFilename).delete();

        // Exact double comparison; sizes such as 1080x1920 match, any other ratio is cropped.
        if ((double) height / width == 16.0 / 9) {
            //no crop needed!
            onCropFinished(true, "");
            return;
        }

        // crop a centered region with a 9:16 width:height ratio over the full height
        int cw = (int) (height / (16.0 / 9));
        // Example 1920x1080: cw = (int)(1080/1.777...) = 607, cx = 960 - 303 = 657, giving a
        // 607x1080 crop at x 657.
        int ch = height;
        int cx = width /2-cw/2;
        int cy = 0;
        String command = "-i "+ mOutputFilename +  " -filter:v crop=" + cw + ":" + ch + ":" + cx +  ":" + cy + " -c:a copy -threads 0";

        command += " -preset ultrafast -bufsize 1000k -maxrate 10000k -strict experimental " + tmpVideoFilename;

        log("EXECUTE(" + command + ")");
        runningFfmpegCommand = MyApplication.executeWhenReady(command.split(" "), new ExecuteBinaryResponseHandler() {

            boolean success = false;
            String errorMessage = "";

            @Override
            public void onProgress(String message) {
                // Reads the time= field of FFmpeg progress output: time=00:00:12.34 on a 30 s
                // video gives round(41.13) = 41 percent.
                Pattern pt = Pattern.compile("(?<=time=)([^, ]*)");
                Matcher m = pt.matcher(message);

                if (m.find()) {
                    int progress = (int) Math.round(toSeconds(m.group(1)) / durationSecs * 100.0);
                    log("Progress: " + progress + "%");
                    setProgress(progress);
                }
            }

            @Override
            public void onStart() {}

            @Override
            public void onFailure(String message) {
                errorMessage = formatErrorMessage("CROPPING", message);
            }

            @Override
            public void onSuccess(String message) {
                // The cropped temp file takes the original name, so the thumbnail stage reads the
                // cropped video.
                new File(mOutputFilename).delete();
                new File(tmpVideoFilename).renameTo(new File(mOutputFilename));
                success = true;
            }

            @Override
            public void onFinish() {
                log("onFinish");
                onCropFinished(success, errorMessage);
            }
        });
    }

    /**
     * Reads size, rotation and duration of the joined video; any failure, including missing
     * metadata, goes to onError and ends the pipeline.
     */
    private void checkResolutionOrGenerateThumbnail() {
        int width, height, r, durationSecs;
        MediaMetadataRetriever m = new MediaMetadataRetriever();

        try {
            m.setDataSource(mOutputFilename);
            width = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            r = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Milliseconds to whole seconds by integer division, e.g. 45900 gives 45.
            durationSecs = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception e) {
            release(m);
            mListener.onError("VideoConcatenator: Error retrieving metadata", e.getMessage());
            return;
        }
        release(m);

        // Width and height are used as stored; rotations other than 0 and 180 skip cropping.
        if (r == 0 || r == 180) {
            cropCenterOfVideo(width, height, durationSecs);
        } else {
            //it's already portrait mode, skip the cropping
            generateThumbnail();
        }
    }

    //deleting tmp files
    private void deleteTmpFiles() {
        // Removes the concat list and every input clip given to the constructor.
        new File(mOutputDir + "files.txt").delete();
        for (String f : mVideoFilenames) {
            new File(f).delete();
        }
    }

    private void setProgress(int progress) {
        if (mListener != null)
            mListener.onProgress(progress);
    }

    /**
     * Expects h:m:s with fractional seconds, e.g. 01:02:03.5 gives 3600 + 120 + 3.5 = 3723.5.
     */
    private double toSeconds(String s) {
        String[] bits = s.split(":");
        return Integer.parseInt(bits[0])*3600 + Integer.parseInt(bits[1])*60 + Double.parseDouble(bits[2]);
    }

    private String getThumbnailFilename(String videoFilename) {
        // Swaps every .mp4 in the path for .jpg.
        return videoFilename.replace(".mp4", ".jpg");
    }

    private void log(String msg) {
        Log.d("FFMPEG",msg);
    }

    //LISTENER PASSERS

    private void onVideoConcat(boolean success, String errorMessage) {
        if (!mCancelled) {
            if (success) {
                // Passes success straight on, which leads to reading the output metadata.
                onRotateCropWatermark(true,null);
            } else {
                mListener.onError(errorMessage,mDebugInfo);
            }
        }
    }

    private void onRotateCropWatermark(boolean success, String errorMessage) {
        if (!mCancelled) {
            if (success) {
                checkResolutionOrGenerateThumbnail();
            } else {
                mListener.onError(errorMessage, mDebugInfo);
            }
        }
    }

    private void onThumbnailGenerated(String videoFilename, String thumbnailFileanme, boolean success, String errorMessage) {
        // Checks the listener rather than mCancelled; cancel and destroy both null it, so either
        // stops this report.
        if (mListener != null) {
            if (success) {
                mComplete = true;
                mListener.onComplete(videoFilename, thumbnailFileanme, mDebugInfo);
            } else {
                mListener.onError(errorMessage,mDebugInfo);
            }
        }
    }

    private void onCropFinished(boolean success, String errorMessage) {
        if (!mCancelled) {
            if (success) {
                generateThumbnail();
            } else {
                mListener.onError(errorMessage,mDebugInfo);
            }
        }
    }


    /**
     * Drops the held references; setProgress and onThumbnailGenerated check for a null listener.
     */
    public void destroy() {
        mContext=null;
        mListener=null;
        ffmpeg=null;
    }

    /**
     * onConcatStarted fires from the constructor, onProgress only while cropping, onComplete with
     * the final video and thumbnail paths, onError with a stage message or fixed text, and
     * onCancel from cancel.
     */
    public interface VideoConcatenatorListener {

        void onCancel();
        void onConcatStarted();

        void onComplete(String videoFilename, String thumbnailFilename, String debugInfo);
        void onProgress(int progress);
        void onDuration(double durationSecs);

        void onError(String errorMessage, String debugInfo);
    }
}
