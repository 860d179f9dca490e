/*
 * Dialog that exports a recorded video to the device's public Movies folder and shows progress
 * while it works. On create it derives an intermediate file name. If the filter id is above zero
 * it runs a shader filter task on the video; otherwise it plainly copies the file. The result goes
 * to EncodeVideoService together with the audio file, audio offset and overlay. When the bound
 * service reports success, the encoded file is copied into Movies under a timestamped name and
 * announced to the media scanner, and the dialog swaps Cancel for OK and Open. Dismissing cancels
 * whichever stage is running and sets the canceled flag that the stage callbacks check.
 */
package com.dorvira.murge.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;

import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.model.io.EncodeVideoService;
import com.dorvira.model.io.FileUtils;
import com.dorvira.murge.FilterVideoTask;
import com.dorvira.murge.DorviRaShaderManager;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveLocalDialog extends MurgeDialog {

    @BindView(R.id.progress_bar)
    ProgressBarView progressBar;
    /**
     * Set only on the filter path; dismiss cancels it if it is still running.
     */
    private FilterVideoTask filterVideoTask;
    private String mFilename;
    private String mAudioFilename;
    private int mAudioOffset;
    /**
     * Values above zero send doFilter down the filter path.
     */
    private int mFilterId = 0;
    private MurgeButtonWide okButton;
    private MurgeButtonWide cancelButton;
    private MurgeButtonWide openButton;

    /**
     * Embedded in the intermediate file name, so separate saves of the same source write separate
     * files.
     */
    private int mSaveId = 0;

    private String mOverlayFilename;

    /**
     * Stays empty until the final copy into Movies succeeds, and openVideo does nothing while it
     * is empty.
     */
    private String savedVideoPath = "";
    /**
     * Set by dismiss and read by the stage callbacks to decide whether to discard the intermediate
     * file.
     */
    private boolean canceled = false;

    private SaveLocalDialog(Context context, String title, String prompt) {
        super(context, title, prompt);

    }

    public SaveLocalDialog(Context context, String filename, String audioFilename, int audioOffset, int postProccessId, String overlayFilename, int saveId) {
        this(context, context.getString(R.string.save_to_device), context.getString(R.string.please_wait));
        mFilename = filename;
        mAudioFilename = audioFilename;
        mOverlayFilename = overlayFilename;
        this.mFilterId = postProccessId;
        mAudioOffset = audioOffset;
        mSaveId = saveId;
        // OK and Cancel both call dismiss, which stops any running work. Cancel therefore aborts
        // the export, while OK just closes the dialog after success.
        okButton = addButton(context.getString(android.R.string.ok),
                ResourcesCompat.getColor(context.getResources(), R.color.accent,null),
                (view) -> dismiss());



        openButton = addButton(context.getString(R.string.open_video),
                (view) -> openVideo());

        cancelButton = addButton(context.getString(android.R.string.cancel),
                (view) -> dismiss());

        // While work runs only Cancel is shown; onFinished reveals OK and Open once the file is
        // saved.
        okButton.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);

    }

    private void openVideo() {
        if(savedVideoPath.length()>0) {
            File videoFile = new File(savedVideoPath);
            // The file is shared through the app's FileProvider with temporary read permission, so
            // the external player is able to open it.
            Uri path = FileProvider.getUriForFile(getContext(), "com.dorvira.murge.fileprovider", videoFile);
            Intent videoIntent = new Intent(Intent.ACTION_VIEW, path);
            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            videoIntent.setDataAndType(path, "video/mp4");
            getContext().startActivity(videoIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onProgress shifts encode progress up by 100, so this range gives each stage half the bar
        // when both stages report 0 to 100.
        progressBar.setMax(200);
        doFilter(mFilename, mAudioFilename, mFilterId);
    }

    private void doFilter(String filename, String mAudioFilename, int postProccessId) {
        // Inserts _exported plus the save id before the extension; for example, clip.mp4 with id 3
        // becomes clip_exported3.mp4. A name with no dot makes substring throw.
        String filteredVideoFilename = filename.substring(0, filename.lastIndexOf(".")) + "_exported" + mSaveId + filename.substring(filename.lastIndexOf("."));
        if (postProccessId > 0) {
            generateFilteredVideo(filename, filteredVideoFilename, postProccessId);
        } else {
            // Without a filter, the source is copied so the encoder works on a separate file. If
            // the copy fails, the error is shown and the export stops.
            File filteredVideoFile = new File(filteredVideoFilename);
            try (InputStream in = new FileInputStream((new File(filename)));
                 FileOutputStream out = new FileOutputStream(filteredVideoFile)) {
                FileUtils.copyFile(in, out);
            } catch (IOException e) {
                e.printStackTrace();
                onError(e.getMessage());
                return;
            }
            doProcess(filteredVideoFilename, mAudioFilename, mAudioOffset);
        }
    }

    private void doProcess(String filename, String audioFilename, int audioOffset) {
        // Starts the encode first, then binds to the service so the handler below receives
        // progress and completion through the binder's listener.
        EncodeVideoService.doEncode(MyApplication.getContext(), filename, audioFilename, audioOffset,null,0, mOverlayFilename,true);
        mProcessVideoServiceHandler = new VideoEncoderServiceHandler() {
            @Override
            void onFinished() {

                if(canceled){
                    File file = new File(filename);
                    file.delete();
                }

                try {
                    // The finished file is copied, not moved, into the public Movies directory
                    // under the name murge_ followed by Unix seconds and .mp4.
                    File downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    File savedVideo = new File(downloadsPath, "murge_"
                            + (System.currentTimeMillis() / 1000L) + ".mp4");
                    downloadsPath.mkdirs();
                    try (InputStream in = new FileInputStream((new File(filename)));
                         FileOutputStream out = new FileOutputStream(savedVideo)) {
                        FileUtils.copyFile(in, out);
                    }
                    savedVideoPath = savedVideo.getPath();

                    // The scan broadcast makes the new file visible to gallery and player apps.
                    Intent intent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(savedVideo));
                    getContext().sendBroadcast(intent);
                    doOutput(getContext().getString(R.string.video_saved), 0);
                    okButton.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                } catch (IOException e) {
                    e.printStackTrace();
                    onError(e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgress(int progress) {
                // Encode progress is drawn on the upper half of the bar; for example, 40 shows as
                // 140 of 200.
                progressBar.setProgress(progress+100);
            }

            @Override
            public void onRotateError(String errorMessage) {
                onError(errorMessage);
            }
        };
        // BIND_AUTO_CREATE starts the service if needed, and onServiceConnected then attaches the
        // handler as the listener. dismiss later unbinds this same handler.
        Intent processVideoIntent = new Intent(MyApplication.getContext(), EncodeVideoService.class);
        MyApplication.getContext().bindService(processVideoIntent, mProcessVideoServiceHandler, Context.BIND_AUTO_CREATE);
    }

    /**
     * This parameter hides the field of the same name. It is a position in DorviRaShaderManager,
     * resolved to a shader id below.
     */
    private void generateFilteredVideo(String filename, String filteredVideoFilename, int mFilterId) {
        // Resolves the filter position to a shader id and writes the filtered video to the
        // intermediate file. Its callbacks either start encoding or clean up.
        filterVideoTask = new FilterVideoTask(filename,
                filteredVideoFilename,
                null,
                DorviRaShaderManager.getInstance().getShaderIdAt(mFilterId),
                null,
                new FilterVideoTask.ExportVideoTaskListener() {
                    @Override
                    public void onProgress(int progress) {
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void onFinished(Boolean success, String error) {
                        // On failure or after a dismiss, the intermediate file is deleted and the
                        // error is shown instead of encoding.
                        if (success && !canceled) {
                            doProcess(filteredVideoFilename, mAudioFilename, mAudioOffset);
                        } else {
                            File file = new File(filteredVideoFilename);
                            file.delete();
                            onError(error);
                        }
                    }

                    @Override
                    public void onCanceled() {

                    }
                });
        filterVideoTask.execute();
    }

    /**
     * Non-null from doProcess until dismiss unbinds it and clears the reference.
     */
    VideoEncoderServiceHandler mProcessVideoServiceHandler;

    /**
     * Acts both as the service connection and as the encoder's listener, so binding hands the
     * binder this same object.
     */
    abstract private class VideoEncoderServiceHandler implements EncodeVideoService.VideoEncoderListener, ServiceConnection {

        /**
         * Null before the service connects and after it disconnects; cancel does nothing while it
         * is null.
         */
        private EncodeVideoService.VideoEncoderBinder mBinder;
        @Override
        public void onStarted() {
        }

        @Override
        public abstract void onProgress(int progress);

        @Override
        public void onFinished(String fromFileName, String toFileName, boolean isAudio, long videoDuration, int audioOffset, String error) {
            // A completion with isAudio true counts as success; otherwise the reported error goes
            // to onRotateError.
            if(isAudio){
                onFinished();
            }
            else{
                onRotateError(error);
            }
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBinder = (EncodeVideoService.VideoEncoderBinder) iBinder;
            mBinder.setListener(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBinder = null;
        }

        abstract void onFinished();

        public abstract void onRotateError(String errorMessage);

        public void cancel() {
            if (mBinder != null) {
                mBinder.cancel();
            }
        }
    }

    private void doOutput(String message, int frameCount) {
        System.out.println(message + ": "+ frameCount);
        // Replaces the dialog's text with the message; frameCount only appears in the log line.
        this.textView.setText(message);
    }

    private void onError(String errorMessage) {
        doOutput(errorMessage, 0);
    }



    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels the encode through the binder, then unbinds and drops the handler so it cannot
        // be unbound twice.
        if (mProcessVideoServiceHandler != null) {
            mProcessVideoServiceHandler.cancel();
            MyApplication.getContext().unbindService(mProcessVideoServiceHandler);
            mProcessVideoServiceHandler = null;
        }

        // Cancels the filter task with interruption, unless it is already canceled.
        if (null != filterVideoTask && !filterVideoTask.isCancelled()) {
            filterVideoTask.cancel(true);
        }

        // Callbacks that arrive later see this flag, and the filter callback then deletes its
        // output instead of encoding.
        this.canceled = true;
        okButton = cancelButton = openButton = null;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_save_local;
    }

}
