/*
 * Produces a filtered copy of a video file, or a plain byte copy when the shader is the default
 * one and no watermark is given. The filtered path reads video and audio through two extractors
 * over the same file. Decoded frames go to a FrameSource surface, are drawn by the shader and the
 * watermark into a GL context over the encoder's input surface, and the encoder output is muxed.
 * The audio samples are copied into the muxer only after the video loop ends. Progress goes to the
 * listener as presentation time over duration, and every codec, GL object and extractor is
 * released in finally blocks.
 */
package com.torvivo.export;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.torvivo.shaders.DefaultShader;
import com.torvivo.shaders.Shader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Writes a filtered copy of a video: each frame is decoded into a texture, drawn through the
 * chosen shader (and the watermark, when one is given) into the encoder's input surface, encoded
 * as H.264 and muxed with the input's audio track, which is copied as it is.
 *
 * The unfiltered case (the default shader and no watermark) copies the file instead. start() runs
 * synchronously and throws on failure.
 */
public class FilterEngine {
    private static final String TAG = "FilterEngine";

    private static final String OUTPUT_MIME = "video/avc";
    private static final int DEFAULT_FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * The wait for each dequeue call, in microseconds.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * If nothing is fed, written or rendered for this long, the loop throws instead of spinning on
     * a stuck codec.
     */
    private static final long STALL_TIMEOUT_MS = 10000;

    /**
     * start() runs on the caller's thread, so onProgress is called on that thread too.
     */
    public interface EncoderListener {
        /**
         * 0..100
         */
        void onProgress(long progress);

        void onError(String message);
    }

    private final String mInputPath;
    private final String mOutputPath;
    private final String mThumbPath;
    private final int mFilterId;
    private final EncoderListener mListener;
    /**
     * May be null; with the default shader, null selects the byte copy.
     */
    private final Bitmap mWatermark;

    public FilterEngine(String inputPath, String outputPath, String thumbPath, int filterId,
                        EncoderListener listener, Bitmap watermark) {
        mInputPath = inputPath;
        mOutputPath = outputPath;
        mThumbPath = thumbPath;
        mFilterId = filterId;
        mListener = listener;
        mWatermark = watermark;
    }

    /**
     * Blocks until the output is complete; a path that is not a regular file, a directory for
     * instance, throws FileNotFoundException before any work.
     */
    public void start() throws IOException {
        if (!new File(mInputPath).isFile()) {
            throw new FileNotFoundException(mInputPath);
        }
        Shader shader = Shader.forId(mFilterId);
        // The class comparison is exact, so a subclass of DefaultShader still goes through
        // filter().
        if (shader.getClass() == DefaultShader.class && mWatermark == null) {
            copy();
        } else {
            filter(shader);
        }
    }

