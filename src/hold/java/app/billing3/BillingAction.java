/*
 * Abstract billing operations: look up purchases by type, query SKU details, and run a request
 * whose outcome goes to a listener.
 */
package app.billing3;

import com.android.billingclient.api.Purchase;

public abstract class BillingAction {
    public abstract Purchase.a queryPurchase(String type);

    public abstract void querySkuDetails(SkuQueryRequest request, SkuDetailsResponseListener listener);

    public abstract void execute(BillingRequest request, BillingResponseListener listener);
}
