/*
 * Click handler that always calls setChecked(false) on the dialog, whatever its current state.
 */
package app.ui.hosts;

import android.view.View;

public class ToggleListener implements View.OnClickListener {
    public final ConfirmDialog fragment;
    public ToggleListener(ConfirmDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setChecked(false);
    }
}
