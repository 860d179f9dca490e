/*
 * Keeps a static registry of shaders as three parallel lists, one each for id, name and class,
 * indexed by registration order. A lookup by id finds its position with indexOf and reads the
 * other lists at that position. The context saved by init is used to read GLSL source from assets.
 */
package com.torvivo;

import android.content.Context;

import com.torvivo.shaders.DefaultShader;
import com.torvivo.shaders.Shader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public abstract class ShaderManagerBase {

    private static Context mContext;
    /**
     * Static, so every subclass instance shares one registry.
     */
    private static ArrayList<Integer> shaderList = new ArrayList<>();
    private static ArrayList<String>  nameList = new ArrayList<>();
    private static ArrayList<Class<? extends Shader> > classList = new ArrayList<>();

    public void init(Context context)
    {
        mContext = context;
    }

    public String getShaderName(int shaderId)
    {
        int index = shaderList.indexOf(shaderId);
        if ( index >= 0 && index < nameList.size())
            return nameList.get(index);
        // An unregistered id makes indexOf return -1, so the result is an empty name.
        return "";
    }

    public static String loadFromAssets(String filename) {
        StringBuilder body = new StringBuilder();

        try {
            // Needs init to have run first. ".glsl" is appended here, so callers pass the base
            // name.
            InputStream shaderStream = mContext.getAssets().open(filename + ".glsl");
            BufferedReader shaderReader = new BufferedReader(new InputStreamReader(shaderStream));

            String nextLine;
            while ((nextLine = shaderReader.readLine()) != null)
            {
                body.append(nextLine);
                // Each line keeps a trailing newline, so the result ends with one.
                body.append('\n');
            }

            shaderReader.close();
            shaderStream.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            return "";
        }

        return body.toString();
    }

    public Shader createShader(int shaderId)
    {
        try
        {
            // An unknown id makes get(-1) throw; that is caught and answered with a DefaultShader.
            // newInstance also needs an accessible no-argument constructor.
            Class<? extends Shader> clazz = classList.get(shaderList.indexOf(shaderId));
            Shader shader = clazz.newInstance();
            return shader;
        } catch (Exception e) {
            e.printStackTrace();
            return new DefaultShader();
        }
    }

    protected void addShader(String name, Class<? extends Shader> shader)
    {
        // The new id is the current count, for example 9 after nine registrations.
        addShader(shaderList.size(), name, shader);
    }

    protected void addShader(int shaderId, String name, Class<? extends Shader> shader)
    {
        shaderList.add(shaderId);
        nameList.add(name);
        classList.add(shader);
    }

    public int numShaders()
    {
        return shaderList.size();
    }

    public Integer getShaderIdAt(int index)
    {
        return shaderList.get(index);
    }
}
