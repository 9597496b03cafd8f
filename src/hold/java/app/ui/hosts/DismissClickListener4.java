/*
 * Stateless button handler that dismisses the dialog whatever button was pressed, so the one
 * shared instance can serve any number of dialogs.
 */
package app.ui.hosts;

import android.content.DialogInterface;

public final class DismissClickListener4 implements DialogInterface.OnClickListener {
    public static final DismissClickListener4 instance = new DismissClickListener4();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
