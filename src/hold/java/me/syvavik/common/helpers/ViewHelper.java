/*
 * Applies the font named by a TextView's RichTextView fontName attribute, loaded through the
 * shared CachedTypefaceFactory, while keeping the view's current style.
 */
package me.syvavik.common.helpers;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alsarex.adminhands.R;
import me.syvavik.common.helpers.typeface.CachedTypefaceFactory;

public final class ViewHelper {
    public static void setViewTypeface(TextView view, AttributeSet attrs) {
        // Skipped in the layout editor preview.
        if (!view.isInEditMode()) {
            Typeface currentTypeface = view.getTypeface();
            TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.RichTextView, 0, 0);
            // A missing or unknown name gives Typeface.DEFAULT; with no current typeface the style
            // is 0, normal.
            view.setTypeface(CachedTypefaceFactory.getInstance(view.getContext()).getTypefaceByFontName(a.getString(R.styleable.RichTextView_fontName)), currentTypeface != null ? currentTypeface.getStyle() : 0);
            a.recycle();
        }
    }
}
