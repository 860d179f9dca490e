package com.dorvira.murge.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvira.mark2ui.MyApplication;

/**
 * The app's typefaces. init loads them from the assets once; setStyle applies one to a text view.
 * Italic styles are derived from the upright faces.
 */
public class MurgeFonts {

    public enum Style {
        REGULAR, ITALIC, LIGHT, LIGHT_ITALIC, MEDIUM, MEDIUM_ITALIC, SEMIBOLD, BOLD, BLACK, BLACK_ITALIC
    }

    private static final String REGULAR_FONT = "fonts/Regular.ttf";
    private static final String BOLD_FONT = "fonts/Bold.ttf";
    private static final String LIGHT_FONT = "fonts/Light.ttf";

    private static Typeface regular;
    private static Typeface italic;
    private static Typeface light;
    private static Typeface lightItalic;
    private static Typeface bold;
    public static Typeface black;
    private static Typeface blackItalic;

    public static void init() {
        Context context = MyApplication.getContext();
        if (context == null) {
            return;
        }
        AssetManager assets = context.getAssets();
        regular = Typeface.createFromAsset(assets, REGULAR_FONT);
        bold = Typeface.createFromAsset(assets, BOLD_FONT);
        light = Typeface.createFromAsset(assets, LIGHT_FONT);
        italic = Typeface.create(regular, Typeface.ITALIC);
        lightItalic = Typeface.create(light, Typeface.ITALIC);
        black = bold;
        blackItalic = Typeface.create(bold, Typeface.ITALIC);
    }

    /**
     * Applies the style to a text view, or to every text view inside a view group at any depth.
     */
    public static void setStyle(View view, Style style) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setStyle(group.getChildAt(i), style);
            }
            return;
        }
        if (!(view instanceof TextView)) {
            return;
        }
        // Views can be built before the application ran init, so the faces are loaded on first use.
        if (regular == null) {
            init();
        }
        Typeface typeface = getTypeface(style);
        if (typeface != null) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    private static Typeface getTypeface(Style style) {
        switch (style) {
            case ITALIC:
            case MEDIUM_ITALIC:
                return italic;
            case LIGHT:
                return light;
            case LIGHT_ITALIC:
                return lightItalic;
            case SEMIBOLD:
            case BOLD:
                return bold;
            case BLACK:
                return black;
            case BLACK_ITALIC:
                return blackItalic;
            case REGULAR:
            case MEDIUM:
            default:
                return regular;
        }
    }
}
