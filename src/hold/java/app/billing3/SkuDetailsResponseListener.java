/*
 * Callback that receives a billing result and the SKU details list produced by a query.
 */
package app.billing3;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public abstract interface SkuDetailsResponseListener {
    public abstract void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
