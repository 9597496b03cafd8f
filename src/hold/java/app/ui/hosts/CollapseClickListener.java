/*
 * Click handler that collapses its ConfirmDialog by calling setExpanded(false), whichever view was
 * clicked.
 */
package app.ui.hosts;

import android.view.View;

public class CollapseClickListener implements View.OnClickListener {
    public final ConfirmDialog fragment;

    public CollapseClickListener(ConfirmDialog fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setExpanded(false);
    }
}
