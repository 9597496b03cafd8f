/*
 * Loads typefaces from the app's assets/fonts folder and caches them. getInstance lazily creates
 * one process-wide factory with double-checked locking on a volatile field. getTypefaceByFontName
 * lists the folder on the first lookup with a non-empty name, then reuses each created font from a
 * ConcurrentHashMap. Null or empty names and names not found in the folder yield Typeface.DEFAULT.
 */
package me.syvavik.common.helpers.typeface;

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

    private static final String ASSETS_DIR_FONTS = "fonts";
    private static volatile TypefaceFactory sTypefaceFactory;
    private List<String> mSupportedFonts;
    private Map<String, Typeface> mTypefaceCache;
    private Context mContext;

    /**
     * The first caller's context is kept for the singleton's lifetime; contexts passed on later
     * calls are ignored.
     */
    public static TypefaceFactory getInstance(Context context) {
        if (sTypefaceFactory == null) {
            synchronized (CachedTypefaceFactory.class) {
                if (sTypefaceFactory == null) {
                    sTypefaceFactory = new CachedTypefaceFactory(context);
                }
            }
        }

        return sTypefaceFactory;
    }

    public CachedTypefaceFactory(Context context) {
        mContext = context;
    }

    @Override
    public Typeface getTypefaceByFontName(String fontName) {
        Typeface result = null;
        if (!TextUtils.isEmpty(fontName)) {
            // The asset listing is deferred until the first non-empty name and then kept, so fonts
            // added to the folder later are never seen.
            if (mSupportedFonts == null) {
                mSupportedFonts = getSupportedFonts(mContext);
                mTypefaceCache = new ConcurrentHashMap<>(mSupportedFonts.size());
            }
            // The name must match a file name in the fonts folder exactly, including any
            // extension, for example "Roboto.ttf" rather than "Roboto".
            if (mSupportedFonts.contains(fontName)) {
                result = mTypefaceCache.get(fontName);
                if (result == null) {
                    result = Typeface.createFromAsset(mContext.getAssets(), ASSETS_DIR_FONTS + "/" + fontName);
                    mTypefaceCache.put(fontName, result);
                }
            }
        }

        return result == null ? Typeface.DEFAULT : result;
    }

    /**
     * On an IOException the error is logged and an empty list is returned, so every later lookup
     * falls back to Typeface.DEFAULT.
     */
    public static List<String> getSupportedFonts(Context context) {
        try {
            return Arrays.asList(context.getAssets().list(ASSETS_DIR_FONTS));
        } catch (IOException exc) {
            Log.e(CachedTypefaceFactory.class.getName(), exc.toString());

            return new ArrayList<>(0);
        }
    }
}
