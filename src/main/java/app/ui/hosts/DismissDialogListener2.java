/*
 * Shared dialog button handler whose only action is to dismiss the dialog it belongs to.
 */
package app.ui.hosts;

import android.content.DialogInterface;

public final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    public static final DismissDialogListener2 instance = new DismissDialogListener2();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
