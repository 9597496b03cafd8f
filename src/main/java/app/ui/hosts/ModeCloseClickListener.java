/*
 * Click handler that leaves the hosts screen's active mode by collapsing the floating action menu
 * and clearing isModeActive. When the mode is not active, a click does nothing.
 */
package app.ui.hosts;

import android.view.View;

final class ModeCloseClickListener implements View.OnClickListener {
    private final HostsFragment fragment;


    public ModeCloseClickListener(HostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        HostsFragment fragment = this.fragment;
        if (fragment.isModeActive) {
            fragment.collapseFabMenu();
            fragment.isModeActive = false;
        }
    }
}
