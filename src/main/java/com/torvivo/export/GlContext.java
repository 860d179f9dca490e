/*
 * Sets up an EGL display, a GLES 2 context and one drawing surface, either a window surface over
 * an encoder's input Surface or an off-screen pbuffer, through the two factory methods, with the
 * private constructor choosing a config that fits that surface kind. After makeCurrent, the caller
 * renders with GLES, stamps each frame with setPresentationTime and pushes it with swapBuffers, or
 * reads it back to a JPEG with saveFrame. Each EGL step goes through check, which turns a failure
 * into a RuntimeException carrying the EGL error code.
 */
package com.torvivo.export;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An EGL14 GLES2 context with one surface: an encoder's input Surface (recordable) or an
 * off-screen pbuffer. Made current on the calling thread, which must then do all GL work.
 */
final class GlContext {
    /**
     * Config attribute requested only for a recordable surface, so the chosen config can feed a
     * video encoder's input Surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;
    private EGLConfig mConfig;
    /**
     * Set only by forSurface; release releases it, so this object owns that Surface from then on.
     */
    private Surface mWindow;

    static GlContext forSurface(Surface surface) {
        GlContext gl = new GlContext(true);
        gl.mWindow = surface;
        // The attribute list holds only its terminator, so the surface takes its size from the
        // Surface itself.
        gl.mSurface = EGL14.eglCreateWindowSurface(gl.mDisplay, gl.mConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        check("eglCreateWindowSurface", gl.mSurface != null && gl.mSurface != EGL14.EGL_NO_SURFACE);
        return gl;
    }

    static GlContext forPbuffer(int width, int height) {
        GlContext gl = new GlContext(false);
        // Size of the off-screen surface in pixels; saveFrame reads from the origin of this area.
        int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        gl.mSurface = EGL14.eglCreatePbufferSurface(gl.mDisplay, gl.mConfig, attribs, 0);
        check("eglCreatePbufferSurface", gl.mSurface != null && gl.mSurface != EGL14.EGL_NO_SURFACE);
        return gl;
    }

    private GlContext(boolean recordable) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        check("eglGetDisplay", mDisplay != null && mDisplay != EGL14.EGL_NO_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1];
        // neither is used afterwards.
        check("eglInitialize", EGL14.eglInitialize(mDisplay, version, 0, version, 1));

        // For a pbuffer the last pair becomes EGL_NONE, 1, so the list ends there and the 1 and
        // final EGL_NONE are ignored, requesting no recordable flag.
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, recordable ? EGL14.EGL_WINDOW_BIT : EGL14.EGL_PBUFFER_BIT,
                recordable ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one config; numConfigs[0] of 0 means nothing matched, which is reported
        // as a failure.
        check("eglChooseConfig", EGL14.eglChooseConfig(mDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)
                && numConfigs[0] > 0);
        mConfig = configs[0];

        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        check("eglCreateContext", mContext != null && mContext != EGL14.EGL_NO_CONTEXT);
    }

    void makeCurrent() {
        // The same surface is bound for drawing and reading, so saveFrame reads what the last draw
        // wrote.
        check("eglMakeCurrent", EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext));
    }

    void swapBuffers() {
        check("eglSwapBuffers", EGL14.eglSwapBuffers(mDisplay, mSurface));
    }

    /**
     * The time stamp the encoder gives the next swapped frame.
     */
    void setPresentationTime(long nsecs) {
        // Must come before the swapBuffers of the frame it stamps.
        EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, nsecs);
    }

    /**
     * Reads the current frame buffer (width x height from the origin) and writes it as a JPEG,
     * upright and turned by rotation degrees clockwise.
     */
    void saveFrame(int width, int height, int rotation, String path) throws IOException {
        // Four bytes per RGBA pixel, so a 1280 x 720 frame needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();

        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(pixels);
        // GL rows start at the bottom
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postScale(1f, -1f);
        // Rotation follows the flip, so with 90 a 1280 x 720 frame comes out 720 x 1280.
        matrix.postRotate(rotation);
        Bitmap frame = Bitmap.createBitmap(raw, 0, 0, width, height, matrix, true);

        OutputStream out = new FileOutputStream(path);
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // Runs even if compress throws, so the file is closed and both bitmaps are freed.
            out.close();
            raw.recycle();
            frame.recycle();
        }
    }

    void release() {
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first lets the surface and context be destroyed at once rather than kept
            // alive while current.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mDisplay, mSurface);
            }
            if (mContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mDisplay, mContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }
        if (mWindow != null) {
            mWindow.release();
        }
        // With the handles reset, a second call to release does nothing.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mSurface = EGL14.EGL_NO_SURFACE;
        mWindow = null;
    }

    private static void check(String op, boolean ok) {
        if (!ok) {
            // eglGetError reports the last error on this thread, so check has to run straight
            // after the call it judges.
            throw new RuntimeException(op + " failed: EGL error 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }
}
