package app.ui.hosts;

import android.app.Activity;
import android.view.View;

import com.alsarex.adminhands.App;
import com.alsarex.adminhands.common.ProductID;

/**
 * Starts the purchase flow for the chosen subscription period or the lifetime purchase.
 */
public final class SubscriptionPurchaseClickListener implements View.OnClickListener {
    public final SubscriptionsFragment owner;

    public SubscriptionPurchaseClickListener(SubscriptionsFragment subscriptionsFragment) {
        this.owner = subscriptionsFragment;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = owner.getActivity();
        if (activity != null) {
            App.getApp().billingManager.launchPurchaseFlow(activity, owner.selectedSku,
                    ProductID.INSTANCE.getProductType().get(owner.selectedSku), new PurchaseErrorListener(owner));
        }
    }
}
