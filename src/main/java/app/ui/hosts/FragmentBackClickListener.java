package app.ui.hosts;

import android.view.View;

import app.billing2.PurchaseRouter;

/**
 * The drawer's purchases item: opens the purchase screen that fits the user's purchases.
 */
public final class FragmentBackClickListener implements View.OnClickListener {
    public final HostsFragment owner;

    public FragmentBackClickListener(HostsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.getActivity() != null) {
            PurchaseRouter.openPurchaseScreen(owner.getActivity());
        }
    }
}
