/*
 * Exposes two styleable attribute arrays from the app's resources as static constants.
 */
package app.util3;

import com.alsarex.adminhands.R;

public final class FileDialogAttrs {
    public static final int[] styleableAttrs = R.styleable.HeaderBar;
    public static final int[] themeAttrs = R.styleable.RichTextView;
}
