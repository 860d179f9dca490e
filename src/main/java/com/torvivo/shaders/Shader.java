package com.torvivo.shaders;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.torvivo.ShaderManagerBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GLES2 program that draws an external OES video texture over a full-viewport quad. The vertex
 * stage is shared; the fragment stage is the asset "<name>.glsl" read through
 * ShaderManagerBase.loadFromAssets, so subclasses only name their asset.
 *
 * Fragment sources may use: varying vec2 vTextureCoord, uniform samplerExternalOES sTexture and
 * uniform vec2 uTexelSize (1 / texture size in pixels, for effects that sample neighbours).
 *
 * Creating a shader needs no GL context; init(), draw() and release() must run on the thread that
 * owns the current GL context.
 */
public abstract class Shader {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final int FLOAT_SIZE = 4;
    private static final int STRIDE = 4 * FLOAT_SIZE;

    // x, y, u, v of a triangle strip covering the viewport
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
             1f, -1f, 1f, 0f,
            -1f,  1f, 0f, 1f,
             1f,  1f, 1f, 1f,
    };

    private final String mAssetName;

    private int mProgram;
    private int muMVPMatrixHandle;
    private int muSTMatrixHandle;
    private int maPositionHandle;
    private int maTextureHandle;
    private int muTexelSizeHandle;
    private FloatBuffer mQuad;

    protected Shader(String assetName) {
        mAssetName = assetName;
    }

    /**
     * Resolves a shader id through the registered shader lists (they are shared by every
     * ShaderManagerBase); an unknown id gives a DefaultShader.
     */
    public static Shader forId(int shaderId) {
        return new ShaderManagerBase() { }.createShader(shaderId);
    }

    /**
     * The fragment source from the asset; empty when the asset is missing.
     */
    public String getFragmentSource() {
        return ShaderManagerBase.loadFromAssets(mAssetName);
    }

    /**
     * Compiles and links the program in the current GL context. Throws when the source is
     * missing or does not compile.
     */
    public void init() {
        String fragment = getFragmentSource();
        if (fragment.isEmpty()) {
            throw new RuntimeException("No shader source: " + mAssetName + ".glsl");
        }
        mProgram = createProgram(mAssetName, VERTEX_SHADER, fragment);

        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
        muTexelSizeHandle = GLES20.glGetUniformLocation(mProgram, "uTexelSize");

        mQuad = ByteBuffer.allocateDirect(QUAD.length * FLOAT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD).position(0);
    }

    /**
     * Draws the OES texture into the current viewport.
     *
     * @param mvpMatrix placement of the quad (identity fills the viewport)
     * @param stMatrix  the SurfaceTexture transform
     * @param width     texture width in pixels
     * @param height    texture height in pixels
     */
    public void draw(int textureId, float[] mvpMatrix, float[] stMatrix, int width, int height) {
        GLES20.glUseProgram(mProgram);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        mQuad.position(0);
        GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, STRIDE, mQuad);
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, STRIDE, mQuad);
        GLES20.glEnableVertexAttribArray(maTextureHandle);

        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, stMatrix, 0);
        GLES20.glUniform2f(muTexelSizeHandle, 1f / Math.max(width, 1), 1f / Math.max(height, 1));

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(maPositionHandle);
        GLES20.glDisableVertexAttribArray(maTextureHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    /**
     * Compiles and links a program in the current GL context; name is for the error messages.
     * Throws when a stage does not compile or the program does not link.
     */
    public static int createProgram(String name, String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(name, GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader;
        try {
            fragmentShader = loadShader(name, GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }

        int program = GLES20.glCreateProgram();
        if (program == 0) {
            throw new RuntimeException("glCreateProgram failed");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // the shader objects are not needed once linked
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (linked[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link " + name + ": " + log);
        }
        return program;
    }

    /**
     * A new texture of the target (GL_TEXTURE_2D or GLES11Ext.GL_TEXTURE_EXTERNAL_OES), linear and
     * clamped to its edges, left bound.
     */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    private static int loadShader(String name, int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new RuntimeException("glCreateShader failed");
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile " + name + ": " + log);
        }
        return shader;
    }
}
