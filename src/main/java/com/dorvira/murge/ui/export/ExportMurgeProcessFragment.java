/*
 * Turns a list of recordings into one joined, watermarked video file and then plays it with save
 * and share actions. Work runs as four passes over infoArray: download every file, probe each with
 * ffmpeg for brand, frame rate and audio, re-encode those that need it, then concatenate all into
 * murge.mp4. Each pass is chained index by index: a step's completion callback starts the next
 * index, and the last index starts the next pass, so only one job runs at a time. The canceled
 * flag, set in onDestroy, and the isAttached checks stop the chain once the fragment is gone.
 */
package com.dorvira.murge.ui.export;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.model.io.FileUtils;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.view.MurgeVideoPlayer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import okio.BufferedSink;
import okio.Okio;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * The RuntimePermissions annotation makes the permissions library generate
 * ExportMurgeProcessFragmentPermissionsDispatcher, which is used to run doSave after a storage
 * permission check.
 */
@RuntimePermissions
public class ExportMurgeProcessFragment extends BaseFragment {

    /**
     * Filled from the fragment arguments in onCreateView and sent with the analytics events.
     */
    ArrayList<Long> recordingIds = new ArrayList<>();

    /**
     * One entry per recording found in ObjectCache, in argument order; the index passed through
     * every pass is an index into this list.
     */
    ArrayList<VideoInfo> infoArray = new ArrayList<>();
    /**
     * Only the first 100 IDs are looked at; IDs past that are dropped silently.
     */
    private static final int MAX_VIDEOS = 100;
    /**
     * Shared by all instances, so downloads, temp files and the output of one export use the same
     * folder and file names.
     */
    private static final File BASE_DIR = new File(DorviRaEngine.getCacheDir() + "/DorviRa/ExportedRecordings");
    private static final String OUTPUT_FILENAME = BASE_DIR.getAbsolutePath() + "/murge.mp4";

    @BindView(R.id.progressView)
    ProgressBarView progressBarView;
    
    @BindView(R.id.rl_container_progressbar)
    RelativeLayout rlContainerProgressbar;

    @BindView(R.id.share_button)
    ViewGroup shareButton;

    @BindView(R.id.ig_share_button)
    ViewGroup igShareButton;

    @BindView(R.id.save_button)
    TextView saveButton;

    @BindView(R.id.video)
    MurgeVideoPlayer video;

    @BindView(R.id.progress_holder)
    View progressHolder;

    @BindView(R.id.top_bar)
    View topBar;

    @BindView(R.id.statusText)
    TextView statusText;

    private static final String IDS_PARAM = "ids";

