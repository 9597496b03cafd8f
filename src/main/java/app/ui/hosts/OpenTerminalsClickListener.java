package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.ui.activities.TerminalsActivity;

/**
 * Opens TerminalsActivity from the hosts screen.
 */
public final class OpenTerminalsClickListener implements View.OnClickListener {
    public final HostsFragment owner;

    public OpenTerminalsClickListener(HostsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.openActivity(TerminalsActivity.class);
    }
}
