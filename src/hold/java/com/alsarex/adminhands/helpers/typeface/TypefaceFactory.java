/*
 * Contract for turning a font name into a Typeface to use.
 */
package com.alsarex.adminhands.helpers.typeface;

import android.graphics.Typeface;

public interface TypefaceFactory {
    Typeface getTypefaceByFontName(String fontName);
}
