/*
 * Stateless dialog button handler that only closes the dialog. The single shared INSTANCE is
 * created in the static block, and the private constructor prevents any others.
 */
package app.ui.hosts;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    static {
        INSTANCE = new DismissClickListener();
    }

    private DismissClickListener() {
    }
}
