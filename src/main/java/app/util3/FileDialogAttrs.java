package app.util3;

/**
 * Resource attribute ID arrays used for styling the file dialog.
 */
public final class FileDialogAttrs {
    public static final int[] styleableAttrs = {2130968989, 2130968990, 2130968991, 2130968993};
    public static final int[] themeAttrs = {2130968973};
}
