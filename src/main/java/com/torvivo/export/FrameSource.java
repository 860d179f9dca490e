package com.torvivo.export;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.torvivo.shaders.Shader;

/**
 * The decoder's output: a Surface over a SurfaceTexture bound to an external OES texture in the
 * current GL context. Frame-available callbacks run on a thread of their own, so the decoding
 * thread can wait for them. feed() hands the decoder its input.
 */
final class FrameSource implements SurfaceTexture.OnFrameAvailableListener {
    private static final long FRAME_TIMEOUT_MS = 2500;

    private final Object mFrameLock = new Object();
    private boolean mFrameAvailable;
    private boolean mInputDone;

    private final int mTextureId;
    private final HandlerThread mCallbackThread;
    private final SurfaceTexture mSurfaceTexture;
    private final Surface mSurface;
    private final float[] mSTMatrix = new float[16];

    FrameSource() {
        mTextureId = Shader.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mCallbackThread = new HandlerThread("FrameSource");
        mCallbackThread.start();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this, new Handler(mCallbackThread.getLooper()));
        mSurface = new Surface(mSurfaceTexture);
    }

    Surface getSurface() {
        return mSurface;
    }

    int getTextureId() {
        return mTextureId;
    }

    /**
     * The transform of the latest image, for Shader.draw.
     */
    float[] getTransformMatrix() {
        return mSTMatrix;
    }

    /**
     * Queues the extractor's next sample into a free input buffer of the decoder, or the end of
     * the stream once there is none. Returns whether anything was queued.
     */
    boolean feed(MediaExtractor extractor, MediaCodec decoder, long timeoutUs) {
        if (mInputDone) {
            return false;
        }
        int index = decoder.dequeueInputBuffer(timeoutUs);
        if (index < 0) {
            return false;
        }
        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
        if (size < 0) {
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mInputDone = true;
        } else {
            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
            extractor.advance();
        }
        return true;
    }

    /**
     * Waits for the frame the decoder just rendered and latches it into the texture.
     */
    void awaitNewImage() {
        synchronized (mFrameLock) {
            long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!mFrameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("Timed out waiting for a video frame");
                }
                try {
                    mFrameLock.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            mFrameAvailable = false;
        }
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mFrameLock) {
            mFrameAvailable = true;
            mFrameLock.notifyAll();
        }
    }

    void release() {
        mSurface.release();
        mSurfaceTexture.release();
        mCallbackThread.quitSafely();
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
    }

    /** Stops a codec, if it was started, and releases it; null is left alone. */
    static void stopAndRelease(MediaCodec codec) {
        if (codec == null) return;
        try {
            codec.stop();
        } catch (IllegalStateException e) {
            // not started
        }
        codec.release();
    }
}
