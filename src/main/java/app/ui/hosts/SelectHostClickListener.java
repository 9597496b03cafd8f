package app.ui.hosts;

import android.view.View;

import app.billing2.PurchaseRouter;
import app.model2.Host;

/**
 * "Select" in a picked host's long-press menu: the same free limit as a tap, then returns the host.
 */
public class SelectHostClickListener implements View.OnClickListener {
    public final PickHostFragment owner;
    public final int groupPosition;
    public final int childPosition;
    public final Host host;

    public SelectHostClickListener(PickHostFragment owner, int groupPosition, int childPosition, Host host) {
        this.owner = owner;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (!PurchaseRouter.hasUnlockFeature(owner.getContext()) && PickHostFragment.flatIndex(owner, groupPosition, childPosition) >= 5) {
            PickHostFragment.showLockedDialog(owner);
            return;
        }
        owner.finishWithHost(host);
    }
}
