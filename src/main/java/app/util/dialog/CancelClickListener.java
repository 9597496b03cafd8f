/*
 * Reports a tap on the paste dialog's negative button to the callback's onCancelled, passing the
 * shown AlertDialog and leaving it open.
 */
package app.util.dialog;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final PasteKeyDialog dialog;

    public CancelClickListener(PasteKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.options.callback.onCancelled(dialog.dialog);
    }
}
