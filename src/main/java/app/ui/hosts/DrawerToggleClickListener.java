/*
 * Toggles the start-side drawer of the hosts fragment's DrawerLayout. It checks the current state
 * on each click, so one click closes an open drawer and the next opens it again.
 */
package app.ui.hosts;

import android.view.View;

public final class DrawerToggleClickListener implements View.OnClickListener {
    public final HostsFragment fragment;

    public DrawerToggleClickListener(HostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        HostsFragment fragment = this.fragment;
        // 8388611 is Gravity.START
        if (fragment.drawerLayout.isDrawerOpen(8388611)) {
            fragment.drawerLayout.closeDrawer(8388611);
        } else {
            fragment.drawerLayout.openDrawer(8388611);
        }
    }
}
