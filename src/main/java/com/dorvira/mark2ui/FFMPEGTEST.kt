/*
 * Runs one FFmpeg job on fixed files in the device's Download folder. The job scales and crops a
 * video to 360x640 portrait, overlays a watermark image and writes the result to a second file.
 * The response handler logs each callback and the elapsed time. Its own fields record success and
 * the error text, but nothing reads them outside the handler.
 */
package com.dorvira.mark2ui

import android.os.Environment
import com.dorvira.android.DorviRaEngine
import com.dorvira.model.io.FileUtils
import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FFMPEGTEST {

    companion object {
        @JvmStatic
        fun go() {
            var videoFile = Environment.getExternalStorageDirectory().absolutePath + "/Download/testvid.mp4"
            var outputFile = Environment.getExternalStorageDirectory().absolutePath + "/Download/testvid2.mp4"
            var logoFile = Environment.getExternalStorageDirectory().absolutePath + "/Download/watermark.png"

            // The command has no -y flag, so an existing output file is deleted first and FFmpeg
            // does not have to ask about overwriting.
            val file = File(outputFile)
            if(file.exists())
                file.delete()

            // The scale grows the video to cover 360x640 and the crop trims it to exactly that
            // size. The overlay sits 10 px from the right edge, at y = 640/2 + 360/2 - h - 10 =
            // 490 - h, so its bottom edge is 150 px above the frame's bottom. Audio is resampled
            // to 44.1 kHz stereo, and the frame rate is about 29.97 fps.
            var command = "-i $videoFile -i $logoFile -ar 44100 -ac 2 -filter_complex scale='360:640:force_original_aspect_ratio=increase',crop='360:640',overlay=main_w-overlay_w-10:main_h/2+main_w/2-overlay_h-10 -threads 0 -preset ultrafast -bufsize 1000k -maxrate 1000k -movflags +faststart -r 30000/1001 -vsync 1 $outputFile"


            val startTime = System.currentTimeMillis()

            // Splitting on single spaces gives one argument per token, so a path containing a
            // space would be broken apart; dropLastWhile removes trailing empty tokens.
            MyApplication.executeWhenReady(command.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray(),object: ExecuteBinaryResponseHandler(){
                internal var mVideoLengthSecs = 0.0
                internal var success = false
                internal var errorMessage = ""

                override fun onStart() {
                    log("onStart")
                }

                override fun onProgress(message:String?) {
                    log("onProgress: ${message!!}")
                }

                override fun onFailure(message: String?) {
                    errorMessage = "ERROR ${message!!}"
                    log("onFailure: $message")
                }

                override fun onSuccess(message:String?) {

                    log("onSuccess: ${message!!}")
                    success = true
                }

                override fun onFinish() {

                    // startTime is taken before the job is handed off, so the figure includes any
                    // wait before FFmpeg started.
                    log("onFinish: >>>>>>> "+ (System.currentTimeMillis() - startTime))
                }
            })
        }

        fun log(text:String){
            println("FFMPEG: $text")
        }

        /**
         * Copies a bundled asset into the DorviRa cache folder. The path is returned even when the
         * copy fails, and the failure is only logged.
         */
        private fun getWatermarkFilename(assetName: String): String {
            val cacheDir = DorviRaEngine.getCacheDir() + "/DorviRa/"

            val assets = MyApplication.getContext().assets

            try {
                val inputStream = assets.open(assetName)

                val f = File(cacheDir,assetName)
                FileUtils.copyFile(inputStream,FileOutputStream(f))
            } catch (e: IOException) {
                log("Failed to copy asset file: $assetName")
            }

            return cacheDir + assetName
        }
    }



}
