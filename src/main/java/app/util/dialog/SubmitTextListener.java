/*
 * Sends the paste dialog's current text and its shown AlertDialog to the callback's onPasted; the
 * dialog stays open unless the callback closes it.
 */
package app.util.dialog;

import android.view.View;

public final class SubmitTextListener implements View.OnClickListener {
    public final PasteKeyDialog dialog;

    public SubmitTextListener(PasteKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.options.callback.onPasted(this.dialog.dialog, this.dialog.textInput.getText().toString());
    }
}
