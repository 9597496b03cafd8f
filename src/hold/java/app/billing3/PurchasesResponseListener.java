/*
 * Callback that receives a billing result together with the purchases it returned.
 */
package app.billing3;

import com.android.billingclient.api.Purchase;

import java.util.List;

public abstract interface PurchasesResponseListener {
    public abstract void onPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
