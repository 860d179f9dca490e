package com.torvivo.export;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

/**
 * The decoder's output: a Surface over a SurfaceTexture bound to an external OES texture in the
 * current GL context. Frame-available callbacks run on a thread of their own, so the decoding
 * thread can wait for them.
 */
final class FrameSource implements SurfaceTexture.OnFrameAvailableListener {
    private static final long FRAME_TIMEOUT_MS = 2500;

    private final Object mFrameLock = new Object();
    private boolean mFrameAvailable;

    private final int mTextureId;
    private final HandlerThread mCallbackThread;
    private final SurfaceTexture mSurfaceTexture;
    private final Surface mSurface;
    private final float[] mSTMatrix = new float[16];

    FrameSource() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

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
