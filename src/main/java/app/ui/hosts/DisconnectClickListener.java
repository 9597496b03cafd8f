/*
 * Shuts down the hosts screen and its connection service. When the fragment is attached and holds
 * a terminal manager, it unbinds the service connection, but only while the activity exists and
 * isServiceBound is set. An IllegalArgumentException from unbinding is just logged, so the
 * shutdown goes on. It then broadcasts to CloseServiceReceiver and finishes the activity. A click
 * on a detached fragment does nothing.
 */
package app.ui.hosts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import org.talrelix.CloseServiceReceiver;

public final class DisconnectClickListener implements View.OnClickListener {
    public final HostsFragment fragment;

    @Override
    public final void onClick(View view) {
        Intent intent;
        HostsFragment hostsFragment = this.fragment;
        if (hostsFragment.getActivity() != null) {
            if (hostsFragment.terminalManager != null) {
                try {
                    Activity activity = hostsFragment.getActivity();
                    if (!(activity == null || !hostsFragment.isServiceBound || activity == null)) {
                        activity.unbindService(hostsFragment.serviceConnection);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("HostsFragment", e.getMessage());
                }
            }
            Context context = hostsFragment.getContext();
            if (context != null) {
                intent = new Intent(context, CloseServiceReceiver.class);
                context.sendBroadcast(intent);
            }
            hostsFragment.getActivity().finish();
        }
    }

    public DisconnectClickListener(HostsFragment fragment) {
        this.fragment = fragment;
    }
}
