package app.util.dialog;

import android.content.DialogInterface;

/**
 * Callback pair for a dialog that hands back an input string on confirm.
 */
public interface DialogListener {
    void onPositive(DialogInterface dialog, String input);
    void onNegative(DialogInterface dialog);
}
