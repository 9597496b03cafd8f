/*
 * Billing result callback that forwards an error code to PurchasesFragment.onPurchaseResult.
 */
package app.ui.hosts;

import app.billing.BillingManager;

public final class ItemPositionListener implements BillingManager.ResultCallback {
    public final PurchasesFragment adapter;
    public final int position;

    public ItemPositionListener(PurchasesFragment purchasesFragment, int i) {
        this.adapter = purchasesFragment;
        this.position = i;
    }

    @Override // app.billing.BillingManager.ResultCallback
    public final void onError(int i) {
        this.adapter.onPurchaseResult(i);
    }
}
