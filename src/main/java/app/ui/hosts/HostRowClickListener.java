/*
 * Click handler for a host row in the picker, using the indices and the host captured at
 * construction. It applies the same checks, in the same order, as ChildClickListener.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

import app.billing2.PurchaseRouter;
import app.model2.Host;
import app.util3.DialogHelper;

public class HostRowClickListener implements View.OnClickListener {
    public final PickHostFragment adapter;
    public final int groupIndex;
    public final int childIndex;
    public final Host host;

    public HostRowClickListener(PickHostFragment adapter, int groupIndex, int childIndex, Host host) {

        this.adapter = adapter;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // The lock check runs first, so a locked row never reaches the service check. For example,
        // a flatIndex of 7 without the unlock feature opens the locked dialog even when the host
        // has services.
        if (!PurchaseRouter.hasUnlockFeature(adapter.getContext()) && PickHostFragment.flatIndex(adapter, groupIndex, childIndex) >= 5) {
            PickHostFragment.showLockedDialog(adapter);
        } else if (host.getValidServices().size() > 0) {
            adapter.finishWithHost(host);
        } else {
            DialogHelper.showMessageDialog(adapter.getContext(), adapter.getString(R.string.error_no_protocols), adapter.getString(com.alsarex.adminhands.R.string.ok));
        }
    }
}
