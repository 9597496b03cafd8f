/*
 * Dialog button handler with no state that just dismisses the dialog. Callers reuse the one
 * INSTANCE made at class load; the constructor is private.
 */
package app.ui.hosts;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    static {
        INSTANCE = new DismissDialogListener();
    }

    private DismissDialogListener() {
    }
}
