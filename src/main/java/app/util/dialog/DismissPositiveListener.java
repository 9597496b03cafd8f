/*
 * Closes the paste dialog on a positive-button tap; PasteKeyDialog installs it only when no
 * callback is set.
 */
package app.util.dialog;

import android.view.View;

public final class DismissPositiveListener implements View.OnClickListener {
    public final PasteKeyDialog dialog;

    public DismissPositiveListener(PasteKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dialog.dismiss();
    }
}
