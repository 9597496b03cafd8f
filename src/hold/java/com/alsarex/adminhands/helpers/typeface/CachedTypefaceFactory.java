/*
 * Turns font file names into Typeface objects loaded from the assets fonts folder and caches each
 * one, so repeated lookups of a name reuse the same Typeface. getInstance hands out one
 * process-wide factory through double-checked locking on a volatile field. The list of available
 * font files is read lazily on the first lookup with a non-empty name. Empty names and names not
 * in that list fall back to Typeface.DEFAULT.
 */
package com.alsarex.adminhands.helpers.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedTypefaceFactory implements TypefaceFactory {

    private Context mContext;

    private List<String> mSupportedFonts;

    private Map<String, Typeface> mTypefaceCache;

    private static final String ASSETS_DIR_FONTS = "fonts";

    private static volatile TypefaceFactory sTypefaceFactory;

    public static TypefaceFactory getInstance(Context context) {
        TypefaceFactory factory = sTypefaceFactory;
        if (factory == null) {
            synchronized (CachedTypefaceFactory.class) {
                factory = sTypefaceFactory;
                if (factory == null) {
                    // The context passed on the first call is kept for the life of the process;
                    // contexts from later callers are ignored.
                    factory = new CachedTypefaceFactory(context);
                    sTypefaceFactory = factory;
                }
            }
        }
        return factory;
    }

    public CachedTypefaceFactory(Context context) {
        mContext = context;
    }

    @Override
    public Typeface getTypefaceByFontName(String fontName) {
        if (TextUtils.isEmpty(fontName))
            return Typeface.DEFAULT;

        // Runs once, on the first lookup with a non-empty name; the cache is sized to the number
        // of font files found.
        if (mSupportedFonts == null) {
            mSupportedFonts = getSupportedFonts(mContext);
            mTypefaceCache = new ConcurrentHashMap<>(mSupportedFonts.size());
        }

        if (!mSupportedFonts.contains(fontName))
            return Typeface.DEFAULT;

        Typeface tf = mTypefaceCache.get(fontName);
        if (tf == null) {
            tf = Typeface.createFromAsset(mContext.getAssets(), ASSETS_DIR_FONTS + '/' + fontName);
            mTypefaceCache.put(fontName, tf);
        }

        return tf != null ? tf : Typeface.DEFAULT;
    }

    public static List<String> getSupportedFonts(Context context) {
        try {
            return Arrays.asList(context.getAssets().list(ASSETS_DIR_FONTS));
        } catch (IOException e) {
            Log.e(CachedTypefaceFactory.class.getName(), e.toString());
            // Because the caller keeps this result, a listing failure leaves every later lookup on
            // the default typeface.
            return new ArrayList<>(0);
        }
    }
}
