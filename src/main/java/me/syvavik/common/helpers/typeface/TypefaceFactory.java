/*
 * Contract for turning a font name into a Typeface, implemented by CachedTypefaceFactory.
 */
package me.syvavik.common.helpers.typeface;

import android.graphics.Typeface;

public interface TypefaceFactory {
    Typeface getTypefaceByFontName(String fontName);
}
