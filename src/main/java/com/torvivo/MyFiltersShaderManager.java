/*
 * A singleton that registers nine filter shaders with the shared lists in ShaderManagerBase,
 * pairing each id constant with a display name and a shader class.
 */
package com.torvivo;

import android.content.Context;

import com.torvivo.shaders.BrightnessShader;
import com.torvivo.shaders.BulgeShader;
import com.torvivo.shaders.DefaultShader;
import com.torvivo.shaders.EmbossShader;
import com.torvivo.shaders.GrayscaleShader;
import com.torvivo.shaders.InvertShader;
import com.torvivo.shaders.LaplacianShader;
import com.torvivo.shaders.SketchShader;
import com.torvivo.shaders.ToonShader;

public class MyFiltersShaderManager extends ShaderManagerBase
{
    /**
     * Ids are passed explicitly and equal their registration positions, so for this set
     * getShaderIdAt(i) returns i.
     */
    public static int DEFAULT = 0;
    public static int BRIGHTNESS = 1;
    public static int INVERT = 2;
    public static int BULGE = 3;
    public static int LAPLACIAN = 4;
    public static int TOON = 5;
    public static int EMBOSS = 6;
    public static int GRAYSCALE = 7;
    public static int SKETCH = 8;

    private static MyFiltersShaderManager instance;

    /**
     * Created on the first call and reused afterwards; init must still be called before any
     * lookup.
     */
    public static MyFiltersShaderManager getInstance()
    {
        if (instance == null)
            instance = new MyFiltersShaderManager();
        return instance;
    }

    @Override
    public void init(Context context)
    {
        super.init(context);

        // Registration order fixes the order in which the filter button cycles through the
        // shaders.
        addShader(DEFAULT, "DEFAULT", DefaultShader.class);
        addShader(BRIGHTNESS, "Brightness", BrightnessShader.class);
        addShader(INVERT, "Invert", InvertShader.class);
        addShader(BULGE, "Bulge", BulgeShader.class);
        addShader(LAPLACIAN, "Laplacian", LaplacianShader.class);
        addShader(TOON, "Toon", ToonShader.class);
        addShader(EMBOSS, "Emboss", EmbossShader.class);
        addShader(GRAYSCALE, "Grayscale", GrayscaleShader.class);
        addShader(SKETCH, "Sketch", SketchShader.class);
    }

}