    public static ExportMurgeProcessFragment newInstance(ArrayList<Long> ids) {
        ExportMurgeProcessFragment fragment = new ExportMurgeProcessFragment();
        Bundle args = new Bundle();
        args.putSerializable(IDS_PARAM, ids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.INSTANCE.sendScreenViewEvent("GemPreview");
        View view = inflater.inflate(R.layout.fragment_export_murge_process, container, false);
        unbinder = ButterKnife.bind(this, view);
        MurgeFonts.setStyle(shareButton, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(igShareButton, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(saveButton, MurgeFonts.Style.SEMIBOLD);

        // A null argument list would fail at the size check below, so newInstance must always be
        // given a list.
        recordingIds = (ArrayList<Long>)getArguments().getSerializable(IDS_PARAM);
        BASE_DIR.mkdirs();

        // IDs whose recording is missing from ObjectCache are skipped, so infoArray can be shorter
        // than the argument list.
        for(int i=0; i<Math.min(MAX_VIDEOS, recordingIds.size()); i++) {
            RecordingVO rec = ObjectCache.getRecording(recordingIds.get(i));
            if (rec!=null) {
                VideoInfo info = new VideoInfo();
                info.url = MyApplication.getRecordingVideoUrl(rec.user, rec.id, rec.secretKey);
                infoArray.add(info);
            }
        }

        // With no usable recording there is nothing to join, so the activity is closed.
        if (infoArray.size()>0) {
            downloadFiles();
        } else {
            getActivity().finish();
        }

        return view;
    }

    private class VideoInfo {
        String url;
        String codec;
        String fps;
        boolean hasAudio;
    }

    /**
     * Keeps the tail of msg so the result stays near 255 characters, e.g. a 10-character intro and
     * a 300-character msg keep msg from offset 56: 10 + 1 + 244 = 255.
     */
    private static String formatErrorMessage(String intro, String msg) {
        return intro+":"+msg.substring(Math.max(0, msg.length() - 254+intro.length()));
    }

    /**
     * Downloads one entry to its local path; on success onFileDownloaded starts the next index or
     * the metadata pass.
     */
    public void downloadFile(int index) {
        if (!isAttached()) {
            return;
        }

        int size = infoArray.size();
        log(getString(R.string.downloading_x_of_y, ""+(index+1), ""+size), true);

        String url = infoArray.get(index).url;
        // The response body is streamed to disk inside the flatMap, so the write runs on the io
        // scheduler rather than the main thread.
        DorviRaEngine.retroFitManager().downloadFile(url).flatMap(response->{
            return Observable.<File>create(emitter->{
                try {
                    File outFile = getLocalFilePath(url);
                    try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(outFile))) {
                        bufferedSink.writeAll(response.body().source());
                    }
                    emitter.onNext(outFile);
                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<File>() {
            @Override
            public void onComplete() {
                Log.d("downloadFile", "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.d("downloadFile", "Error "+e.getMessage());
                // A failed download stops the chain: onFileDownloaded is not called, so no later
                // file or pass runs and the status text keeps the error.
                log("Download failed: " + e.getMessage(), true);
            }

            @Override
            public void onNext(File file) {
                // Skips continuing once onDestroy has set canceled, because the lists and views
                // are no longer usable.
                if (!canceled) {
                    Log.d("downloadFile", "File downloaded to " + file.getAbsolutePath());
                    onFileDownloaded(index);
                }
            }
        });

    }

    /**
     * Set only in onDestroy and checked by every async callback before it touches views or starts
     * the next step.
     */
    private boolean canceled = false;

    private File getLocalFilePath(String url) {
        String path = url.substring(url.lastIndexOf('/'));
        File outFile = new File(BASE_DIR, path);
        return outFile;
    }

    private void loadMetadata(int index) {
        if (!isAttached()) return;
        VideoInfo info = infoArray.get(index);
        // ffmpeg run with only an input prints the stream details to its output; the path must
        // contain no spaces because the arguments are made by splitting on spaces.
        final String[] params = ("-i " + getLocalFilePath(info.url).getAbsolutePath()).split(" ");
        log(getString(R.string.findong_codec_settings));
        MyApplication.executeWhenReady(params, new ExecuteBinaryResponseHandler() {

            // Last matched values, also copied into info as soon as they are found.
            String codec = "";
            String fps = "";

            @Override
            public void onProgress(String message) {
                System.out.println("FFMPEG:" + message);

                // Reads the container brand from a line like "    major_brand     : isom", giving
                // "isom".
                Pattern r2 = Pattern.compile(" +major_brand +: ([a-zA-Z0-9]+)");
                Matcher m2 = r2.matcher(message);
                if (m2.find()) {
                    codec = m2.group(1);
                    log("major_brand: " + codec);
                    info.codec = codec;
                }

                // Reads the frame rate from a stream line like "..., 29.97 fps, ...", giving
                // "29.97".
                Pattern r = Pattern.compile(".+, ([.0-9]+) fps,.+");
                Matcher m = r.matcher(message);
                if (m.find()) {
                    fps = m.group(1);
                    log("FPS: " + fps);
                    info.fps = fps;
                }

                // Any output line containing "Audio" marks the file as having sound; the flag is
                // never cleared again.
                r = Pattern.compile(".+Audio.+");
                m = r.matcher(message);
                if (m.find()) {
                    info.hasAudio = true;
                }
            }

            @Override
            public void onFinish() {
                // onFinish is used so the chain moves on whether ffmpeg succeeded or failed.
                if (!canceled) {
                    onMetadataLoaded(index);
                }
            }
        });
    }
    
    /**
     * Re-encodes one downloaded file in place when needsProcessing asks for it, otherwise passes
     * straight on to the next index.
     */
    public void processFile(int index) {
        if (!isAttached()) return;
        if (!needsProcessing(index)) {
            onFileProcessed(index);
            return;
        }
        log(getString(R.string.processing_x_of_y, ""+(index+1), ""+infoArray.size()), true);
        VideoInfo info = infoArray.get(index);
        final String filename = getLocalFilePath(info.url).getAbsolutePath();
        // Every ".mp4" in the path is replaced, e.g. /c/abc.mp4 becomes /c/abc_1.mp4.
        final String filename_temp = filename.replace(".mp4", "_1.mp4");
        // No -y flag is passed, so an existing temp file would otherwise stop ffmpeg from writing
        // its output.
        new File(filename_temp).delete();
        String cmd = "-i " + filename;

        if (!info.hasAudio) {
            // Adds an endless silent stereo 44.1 kHz input; -shortest ends the output with the
            // video so the silence does not run on.
            cmd += " -f lavfi -i anullsrc=cl=stereo:r=44100 -shortest";
        } else {
            cmd += " -c:a copy";
        }
        cmd += " -threads 5 -preset ultrafast";
        // 30000/1001 is 29.97 fps, the same rate needsProcessing accepts for "isom" files.
        cmd += " -r 30000/1001";
        // Constant frame rate mode duplicates or drops frames so the output keeps the rate set by
        // -r.
        cmd += " -vsync 1";
        cmd += " " + filename_temp;

        System.out.println("EXECUTE(" + cmd + ")");

        MyApplication.executeWhenReady(cmd.split(" "), new ExecuteBinaryResponseHandler() {

            @Override
            public void onProgress(String message) {
                System.out.println(message);
            }

            @Override
            public void onSuccess(String message) {
                // The re-encoded file takes the original name, so later passes find it at the same
                // path; on failure the original stays.
                new File(filename).delete();
                new File(filename_temp).renameTo(new File(filename));
            }

            @Override
            public void onFinish() {
                if (!canceled) {
                    onFileProcessed(index);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }


    /**
     * Whether the video must be re-encoded (audio track, frame rate, codec) before joining.
     */
    private boolean needsProcessing(int index) {
        // Needs work when there is no audio; for brand "isom" only when fps is not exactly "29.97"
        // (e.g. "30" needs it); otherwise when any file's brand differs from this one. A missing
        // brand is null, and TextUtils.equals treats two nulls as equal.
        VideoInfo info = infoArray.get(index);
        if (!info.hasAudio) return true;
        if ("isom".equalsIgnoreCase(info.codec)) {
            return !"29.97".equals(info.fps);
        }
        for(VideoInfo info1 : infoArray) {
            if (!TextUtils.equals(info1.codec, info.codec)) {
                return true;
            }
        }
        return false;
    }

    private void downloadFiles() {
        downloadFile(0);
    }

    private void onFileDownloaded(int index) {
        // The last index ends the pass, e.g. with 3 entries index 2 starts onAllFilesDownloaded
        // and index 0 or 1 downloads the next file.
        if (index >= infoArray.size()-1) {
            onAllFilesDownloaded();
        } else {
            downloadFile(index+1);
        }
    }
    
    private void onFileProcessed(int index) {
        if (index >= infoArray.size()-1) {
            onAllFilesProcessed();
        } else {
            processFile(index + 1);
        }
    }

    private void onMetadataLoaded(int index) {
        if (index >= infoArray.size()-1) {
            onAllMetadataLoaded();
        } else {
            loadMetadata(index + 1);
        }
    }

    private void onAllMetadataLoaded() {
        processFile(0);
    }

    /**
     * Status text is updated before the metadata pass starts at index 0.
     */
    private void onAllFilesDownloaded() {
        if (!isAttached()) return;
        log(getString(R.string.x_videos_downloaded, ""+infoArray.size()), true);
        loadMetadata(0);
    }

    private void onAllFilesProcessed() {
        if (!isAttached()) return;
        log(getString(R.string.x_videos_processed, ""+infoArray.size()), true);
        doConcat();
    }

    /**
     * Writes a list file for ffmpeg's concat demuxer, joins all entries in list order and overlays
     * the watermark into OUTPUT_FILENAME.
     */
    public void doConcat() {
        log(getString(R.string.joining_videos), true);

        String filename = OUTPUT_FILENAME;

        String filesFile = BASE_DIR.getAbsolutePath()+"/files.txt";
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(filesFile, "UTF-8");
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for(VideoInfo info : infoArray) {
            // Builds the same path getLocalFilePath gives, in the form file '<path>' the concat
            // demuxer reads.
            writer.println("file '"+BASE_DIR.getAbsolutePath()+info.url.substring(info.url.lastIndexOf("/"))+"'");
        }
        writer.close();

        // The previous output is removed because no -y flag is passed.
        new File(filename).delete();
        
        // -safe 0 lets the concat list hold absolute paths.
        String cmd = "-f concat -safe 0 -i " + filesFile;
        cmd += " -i " + getWatermarkFilename("watermark.png");
        cmd += " -c:a copy";
        // Places the watermark 10 px from the right and 10 px above the bottom of a centred square
        // of side main_w, e.g. for 720x1280: y = 640 + 360 - overlay_h - 10, so its bottom edge
        // sits at 990.
        cmd += " -filter_complex overlay=main_w-overlay_w-10:main_h/2+main_w/2-overlay_h-10";
        cmd += " -threads 0 -preset ultrafast";
        // Caps the output bitrate at about 1000 kbit/s.
        cmd += " -bufsize 1000k -maxrate 1000k";
        // Moves the index to the start of the file so playback can begin before the whole file is
        // read.
        cmd += " -movflags +faststart";
        cmd += " -r 30000/1001";
        cmd += " -vsync 1";
        cmd += " " + filename;

        System.out.println("EXECUTE(" + cmd + ")");

        MyApplication.executeWhenReady(cmd.split(" "), new ExecuteBinaryResponseHandler() {

            // Filled in by onSuccess and onFailure and read in onFinish.
            String errorMessage = "";
            boolean success = false;

            @Override
            public void onProgress(String message) {
                System.out.println(message);
            }

            @Override
            public void onSuccess(String message) {
                success = true;

            }

            @Override
            public void onFinish() {

                // After onDestroy the views and lists may be gone, so nothing below may run.
                if (canceled) return;

                log(success ? "Finished" : ("ERROR:" + errorMessage));
                System.out.println("onFinish");

                // Removes the list file and the downloaded inputs; only the joined output is kept.
                deleteTmpFiles();

                // The view switch below runs after both success and failure; only the logged line
                // differs.
                rlContainerProgressbar.setVisibility(View.VISIBLE);
                progressHolder.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                igShareButton.setVisibility(View.VISIBLE);
                video.setVisibility(View.VISIBLE);
                video.setLoop(true);
                video.setAutoplay(true);
                video.setData(OUTPUT_FILENAME, "");
                video.shouldProgressBarBeInvisible(true);
                // The bar uses a 0 to 100 scale with the buffer shown as full, and player progress
                // is posted to it on the UI thread.
                progressBarView.setMax(100);
                progressBarView.setBuffered(100);
                video.setListener(new MurgeVideoPlayer.MurgeVideoPlayerListener() {
                    @Override
                    public void onVideoProgress(int progress) {
                        MyApplication.getActivity().runOnUiThread(()->{
                           // Null check because progressBarView may no longer be set when a late
                           // progress event arrives.
                           if (progressBarView!=null) {
                               progressBarView.setProgress(progress);
                           }
                        });
                    }

                    @Override
                    public void onVideoPlayed() {

                    }

                    @Override
                    public void onVideoFinished() {

                    }
                });
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String message) {
                errorMessage = message;
            }
        });
    }


    private void deleteTmpFiles() {
        new File(BASE_DIR.getAbsolutePath()+"/files.txt").delete();
        for(VideoInfo info : infoArray) {
            getLocalFilePath(info.url).delete();
        }
    }

    private void log(String msg) {
        log(msg, false);
    }

    /**
     * Always writes to logcat; the status text changes only when showUi is set and the export has
     * not been canceled.
     */
    private void log(String msg, boolean showUi) {
        Log.d("FFMPEG", msg);
        if (showUi && !canceled) {
            statusText.setText(msg);
        }
    }

    @OnClick(R.id.save_button)
    protected void onSaveButtonClick() {
        ExportMurgeProcessFragmentPermissionsDispatcher.doSaveWithPermissionCheck(this);
    }

    /**
     * Called by the generated dispatcher only once the storage permission is granted.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    protected void doSave() {
        // Alpha 0.5 also acts as the "already saved" flag. It is set before the copy and cleared
        // again if the copy fails.
        if (saveButton.getAlpha()==0.5f) {
            UiUtil.showInfo(R.string.video_already_saved);
            return;
        }
        Analytics.INSTANCE.sendScreenActionEvent("Share Out", "Destination", "Local", "Recordings", this.recordingIds);
        saveButton.setAlpha(0.5f);
        File filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        try {
            FileInputStream source = new FileInputStream(new File(OUTPUT_FILENAME));
            // The name uses seconds since the epoch, e.g. 1234567 ms gives murge_1234.mp4.
            File file = new File(filename, "murge_" + String.valueOf(System.currentTimeMillis() / 1000) + ".mp4");
            filename.mkdirs();
            FileUtils.copyFile(source, new FileOutputStream(file));
            // The media scan broadcast registers the copied file so it shows up in other apps'
            // media lists.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            getContext().sendBroadcast(mediaScanIntent);
            UiUtil.showInfo(R.string.video_saved);
        } catch (IOException e) {
            e.printStackTrace();
            saveButton.setAlpha(1f);
            UiUtil.showInfo("Failed to save video");
        }

    }

    @OnClick(R.id.share_button)
    protected void doShare() {
        Analytics.INSTANCE.sendScreenActionEvent("Share Out", "Destination", "Local", "Recordings", recordingIds);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        File file = new File(OUTPUT_FILENAME);
        // The content URI uses the authority "com.dorvira.murge.fileprovider", which must match a
        // FileProvider declared for the app, or getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.dorvira.murge.fileprovider", file));
        startActivity(Intent.createChooser(share, "Share video using"));
    }

    @OnClick(R.id.ig_share_button)
    protected void onShareButtonClick() {
        createInstagramIntent("video/*", OUTPUT_FILENAME);
    }

    @OnClick(R.id.back_btn)
    protected void onBackButtonClicked() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.video)
    public void onVideoClicked() {
        video.togglePlay();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the hard-coded package is not installed;
     * that exception and a missing activity both show the same message.
     */
    private void createInstagramIntent(String type, String mediaPath){

        PackageManager pm = this.getActivity().getPackageManager();
        try {
            pm.getPackageInfo("com.instagram.android", 0);
            // Create the URI from the media
            File media = new File(mediaPath);
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.dorvira.murge.fileprovider", media);

            Intent share = new Intent(Intent.ACTION_SEND);

            // Set the MIME type
            share.setType(type);

            // Add the URI to the Intent.
            share.putExtra(Intent.EXTRA_STREAM, uri);

            // Set the Instagram app
            share.setPackage("com.instagram.android");

            // Start the Instagram share activity.
            startActivity(share);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            UiUtil.showInfo(R.string.instagram_not_installed);
        }
    }

    /**
     * Copies the asset into the cache folder on every call and returns the path even when the copy
     * failed, so ffmpeg then gets a missing or stale file.
     */
    private String getWatermarkFilename(String filename) {
        String outputDir = DorviRaEngine.getCacheDir() + "/DorviRa/";
        AssetManager am = getContext().getAssets();
        try {
            InputStream is = am.open(filename);
            File outputFile = new File(outputDir, filename);
            FileUtils.copyFile(is, new FileOutputStream(outputFile));
        } catch (IOException e) {
            log("Failed to copy asset file: " + filename);
        }
        return outputDir + filename;
    }

    public boolean isAttached() {
        return isAdded();
    }

    /**
     * Setting canceled stops pending ffmpeg and download callbacks; the lists are nulled after it,
     * so those callbacks must check canceled or isAttached before reading them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        canceled = true;
        if (video!=null) {
            video.destroy();
        }
        recordingIds = null;
        infoArray = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only once the joined video is shown; while processing the player stays
        // hidden.
        if (video.getVisibility()==View.VISIBLE) {
            video.setAutoplay(true);
            video.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (video.getVisibility()==View.VISIBLE) {
            video.pause();
        }
    }
}