    /**
     * Copies in 64 KiB chunks into a new output file. Progress jumps straight to 100, with no
     * steps in between, and only after the thumbnail.
     */
    private void copy() throws IOException {
        InputStream in = new FileInputStream(mInputPath);
        try {
            OutputStream out = new FileOutputStream(mOutputPath);
            try {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

        if (mThumbPath != null) {
            writeThumbFromFile();
        }
        mListener.onProgress(100);
    }

    /**
     * The copy's thumbnail is the first frame as the platform decodes it. With no frame to be
     * had, no thumbnail is written.
     */
    private void writeThumbFromFile() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(mInputPath);
            // Asks for the sync frame closest to time 0. A RuntimeException from setDataSource or
            // getFrameAtTime counts as no frame, and the retriever is released on either path.
            frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            frame = null;
        } finally {
            retriever.release();
        }
        if (frame == null) {
            Log.w(TAG, "no frame for a thumbnail of " + mInputPath);
            return;
        }
        OutputStream out = new FileOutputStream(mThumbPath);
        try {
            // JPEG at quality 90; the stream is closed even if compress throws.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * Every resource is declared null before the try, so the finally block can release whatever
     * was created before a failure.
     */
    private void filter(Shader shader) throws IOException {
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        GlContext gl = null;
        FrameSource frames = null;
        Watermark watermark = null;

        try {
            videoExtractor = new MediaExtractor();
            // The video and audio each get their own extractor over the same file, so reading
            // audio after the video loop starts from the first audio sample.
            videoExtractor.setDataSource(mInputPath);
            int videoTrack = selectTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                throw new IOException("No video track in " + mInputPath);
            }
            MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);
            videoExtractor.selectTrack(videoTrack);

            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(mInputPath);
            int audioTrack = selectTrack(audioExtractor, "audio/");
            MediaFormat audioFormat = null;
            if (audioTrack >= 0) {
                audioFormat = audioExtractor.getTrackFormat(audioTrack);
                audioExtractor.selectTrack(audioTrack);
            }

            // encoders want even sizes
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH) & ~1;
            // Clearing bit 0 rounds an odd size down: 1081 becomes 1080, and 720 stays 720.
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT) & ~1;
            // The rotation is not applied to pixels here. It goes to the muxer as a hint, to the
            // watermark and to the thumbnail.
            int rotation = inputFormat.containsKey(MediaFormat.KEY_ROTATION) ? inputFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
            // Zero when unknown, which turns off the running progress reports; only the final 100
            // is sent.
            long duration = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, inputFormat.containsKey(MediaFormat.KEY_BIT_RATE)
                    ? inputFormat.getInteger(MediaFormat.KEY_BIT_RATE) : width * height * 5);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                    ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            // createInputSurface has to come between configure and start. The GL context is made
            // current before start(), FrameSource, shader.init and Watermark, since these create
            // GL objects in it.
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            gl = GlContext.forSurface(encoder.createInputSurface());
            gl.makeCurrent();
            encoder.start();

            frames = new FrameSource();
            shader.init();
            if (mWatermark != null) {
                watermark = new Watermark(mWatermark, rotation);
            }

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // The decoder renders into FrameSource's surface, so decoded frames reach GL only as
            // its external texture.
            decoder.configure(inputFormat, frames.getSurface(), null, 0);
            decoder.start();

            muxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);

            // With the identity matrix the shader fills the viewport with the frame unchanged.
            float[] mvpMatrix = new float[16];
            Matrix.setIdentityM(mvpMatrix, 0);
            MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
            int muxerVideoTrack = -1;
            int muxerAudioTrack = -1;
            boolean decoderDone = false;
            boolean encoderDone = false;
            // True from the start when no thumbnail path is given, so the save below is skipped.
            boolean thumbWritten = mThumbPath == null;
            long lastProgress = -1;
            long lastActivity = System.currentTimeMillis();

            // Each pass feeds at most one input sample to the decoder, then drains the encoder and
            // decoder outputs until both report nothing ready.
            while (!encoderDone) {
                if (System.currentTimeMillis() - lastActivity > STALL_TIMEOUT_MS) {
                    throw new IOException("Video codec stalled");
                }

                // feed() returns false when no input buffer is free or the input has already
                // ended.
                if (frames.feed(videoExtractor, decoder, TIMEOUT_US)) {
                    lastActivity = System.currentTimeMillis();
                }

                // the encoder is drained first, so it always has room for the next frame
                boolean encoderOutputAvailable = true;
                boolean decoderOutputAvailable = !decoderDone;
                // The encoder is polled on every turn. A written buffer or a format change loops
                // straight back to it, and the decoder is polled only after the encoder has said
                // try again or returned another status code.
                while (encoderOutputAvailable || decoderOutputAvailable) {
                    int encoderIndex = encoder.dequeueOutputBuffer(encoderInfo, TIMEOUT_US);
                    if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        encoderOutputAvailable = false;
                    } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // every track has to be added before the muxer starts
                        muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                        if (audioFormat != null) {
                            muxerAudioTrack = muxer.addTrack(audioFormat);
                        }
                        muxer.start();
                        continue;
                    } else if (encoderIndex >= 0) {
                        ByteBuffer data = encoder.getOutputBuffer(encoderIndex);
                        if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // the muxer has this from the output format already
                            encoderInfo.size = 0;
                        }
                        if (encoderInfo.size > 0) {
                            if (muxerVideoTrack < 0) {
                                // Data before a format change would have no muxer track to go to,
                                // so this is treated as a failure.
                                throw new IOException("Encoder output before its format");
                            }
                            muxer.writeSampleData(muxerVideoTrack, data, encoderInfo);
                        }
                        // Released with render false, since encoder output is only bytes for the
                        // muxer.
                        encoder.releaseOutputBuffer(encoderIndex, false);
                        lastActivity = System.currentTimeMillis();
                        if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            encoderDone = true;
                            // The break leaves the inner loop, and encoderDone then ends the outer
                            // one.
                            break;
                        }
                        continue;
                    }

                    if (!decoderDone) {
                        int decoderIndex = decoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_US);
                        if (decoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            decoderOutputAvailable = false;
                        } else if (decoderIndex >= 0) {
                            // Buffers of size zero, such as a bare end-of-stream marker, are not
                            // rendered; no frame callback would follow them, and awaitNewImage
                            // would time out.
                            boolean render = decoderInfo.size != 0;
                            decoder.releaseOutputBuffer(decoderIndex, render);
                            if (render) {
                                // Blocks until FrameSource's callback thread reports the frame
                                // that releaseOutputBuffer just sent, then latches it into the
                                // texture.
                                frames.awaitNewImage();
                                GLES20.glViewport(0, 0, width, height);
                                shader.draw(frames.getTextureId(), mvpMatrix, frames.getTransformMatrix(), width, height);
                                if (watermark != null) {
                                    watermark.draw();
                                }
                                if (!thumbWritten) {
                                    // Taken after the shader and the watermark have drawn, so the
                                    // thumbnail shows both; only the first rendered frame is
                                    // saved.
                                    gl.saveFrame(width, height, rotation, mThumbPath);
                                    thumbWritten = true;
                                }
                                // Microseconds to nanoseconds: 33,366 µs becomes 33,366,000 ns,
                                // the timestamp the encoder gives the frame.
                                gl.setPresentationTime(decoderInfo.presentationTimeUs * 1000);
                                gl.swapBuffers();

                                if (duration > 0) {
                                    // Integer division truncates: a frame at 2,500,000 µs of
                                    // 10,000,000 µs gives 25. Math.min keeps a timestamp past the
                                    // stated duration at 100.
                                    long progress = Math.min(100, decoderInfo.presentationTimeUs * 100 / duration);
                                    // Reported only on change, so at most one call per whole
                                    // percent.
                                    if (progress != lastProgress) {
                                        lastProgress = progress;
                                        mListener.onProgress(progress);
                                    }
                                }
                            }
                            if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // Tells the encoder that no more frames will arrive, so it can
                                // emit its own end-of-stream buffer, which ends the outer loop.
                                encoder.signalEndOfInputStream();
                                decoderDone = true;
                                decoderOutputAvailable = false;
                            }
                            lastActivity = System.currentTimeMillis();
                        }
                    } else {
                        decoderOutputAvailable = false;
                    }
                }
            }

            // An audio track exists only once the muxer has started with an audio format, so no
            // check of audioFormat is needed here.
            if (muxerAudioTrack >= 0) {
                copyAudio(audioExtractor, audioFormat, muxer, muxerAudioTrack);
            }
            if (muxerVideoTrack < 0) {
                // Without a format change the muxer was never started, so the method throws before
                // stop().
                throw new IOException("The encoder gave no output");
            }
            muxer.stop();
            // Sent even if the last reported value was lower, as when the duration was unknown.
            mListener.onProgress(100);
        } finally {
            // Codecs stop first so nothing renders into the surfaces while the GL objects and then
            // the context are released.
            FrameSource.stopAndRelease(decoder);
            FrameSource.stopAndRelease(encoder);
            if (watermark != null) {
                watermark.release();
            }
            // The shader and FrameSource objects live in the GL context, so they are deleted only
            // when a context exists, and before it goes.
            if (gl != null) {
                shader.release();
                if (frames != null) {
                    frames.release();
                }
                gl.release();
            }
            if (muxer != null) {
                muxer.release();
            }
            if (videoExtractor != null) {
                videoExtractor.release();
            }
            if (audioExtractor != null) {
                audioExtractor.release();
            }
        }
    }

    /**
     * Reads every sample of the selected audio track into one direct buffer, sized by
     * KEY_MAX_INPUT_SIZE or 256 KiB. Each sample is written with its own time and a key-frame flag
     * when the extractor marks it as sync. A negative read size ends the copy.
     */
    private static void copyAudio(MediaExtractor extractor, MediaFormat format, MediaMuxer muxer, int track) {
        int bufferSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
        ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            info.set(0, size, extractor.getSampleTime(), flags);
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, or -1 when none does.
     * GenerateThumbs uses it too.
     */
    static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws the watermark bitmap over the whole frame, blended by its alpha, turned against the
     * video's rotation so it shows upright.
     */
    private static class Watermark {
        private static final String VERTEX_SHADER =
                "uniform mat4 uMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = uMatrix * aPosition;\n" +
                "    vTextureCoord = aTextureCoord;\n" +
                "}\n";
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n";
        // x, y, u, v: the bitmap's first row at the top of the frame
        private static final float[] QUAD = {
                -1f, -1f, 0f, 1f,
                 1f, -1f, 1f, 1f,
                -1f,  1f, 0f, 0f,
                 1f,  1f, 1f, 0f,
        };

        private final int mProgram;
        private final int mTextureId;
        private final FloatBuffer mQuad;
        /**
         * The rotation about z, given to the vertex shader as uMatrix.
         */
        private final float[] mMatrix = new float[16];

        Watermark(Bitmap bitmap, int rotation) {
            mProgram = Shader.createProgram("the watermark", VERTEX_SHADER, FRAGMENT_SHADER);
            mTextureId = Shader.createTexture(GLES20.GL_TEXTURE_2D);
            // texImage2D fills whichever texture is bound to GL_TEXTURE_2D at this point. The
            // unbind after it leaves that target free for later drawing.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            // Four bytes per float in native order: 16 floats take 64 bytes.
            mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mQuad.put(QUAD).position(0);
            // the player turns the frame clockwise by rotation, so the mark is turned back
            Matrix.setRotateM(mMatrix, 0, rotation, 0f, 0f, 1f);
        }

        void draw() {
            GLES20.glUseProgram(mProgram);
            GLES20.glEnable(GLES20.GL_BLEND);
            // bitmaps are uploaded with premultiplied alpha
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            // Uniform locations are looked up on each draw, not cached.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture"), 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMatrix"), 1, false, mMatrix, 0);

            int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
            int textureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
            mQuad.position(0);
            // A stride of 16 bytes is one vertex of four floats. The position reads two floats
            // from index 0, and the texture coordinate reads two from index 2.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(position);
            mQuad.position(2);
            GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(textureCoord);

            // Four vertices as a strip form two triangles covering all of clip space.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // The attributes, texture and blending are reset so the shader's next frame is drawn
            // without blending.
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(textureCoord);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        void release() {
            // Needs the GL context current; filter() calls it in finally before gl.release().
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            GLES20.glDeleteProgram(mProgram);
        }
    }
}
