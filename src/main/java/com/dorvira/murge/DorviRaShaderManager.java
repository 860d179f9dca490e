/*
 * Registers a fixed, ordered list of display names against shader classes on top of
 * ShaderManagerBase, reached through one lazily created shared instance. Calling init first runs
 * the base initialisation with the context and then adds eight entries, with the unfiltered
 * DefaultShader first.
 */
package com.dorvira.murge;

import android.content.Context;

import com.torvivo.ShaderManagerBase;
import com.torvivo.shaders.DefaultShader;
import com.torvivo.shaders.DorviRaShader1;
import com.torvivo.shaders.DorviRaShader2;
import com.torvivo.shaders.DorviRaShader3;
import com.torvivo.shaders.DorviRaShader4;
import com.torvivo.shaders.DorviRaShader6;
import com.torvivo.shaders.DorviRaShader7;
import com.torvivo.shaders.DorviRaShader8;

public class DorviRaShaderManager extends ShaderManagerBase {

    /**
     * Holds the single manager; it stays null until the first getInstance call.
     */
    private static DorviRaShaderManager instance;

    public static DorviRaShaderManager getInstance() {
        // The first call creates the manager and every later call returns that same object, so it
        // must still be initialised through init.
        if (instance == null) {
            instance = new DorviRaShaderManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // The entries are registered in this order, so "No Filter" comes first, ahead of the seven
        // named looks.
        addShader("No Filter", DefaultShader.class);
        addShader("Funky", DorviRaShader1.class);
        addShader("NoChill", DorviRaShader2.class);
        addShader("MicFresh", DorviRaShader3.class);
        addShader("Dope", DorviRaShader4.class);
        addShader("Freestyle", DorviRaShader6.class);
        addShader("Graffiti", DorviRaShader7.class);
        addShader("Toonz", DorviRaShader8.class);
    }
}
