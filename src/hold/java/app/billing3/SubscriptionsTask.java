/*
 * Deferred service call at API version 5 for the "subs" product type, combining the SKU named in
 * FlowParams with the given SkuDetails.
 */
package app.billing3;

import android.os.RemoteException;

import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.concurrent.Callable;

public final class SubscriptionsTask implements Callable {
    public final BillingClientImpl client;
    public final FlowParams params;
    public final SkuDetails skuDetails;

    @Override
    public final Object call() throws RemoteException {
        BillingClientImpl billingClientImpl = this.client;
        // Arrays.asList wraps the single sku in a fixed one-element list, so a null sku still
        // yields a list holding null; params is read when call runs, so later edits to it take
        // effect.
        return billingClientImpl.service.zzf(5, billingClientImpl.context.getPackageName(), Arrays.asList(this.params.sku), this.skuDetails.a(), "subs", null);
    }

    public SubscriptionsTask(BillingClientImpl billingClientImpl, FlowParams flowParams, SkuDetails skuDetails) {
        this.client = billingClientImpl;
        this.params = flowParams;
        this.skuDetails = skuDetails;
    }
}
