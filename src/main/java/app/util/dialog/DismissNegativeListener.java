/*
 * Closes the paste dialog on a negative-button tap; PasteKeyDialog installs it only when no
 * callback is set.
 */
package app.util.dialog;

import android.view.View;

public final class DismissNegativeListener implements View.OnClickListener {
    public final PasteKeyDialog dialog;

    public DismissNegativeListener(PasteKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dialog.dismiss();
    }
}
