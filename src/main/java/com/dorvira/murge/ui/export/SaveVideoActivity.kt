/*
 * Downloads one recording's video into a cache folder, runs ffmpeg over it in several steps, then
 * shows the result and copies it to the public Movies folder. onCreate builds the video URL and
 * asks for storage permission, and doDownload streams the file to disk. Control then runs
 * onFileDownloaded → loadMetadata → onMetadataLoaded → processFile → onFileProcessed → doConcat →
 * doSave, each step starting the next from its callback. All steps share the single VideoInfo in
 * info and the fixed paths BASE_DIR and OUTPUT_FILENAME. The canceled flag, set in onDestroy, and
 * the isDestroyed checks stop the chain and screen updates once the activity is gone.
 */
package com.dorvira.murge.ui.export

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import butterknife.ButterKnife
import butterknife.OnClick

import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.Constants
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ProgressBarView
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.io.FileUtils
import com.dorvira.murge.R
import com.dorvira.murge.view.MurgeVideoPlayer

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.regex.Pattern

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler

import okio.buffer
import okio.sink

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class SaveVideoActivity : BaseActivity() {
    /**
     * Read from the Constants.ITEM_ID extra in onCreate.
     */
    internal var recordingId: Long? = null
    /**
     * Set true only in onDestroy; download and ffmpeg callbacks and log check it so that no later
     * step or screen update runs after that.
     */
    var canceled = false
    /**
     * Holds the same object as info; deleteTmpFiles walks it to remove downloaded clips. It is set
     * to null in onDestroy.
     */
    private var infoArray: ArrayList<VideoInfo>? = ArrayList()
    /**
     * Filled in stages: url in onCreate, then codec, fps and hasAudio from loadMetadata's output
     * parsing, which needsProcessing then reads.
     */
    private val info = VideoInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_video)
        ButterKnife.bind(this)
        // getLongExtra returns 0 when the extra is missing, so recordingId is never null here and
        // the !! below cannot throw.
        recordingId = intent.getLongExtra(Constants.ITEM_ID, 0)

        // Make a folder to store the files before copying them here
        BASE_DIR.mkdirs()

        // With no cached recording for this id the screen closes before any download starts.
        val recording = ObjectCache.getRecording(recordingId!!)
        if (recording == null) {
            finish()
            return
        }
        info.url = MyApplication.getRecordingVideoUrl(recording.user, recording.id, recording.secretKey)
        infoArray!!.add(info)

        // Generated by PermissionsDispatcher for @RuntimePermissions; it runs doDownload once
        // WRITE_EXTERNAL_STORAGE is granted, or permissionsDenied if it is refused.
        doDownloadWithPermissionCheck()
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun doDownload() {
        log("Downloading...", true)

        val url = info.url

        // The body is written to disk inside flatMap, so the write runs on the io scheduler and
        // only the finished File reaches the observer on the main thread.
        DorviRaEngine.retroFitManager().downloadFile(url)
                .flatMap { responseBodyResponse ->
                    Observable.create(ObservableOnSubscribe<File> { emitter ->
                        try {
                            // The file is named after the URL's last path segment inside BASE_DIR,
                            // e.g. ".../v/clip.mp4" becomes BASE_DIR/clip.mp4.
                            val f = getLocalFilePath(url!!)
                            val sink = f.sink().buffer()
                            // you can access body of response
                            responseBodyResponse.body()!!.use { body ->
                                sink.use { it.writeAll(body.source()) }
                            }
                            emitter.onNext(f)
                            emitter.onComplete()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            // Only IOException is caught here and passed on to onError below.
                            emitter.onError(e)
                        }
                    })
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<File>() {
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        Log.d("downloadFile", "Error " + e.message)
                        // The chain stops here; nothing is retried.
                        log("Download failed: " + e.message, true)
                    }

                    override fun onNext(file: File) {
                        // If the activity was destroyed during the download, the file stays on
                        // disk but no processing starts.
                        if (!canceled) {
                            Log.d("downloadFile", "File downloaded to " + file.absolutePath)
                            onFileDownloaded()
                        }
                    }

                    override fun onComplete() {
                        Log.d("downloadFile", "onCompleted")
                    }
                })
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun permissionsDenied() {
        UiUtil.showInfo("Permission required to save Video")
        finish()
    }

    /**
     * Runs ffmpeg with an input and no output, only for the stream description it prints; each
     * printed line arrives in onProgress and is parsed there.
     */
    private fun loadMetadata() {
        // Return if destroyed
        if (isDestroyed)
            return

        var cmd = "-i " + getLocalFilePath(info.url!!).absolutePath
        log(getString(R.string.findong_codec_settings))

        // Arguments come from splitting on spaces, so the file paths used here must not contain
        // spaces.
        MyApplication.executeWhenReady(cmd.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray(), object : ExecuteBinaryResponseHandler() {
            internal var codec = ""
            internal var fps = ""

            override fun onProgress(message: String?) {
                System.out.println("FFMPEG:" + message!!)

                // E.g. a line "    major_brand     : isom" sets codec to "isom".
                var matcher = Pattern.compile(" +major_brand +: ([a-zA-Z0-9]+)").matcher(message)
                if (matcher.find()) {
                    codec = matcher.group(1)
                    log("major_brand: $codec")
                    info.codec = codec
                }

                // E.g. "Stream #0:0: Video: h264 ..., 29.97 fps, 29.97 tbr, ..." yields "29.97"; a
                // later matching line overwrites an earlier one.
                matcher = Pattern.compile(".+, ([.0-9]+) fps,.+").matcher(message)
                if (matcher.find()) {
                    fps = matcher.group(1)
                    log("FPS: $fps")
                    info.fps = fps
                }

                // Any line containing "Audio" marks the clip as having sound; the flag is never
                // set back to false.
                matcher = Pattern.compile(".+Audio.+").matcher(message)
                if (matcher.find()) {
                    info.hasAudio = true
                }
            }

            // onFinish follows both success and failure, so processing goes on with whatever
            // fields were matched.
            override fun onFinish() {
                onMetadataLoaded()
            }
        })
    }

    /**
     * Re-encodes into a sibling file, then gives that file the original name so later steps keep
     * using the same path.
     */
    fun processFile() {
        if (isDestroyed)
            return

        if (!needsProcessing()) {
            onFileProcessed()
            return
        }

        log("Processing Video...", true)

        val url = info.url
        val source = getLocalFilePath(url!!).absolutePath
        // E.g. BASE_DIR/clip.mp4 becomes BASE_DIR/clip_1.mp4; deleting first clears a leftover
        // from an earlier run.
        val destination = source.replace(".mp4", "_1.mp4")
        File(destination).delete()

        // Re-encode at 29.97 fps, adding a silent audio track when the clip has none
        var cmd = "-i $source"

        if (info.hasAudio) {
            cmd += " -c:a copy"
        } else {
            // lavfi's anullsrc supplies a silent 44.1 kHz stereo input, and -shortest ends the
            // output with the shorter stream, the video.
            cmd += " -f lavfi -i anullsrc=cl=stereo:r=44100 -shortest"
        }

        cmd += " -threads 5 -preset ultrafast"
        // 30000/1001 is 29.97 fps, the value needsProcessing compares against; -vsync 1 duplicates
        // or drops frames to keep that rate constant.
        cmd += " -r 30000/1001"
        cmd += " -vsync 1"

        cmd += " " + destination
        System.out.println("EXECUTE($cmd)")

        MyApplication.executeWhenReady(cmd.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray(), object : ExecuteBinaryResponseHandler() {
            override fun onSuccess(message: String?) {
                File(source).delete()
                // Only on success does the re-encoded file replace the download; on failure the
                // original download stays in place and is used as it is.
                File(destination).renameTo(File(source))
            }

            override fun onFailure(message: String?) {
            }

            override fun onProgress(message: String?) {
                println(message)
            }

            override fun onStart() {

            }

            override fun onFinish() {
                // Runs after success or failure alike, so doConcat always follows unless the
                // activity was destroyed.
                if (!canceled) onFileProcessed()
            }
        })

    }

    // A clip needs re-encoding when it has no audio, or is an isom clip that is not 29.97 fps
    private fun needsProcessing(): Boolean {
        // Cases: no audio gives true; audio with brand "isom" and fps "25" gives true; "isom" at
        // "29.97" gives false; any other brand gives false. When hasAudio is true, codec must have
        // been matched or the !! below throws.
        if (!info.hasAudio) {
            return true
        } else if (info.codec!!.equals("isom", ignoreCase = true)) {
            return info.fps != "29.97"
        }
        return false
    }

    private fun onMetadataLoaded() {
        processFile()
    }

    private fun onFileDownloaded() {
        if (isDestroyed)
            return

        log("Video Downloaded", true)
        loadMetadata()
    }

    private fun onFileProcessed() {
        if (isDestroyed)
            return

        log("Video Processed", true)
        doConcat()
    }

    /**
     * Overlays watermark.png on the processed clip and writes OUTPUT_FILENAME. The overlay sits 10
     * px from the right edge at y = main_h/2 + main_w/2 − overlay_h − 10; for a 720×1280 frame and
     * a 100×50 image that is x 610, y 940.
     */
    fun doConcat() {
        log(getString(R.string.joining_videos), true)

        val destination = OUTPUT_FILENAME
        // If it exists, delete
        File(destination).delete()


        // Builds the same path getLocalFilePath(info.url) returns, since the substring keeps the
        // leading '/'.
        var cmd = "-i " + BASE_DIR.absolutePath + info.url!!.substring(info.url!!.lastIndexOf("/"))

        //
        // Watermark
        //
        cmd += " -i " + getWatermarkFilename("watermark.png")

        // Audio codec
        cmd += " -c:a copy"

        // Watermark
        cmd += " -filter_complex overlay=main_w-overlay_w-10:main_h/2+main_w/2-overlay_h-10"

        cmd += " -threads 0 -preset ultrafast"
        // Caps the video bitrate at 1000k with a buffer of the same size.
        cmd += " -bufsize 1000k -maxrate 1000k"

        // Fast start
        cmd += " -movflags +faststart"
        // Same constant 29.97 fps as processFile.
        cmd += " -r 30000/1001"
        cmd += " -vsync 1"

        cmd += " " + destination
        System.out.println("EXECUTE($cmd)")

        MyApplication.executeWhenReady(cmd.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray(), object : ExecuteBinaryResponseHandler() {
            // Set by the failure and success callbacks and read once in onFinish.
            internal var errorMessage: String? = ""
            internal var success: Boolean = false

            override fun onStart() {}

            override fun onFailure(message: String?) {
                errorMessage = message
            }

            override fun onSuccess(message: String?) {
                success = true
            }

            override fun onProgress(message: String?) {
                println(message)
            }

            override fun onFinish() {
                // After the activity is destroyed, the screen update, the save and the temporary
                // file deletion are all skipped.
                if (canceled)
                    return

                val status: String
                if (!success) {
                    status = "ERROR:" + errorMessage!!
                } else {
                    status = "Finished"
                }

                log(status)

                println("onFinish")
                // Removes files.txt and each downloaded clip; OUTPUT_FILENAME is kept for the
                // player, doSave and doShare.
                deleteTmpFiles()
                findViewById<RelativeLayout>(R.id.rlTopContainerProgressBar).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.progress_info).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.share_button).visibility = View.VISIBLE

                val videoPlayer = findViewById<MurgeVideoPlayer>(R.id.video)
                videoPlayer.visibility = View.VISIBLE
                videoPlayer.setLoop(true)
                videoPlayer.setAutoplay(true)
                // Plays the copy in the cache folder, not the one saved to Movies.
                videoPlayer.setData(OUTPUT_FILENAME, "")
                videoPlayer.shouldProgressBarBeInvisible(true)

                val pbv = findViewById<ProgressBarView>(R.id.videoProgressBar)
                // The file is local, so the bar is marked fully buffered on a 0–100 scale.
                pbv.setMax(100)
                pbv.setBuffered(100)
                findViewById<MurgeVideoPlayer>(R.id.video).setListener(object : MurgeVideoPlayer.MurgeVideoPlayerListener {
                    override fun onVideoPlayed() {}

                    override fun onVideoProgress(progress: Int) {
                        // Progress updates are posted to the UI thread of the activity
                        // MyApplication returns before the bar is touched.
                        MyApplication.getActivity().runOnUiThread {
                            if (findViewById<ProgressBarView>(R.id.videoProgressBar) != null) {
                                findViewById<ProgressBarView>(R.id.videoProgressBar).setProgress(progress.toLong())
                            }
                        }
                    }

                    override fun onVideoFinished() {}
                })

                // Called whether or not ffmpeg succeeded; if no output file exists, opening it
                // throws and doSave shows its failure message.
                doSave()
            }
        })

    }

    /**
     * Keeps the tail of the message so the result is at most 255 characters: with type "ERROR" and
     * a 300-character message the start is 300−255+1+5 = 51, keeping 249 characters, 5+1+249 = 255
     * in all.
     */
    private fun formatErrorMessage(type: String, message: String): String {
        var message = message
        message = type + ":" + message.substring(Math.max(0, message.length - 255 + 1 + type.length))
        return message
    }

    /**
     * File.delete only returns false when a file is missing, so files that are already gone cause
     * no error.
     */
    fun deleteTmpFiles() {
        File(BASE_DIR.absolutePath + "/files.txt").delete()
        for (info in infoArray!!) {
            info.url?.let { getLocalFilePath(it).delete() }
        }
    }

    /**
     * Always writes to logcat; the on-screen text changes only when toScreen is true and the
     * activity is not canceled.
     */
    private fun log(s: String, toScreen: Boolean = false) {
        Log.d("FFMPEG", s)
        if (toScreen && !canceled) {
            val progressTextView = findViewById<TextView>(R.id.progress_text)
            progressTextView.text = s
        }
    }

    /**
     * Copies the cached output into the public Movies folder, then broadcasts a media scan so
     * gallery apps list the new file.
     */
    fun doSave() {
        val dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES)
        val `in`: FileInputStream
        try {
            `in` = FileInputStream(File(OUTPUT_FILENAME))
            val file = File(dir,
                    "murge_" + System.currentTimeMillis() / 1000 + ".mp4")
            dir.mkdirs()
            val out = FileOutputStream(file)
            FileUtils.copyFile(`in`, out)
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            UiUtil.showInfo(R.string.video_saved)
        } catch (e: IOException) {
            e.printStackTrace()
            UiUtil.showInfo("Failed to save video")
        }

    }

    @OnClick(R.id.share_button)
    fun doShare() {
        // Share video file with other apps
        val share = Intent(Intent.ACTION_SEND)
        share.type = "video/*"
        val videoFile = File(OUTPUT_FILENAME)
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(
                this@SaveVideoActivity,
                "com.dorvira.murge.fileprovider",
                videoFile)
        share.putExtra(Intent.EXTRA_STREAM,
                uri)
        // Ask the user to select the application
        startActivity(Intent.createChooser(share, "Share video using"))
    }

    @OnClick(R.id.back_button)
    fun onBackButtonClicked() {
        onBackPressed()
    }

    @OnClick(R.id.video)
    fun onVideoClicked() {
        findViewById<MurgeVideoPlayer>(R.id.video).togglePlay()
    }

    // Get Watermark path
    private fun getWatermarkFilename(assetName: String): String {
        // The asset is copied into the cache each call, replacing any earlier copy; if the copy
        // fails the path is still returned.
        val dir = "${DorviRaEngine.getCacheDir()}/DorviRa/"
        val assetManager = assets
        try {
            val `in` = assetManager.open(assetName)

            val out = File(dir, assetName)
            FileUtils.copyFile(`in`, FileOutputStream(out))
        } catch (e: IOException) {
            log("Failed to copy asset file: $assetName", false)
        }

        return dir + assetName
    }

    /**
     * Setting canceled stops ffmpeg and download callbacks that finish after this point.
     */
    public override fun onDestroy() {
        super.onDestroy()
        canceled = true
        if (findViewById<MurgeVideoPlayer>(R.id.video) != null) {
            findViewById<MurgeVideoPlayer>(R.id.video).destroy()
        }
        infoArray = null
    }

    public override fun onResume() {
        super.onResume()
        // The player becomes visible only when doConcat finishes, so resume and pause act on it
        // only after that.
        if (findViewById<MurgeVideoPlayer>(R.id.video).visibility == View.VISIBLE) {
            findViewById<MurgeVideoPlayer>(R.id.video).setAutoplay(true)
            findViewById<MurgeVideoPlayer>(R.id.video).play()
        }
    }


    public override fun onPause() {
        super.onPause()
        if (findViewById<MurgeVideoPlayer>(R.id.video).visibility == View.VISIBLE) {
            findViewById<MurgeVideoPlayer>(R.id.video).pause()
        }
    }

    @SuppressLint("MissingSuperCall")
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                                   grantResults: IntArray) {
        // Passes the result to the handler PermissionsDispatcher generates, which then runs
        // doDownload or permissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Per-clip state shared by the download, metadata, processing and concat steps.
     */
    private class VideoInfo {
        internal var url: String? = null
        internal var hasAudio: Boolean = false
        internal var codec: String? = null
        internal var fps: String? = null
    }

    companion object {

        private val MAX_VIDEOS = 100
        private val IDS_PARAM = "ids"
        /**
         * Cache folder for the downloaded clip, its re-encoded copy and the final output; onCreate
         * creates it.
         */
        internal val BASE_DIR = File(DorviRaEngine.getCacheDir() + "/DorviRa/ExportedRecordings")
        internal val OUTPUT_FILENAME = BASE_DIR.absolutePath + "/murge.mp4"

        // Return the local file path that contains this url
        fun getLocalFilePath(url: String): File {
            return File(BASE_DIR, url.substring(url.lastIndexOf('/')))
        }
    }

}
