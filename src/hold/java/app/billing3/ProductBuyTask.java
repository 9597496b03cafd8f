/*
 * Deferred service call for one SKU and product type, pinned to API version 3, unlike
 * BuyIntentTask, which takes the version and an extras bundle from its caller.
 */
package app.billing3;

import android.os.RemoteException;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class ProductBuyTask implements Callable {
    public final BillingClientImpl client;
    public final SkuDetails skuDetails;
    public final String type;

    @Override
    public final Object call() throws RemoteException {
        BillingClientImpl billingClientImpl = this.client;
        // The service and package name are read at call time, and any RemoteException propagates
        // out of call.
        return billingClientImpl.service.zzc(3, billingClientImpl.context.getPackageName(), this.skuDetails.a(), this.type, null);
    }

    public ProductBuyTask(BillingClientImpl billingClientImpl, SkuDetails skuDetails, String type) {
        this.client = billingClientImpl;
        this.skuDetails = skuDetails;
        this.type = type;
    }
}
