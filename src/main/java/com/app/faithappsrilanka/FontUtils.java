package com.app.faithappsrilanka;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets once and keeps them by file name.
 */
public class FontUtils {

    private static final Map<String, Typeface> FONTS = new HashMap<>();

    /**
     * Returns the typeface in assets/fontName, or Typeface.DEFAULT when the asset cannot be read.
     */
    public static synchronized Typeface loadFont(Context context, String fontName) {
        Typeface typeface = FONTS.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
            FONTS.put(fontName, typeface);
        }
        return typeface;
    }
}
