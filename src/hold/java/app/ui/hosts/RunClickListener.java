/*
 * Click handler that calls confirm() on its ConfirmDialog for any clicked view.
 */
package app.ui.hosts;

import android.view.View;

public class RunClickListener implements View.OnClickListener {
    public final ConfirmDialog fragment;

    public RunClickListener(ConfirmDialog fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.confirm();
    }
}
