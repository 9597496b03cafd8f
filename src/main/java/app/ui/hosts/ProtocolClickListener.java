package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

import app.billing2.PurchaseRouter;
import app.model2.Host;
import app.util3.DialogHelper;
import app.launch.ConnectionLauncher;

/**
 * The "connect" item of a host's long-press menu: the same checks as a tap on the host.
 */
public final class ProtocolClickListener implements View.OnClickListener {
    public final HostsFragment fragment;
    public final int groupPosition;
    public final int childPosition;
    public final Host host;

    public ProtocolClickListener(HostsFragment fragment, int groupPosition, int childPosition, Host host) {
        this.fragment = fragment;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        if (!PurchaseRouter.hasUnlockFeature(fragment.getContext()) && fragment.getFlatPosition(groupPosition, childPosition) >= 5) {
            fragment.showUnlockDialog();
        } else if (host.getValidServices().size() > 0) {
            if (host.local) {
                ConnectionLauncher.openLocal(fragment.getActivity(), host, Boolean.TRUE, -1L);
            } else {
                fragment.showConnectMenu(host);
            }
        } else {
            DialogHelper.showMessageDialog(fragment.getContext(),
                    fragment.getString(R.string.error_no_protocols),
                    fragment.getString(R.string.ok));
        }
    }
}
