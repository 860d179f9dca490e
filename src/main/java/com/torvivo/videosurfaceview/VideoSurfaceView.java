package com.torvivo.videosurfaceview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.torvivo.shaders.Shader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a MediaPlayer through a SurfaceTexture and draws each frame with the current filter
 * shader. The player only needs its data source set; this view attaches the surface and prepares
 * it once the GL surface exists, then starts it when playWhenReady is set.
 */
public class VideoSurfaceView extends GLSurfaceView {
    private static final String TAG = "VideoSurfaceView";

    private final MediaPlayer mMediaPlayer;
    private final boolean mPlayWhenReady;
    private final VideoRender mRenderer;

    public VideoSurfaceView(Context context, MediaPlayer mediaPlayer) {
        this(context, mediaPlayer, false);
    }

    public VideoSurfaceView(Context context, MediaPlayer mediaPlayer, boolean playWhenReady) {
        super(context);
        mMediaPlayer = mediaPlayer;
        mPlayWhenReady = playWhenReady;
        setEGLContextClientVersion(2);
        mRenderer = new VideoRender();
        setRenderer(mRenderer);
        // frames are drawn when the decoder delivers one, see onFrameAvailable
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Takes a shader id; the new shader is built on the GL thread before the next frame.
     */
    public void setFilter(int shaderId) {
        mRenderer.mPendingShaderId = shaderId;
        requestRender();
    }

    /**
     * Called on the main thread once the player has started after preparing.
     */
    public void onStart() {
    }

    /**
     * Called on the main thread when the player or the shader fails.
     */
    public void onError(String message) {
        Log.e(TAG, message);
    }

    private void postError(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                onError(message);
            }
        });
    }

    private class VideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

        private final float[] mSTMatrix = new float[16];
        private final float[] mMVPMatrix = new float[16];

        private volatile int mPendingShaderId = 0;
        private static final int NO_SHADER = Integer.MIN_VALUE;
        private int mShaderId = NO_SHADER;
        private Shader mShader;

        private int mTextureId;
        private SurfaceTexture mSurfaceTexture;
        private boolean mUpdateSurface = false;
        private boolean mPrepared = false;

        private int mViewWidth;
        private int mViewHeight;

        VideoRender() {
            Matrix.setIdentityM(mSTMatrix, 0);
            Matrix.setIdentityM(mMVPMatrix, 0);
        }

        @Override
        public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
            // a new EGL context: every GL object has to be made again
            mShaderId = NO_SHADER;
            mShader = null;

            mTextureId = Shader.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            mSurfaceTexture.setOnFrameAvailableListener(this);

            Surface surface = new Surface(mSurfaceTexture);
            try {
                mMediaPlayer.setSurface(surface);
                if (!mPrepared) {
                    mPrepared = true;
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (mPlayWhenReady) {
                                mp.start();
                                onStart();
                            }
                        }
                    });
                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            VideoSurfaceView.this.onError("MediaPlayer error " + what + "/" + extra);
                            return true;
                        }
                    });
                    mMediaPlayer.prepareAsync();
                }
            } catch (IllegalStateException e) {
                // the player was released before the surface came up
                postError("MediaPlayer: " + e.getMessage());
            } finally {
                surface.release();
            }

            synchronized (this) {
                mUpdateSurface = false;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 glUnused, int width, int height) {
            mViewWidth = width;
            mViewHeight = height;
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 glUnused) {
            if (mShaderId != mPendingShaderId) {
                useShader(mPendingShaderId);
            }
            if (mShader == null) {
                // the shader failed and was reported; wait for another filter
                return;
            }

            synchronized (this) {
                if (mUpdateSurface) {
                    mSurfaceTexture.updateTexImage();
                    mSurfaceTexture.getTransformMatrix(mSTMatrix);
                    mUpdateSurface = false;
                }
            }

            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            int videoWidth = 0;
            int videoHeight = 0;
            try {
                videoWidth = mMediaPlayer.getVideoWidth();
                videoHeight = mMediaPlayer.getVideoHeight();
            } catch (IllegalStateException e) {
                // released player: keep the last placement
            }
            updateCrop(videoWidth, videoHeight);
            mShader.draw(mTextureId, mMVPMatrix, mSTMatrix, videoWidth, videoHeight);
        }

        /**
         * Scales the quad so the video covers the view without distortion (centre crop).
         */
        private void updateCrop(int videoWidth, int videoHeight) {
            if (videoWidth <= 0 || videoHeight <= 0 || mViewWidth <= 0 || mViewHeight <= 0) {
                return;
            }
            float videoAspect = (float) videoWidth / videoHeight;
            float viewAspect = (float) mViewWidth / mViewHeight;
            Matrix.setIdentityM(mMVPMatrix, 0);
            if (videoAspect > viewAspect) {
                Matrix.scaleM(mMVPMatrix, 0, videoAspect / viewAspect, 1f, 1f);
            } else {
                Matrix.scaleM(mMVPMatrix, 0, 1f, viewAspect / videoAspect, 1f);
            }
        }

        private void useShader(int shaderId) {
            if (mShader != null) {
                mShader.release();
                mShader = null;
            }
            mShaderId = shaderId;
            try {
                Shader shader = Shader.forId(shaderId);
                shader.init();
                mShader = shader;
            } catch (RuntimeException e) {
                postError(e.getMessage());
            }
        }

        @Override
        synchronized public void onFrameAvailable(SurfaceTexture surface) {
            mUpdateSurface = true;
            requestRender();
        }
    }
}
