/*
 * Shared stateless button handler that only dismisses the dialog, whichever button was pressed.
 */
package app.ui.hosts;

import android.content.DialogInterface;

public final class DismissDialogListener3 implements DialogInterface.OnClickListener {
    public static final DismissDialogListener3 INSTANCE = new DismissDialogListener3();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int defaultIndex = HostsFragment.DEFAULT_INDEX;
        dialog.dismiss();
    }
}
