package app.ui.hosts;

import android.view.Gravity;
import android.view.View;

/**
 * The drawer's hosts item: the hosts screen is already shown, so the drawer only closes.
 */
public final class OpenHostsClickListener implements View.OnClickListener {
    public final HostsFragment owner;

    public OpenHostsClickListener(HostsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.drawerLayout.isDrawerOpen(Gravity.START)) {
            owner.drawerLayout.closeDrawer(Gravity.START);
        }
    }
}
