/*
 * Calls the dialog's onFieldFocused whenever the watched view gains focus. Losing focus does
 * nothing, and the listener keeps a reference to the dialog it reports to.
 */
package app.ui.hosts;

import android.view.View;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final ConfirmDialog dialog;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ConfirmDialog focusConfirm = this.dialog;
        if (hasFocus) {
            focusConfirm.onFieldFocused();
        }
    }

    public FocusChangeHandler(ConfirmDialog dialog) {
        this.dialog = dialog;
    }
}
