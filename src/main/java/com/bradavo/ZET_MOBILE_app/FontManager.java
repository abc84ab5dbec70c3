/*
 * Loads the Averta Cyrillic typefaces from the assets fonts folder, using the context given at
 * construction.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    //класс для настройки шрифтов

    public Context mContext;

    public FontManager(Context context) {
        this.mContext = context;
    }

    /**
     * Each getter builds a new Typeface on every call, with no caching. The file name must match
     * the asset exactly, spaces included, or createFromAsset throws.
     */
    public Typeface getRegularFont () {
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/Averta Cyrillic Regular.otf");
    }

    public Typeface getBoldFont () {
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/Averta Cyrillic ExtraBold.otf");
    }

    public Typeface getBoldItalicFont () {
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/Averta Cyrillic Bold Italic.otf");
    }

    public Typeface getItalicFont () {
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/Averta Cyrillic Regular Italic.otf");
    }



}
