/*
 * Writes thumbnails of one video frame, one per shader of a manager. The video track is decoded
 * from the sync frame before the target time until a frame at or past it sits in FrameSource's
 * texture. Each shader then draws that same texture into an offscreen GL context at thumbnail
 * size, and the result is saved as a JPEG. A failing shader is reported and the next is tried, and
 * every resource is released in a finally block.
 */
package com.torvivo.export;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.torvivo.ShaderManagerBase;
import com.torvivo.shaders.Shader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Decodes one frame of a video (about a second in) and renders it through every shader of a
 * manager, each into a JPEG next to the video: "clip.mp4" gives "clip_thumb<shaderId>.jpg".
 */
public class GenerateThumbs {
    /**
     * The longer side of each thumbnail, in pixels.
     */
    private static final int THUMB_SIZE = 320;
    /**
     * The target frame time, one second in microseconds, cut to half the duration for shorter
     * clips.
     */
    private static final long FRAME_TIME_US = 1000000;
    private static final long TIMEOUT_US = 10000;
    private static final long STALL_TIMEOUT_MS = 10000;

    public interface GenerateThumbsListener {
        void onThumbCreated(int shaderId, String filename);

        void onError(String message);
    }

    private final String mInputPath;
    private final ShaderManagerBase mShaderManager;
    private final GenerateThumbsListener mListener;

    public GenerateThumbs(String inputPath, ShaderManagerBase shaderManager, GenerateThumbsListener listener) {
        mInputPath = inputPath;
        mShaderManager = shaderManager;
        mListener = listener;
    }

    /**
     * Extract, decode, edit (one frame per shader) and write. Throws when the video cannot be
     * decoded; a shader that fails is reported through onError and the next one is tried.
     */
    public void testExtractDecodeEditEncodeMuxAudioVideo() throws IOException {
        if (!new File(mInputPath).isFile()) {
            throw new FileNotFoundException(mInputPath);
        }
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        GlContext gl = null;
        FrameSource frames = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(mInputPath);
            int track = FilterEngine.selectTrack(extractor, "video/");
            if (track < 0) {
                throw new IOException("No video track in " + mInputPath);
            }
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);

            int videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            int videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            // 1920 by 1080 gives a scale of 320/1920, so the thumbnail is 320 by 180. Math.max
            // keeps a side of at least 1: a 2000 by 2 video would round its height to 0.
            float scale = (float) THUMB_SIZE / Math.max(videoWidth, videoHeight);
            int width = Math.max(1, Math.round(videoWidth * scale));
            int height = Math.max(1, Math.round(videoHeight * scale));

            // An offscreen pbuffer of thumbnail size, made current before FrameSource creates its
            // texture.
            gl = GlContext.forPbuffer(width, height);
            gl.makeCurrent();
            frames = new FrameSource();

            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, frames.getSurface(), null, 0);
            decoder.start();

            // A 600,000 µs clip gives min(1,000,000, 300,000) = 300,000; an unknown duration gives
            // 0.
            long target = duration > 0 ? Math.min(FRAME_TIME_US, duration / 2) : 0;
            // Decoding has to start at a sync frame, so the seek goes back to one and decodeUntil
            // decodes forward to the target.
            extractor.seekTo(target, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            decodeUntil(extractor, decoder, frames, target);

            float[] mvpMatrix = new float[16];
            Matrix.setIdentityM(mvpMatrix, 0);
            // The extension is cut only when the last dot comes after the last slash:
            // "/v/clip.mp4" gives "/v/clip", while "/a.b/clip" stays as it is.
            String base = mInputPath.lastIndexOf('.') > mInputPath.lastIndexOf('/')
                    ? mInputPath.substring(0, mInputPath.lastIndexOf('.')) : mInputPath;

            // The frame is decoded once; each shader draws the same texture.
            for (int i = 0; i < mShaderManager.numShaders(); i++) {
                int shaderId = mShaderManager.getShaderIdAt(i);
                Shader shader = mShaderManager.createShader(shaderId);
                String filename = base + "_thumb" + shaderId + ".jpg";
                try {
                    shader.init();
                    GLES20.glViewport(0, 0, width, height);
                    GLES20.glClearColor(0f, 0f, 0f, 1f);
                    // Cleared to opaque black so the previous shader's output can't show through.
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    // The shader gets the video's own size, while the viewport is the thumbnail's.
                    shader.draw(frames.getTextureId(), mvpMatrix, frames.getTransformMatrix(), videoWidth, videoHeight);
                    gl.saveFrame(width, height, rotation, filename);
                    mListener.onThumbCreated(shaderId, filename);
                } catch (IOException | RuntimeException e) {
                    mListener.onError(mShaderManager.getShaderName(shaderId) + ": " + e.getMessage());
                } finally {
                    shader.release();
                }
            }
        } finally {
            // The decoder stops before the texture, the context and the extractor are released.
            FrameSource.stopAndRelease(decoder);
            if (frames != null) {
                frames.release();
            }
            if (gl != null) {
                gl.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Renders decoded frames into the texture until one at or after targetUs (or the last one)
     * is there.
     */
    private static void decodeUntil(MediaExtractor extractor, MediaCodec decoder, FrameSource frames, long targetUs)
            throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean haveFrame = false;
        long lastActivity = System.currentTimeMillis();
        // Each pass feeds one sample when an input buffer is free, then polls one output buffer;
        // only rendered buffers count as frames.
        while (true) {
            if (System.currentTimeMillis() - lastActivity > STALL_TIMEOUT_MS) {
                throw new IOException("Video decoder stalled");
            }
            if (frames.feed(extractor, decoder, TIMEOUT_US)) {
                lastActivity = System.currentTimeMillis();
            }
            int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index >= 0) {
                // Buffers of size zero are released without rendering, so no frame callback is
                // awaited for them.
                boolean render = info.size != 0;
                decoder.releaseOutputBuffer(index, render);
                if (render) {
                    frames.awaitNewImage();
                    haveFrame = true;
                }
                lastActivity = System.currentTimeMillis();
                // The loop stops at the first rendered frame at or past the target, as with frames
                // at 0.96 s and 1.0 s for a 1 s target. At end of stream the texture holds the
                // last frame rendered.
                if ((render && info.presentationTimeUs >= targetUs)
                        || (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        // An end of stream with nothing rendered leaves no frame to draw, so the method throws.
        if (!haveFrame) {
            throw new IOException("No frame decoded");
        }
    }
}
