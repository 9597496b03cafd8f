/*
 * Handles clicks on the ping action of the hosts list. When no host is selected, or every host is
 * selected, it pings all hosts at once. Otherwise it shows a three-button question that cannot be
 * cancelled, offering all, selected or no. ConfirmDialogListener, built from the same fragment,
 * handles the answer.
 */
package app.ui.hosts;

import android.content.Context;
import android.view.View;

import app.util.dialog.SimpleDialog;
import app.util2.Helpers;

import com.alsarex.adminhands.R;

import java.util.ArrayList;

final class PingHostsClickListener implements View.OnClickListener {
    private final HostsFragment hostsFragment;


    @Override
    public final void onClick(View view) {
        // Example: with 0 of 10 hosts selected, or 10 of 10, there is nothing to choose and all
        // hosts are pinged. With 3 of 10 selected, the dialog below is shown.
        if (!(((java.util.ArrayList) this.hostsFragment.getSelectedHosts()).size() > 0) || ((java.util.ArrayList) this.hostsFragment.getSelectedHosts()).size() == ((java.util.ArrayList) this.hostsFragment.getAllHosts()).size()) {
            this.hostsFragment.pingHosts(this.hostsFragment.getAllHosts());
            return;
        }
        Context activity = this.hostsFragment.getActivity();
        ConfirmDialogListener listener = new ConfirmDialogListener(this.hostsFragment);
        try {
            SimpleDialog.Builder builder = new SimpleDialog.Builder(activity);
            builder.title = activity.getString(R.string.hosts_ping);
            builder.cancelable = false;
            builder.listener = listener;
            builder.showPositiveButton = true;
            builder.showNeutralButton = true;
            builder.showNegativeButton = true;
            builder.positiveText = activity.getString(R.string.hosts_ping_all);
            builder.neutralText = activity.getString(R.string.hosts_ping_selected);
            builder.negativeText = activity.getString(R.string.hosts_ping_no);
            new SimpleDialog(builder).show();
        } catch (Exception e) {
            Helpers.logException("Unable to show cancel question: ", e);
        }
    }

    PingHostsClickListener(HostsFragment hostsFragment) {
        this.hostsFragment = hostsFragment;
    }
}
