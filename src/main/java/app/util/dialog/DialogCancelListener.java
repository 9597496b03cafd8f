/*
 * Dialog button listener that forwards any click to the callback's onNegative with the dialog,
 * whichever button fired it.
 */
package app.util.dialog;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final DialogListener callback;

    public DialogCancelListener(DialogListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        callback.onNegative(dialog);
    }
}
