/*
 * Deferred remote call that asks the client's billing service for a result for one SKU, using the
 * caller's API version, product type and extras bundle. The service and package name are read when
 * call runs, not when the task is built, so the client's connection must be in place by then.
 */
package app.billing3;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class BuyIntentTask implements Callable {
    public final int apiVersion;
    public final BillingClientImpl client;
    public final SkuDetails skuDetails;
    public final String type;
    public final Bundle extras;

    @Override
    public final Object call() throws RemoteException {
        BillingClientImpl billingClientImpl = this.client;
        // A RemoteException from the service call propagates out of call to whoever runs the task
        // instead of being handled here.
        return billingClientImpl.service.zzg(this.apiVersion, billingClientImpl.context.getPackageName(), this.skuDetails.a(), this.type, null, this.extras);
    }

    public BuyIntentTask(BillingClientImpl billingClientImpl, int apiVersion, SkuDetails skuDetails, String type, FlowParams flowParams, Bundle bundle) {
        this.client = billingClientImpl;
        this.apiVersion = apiVersion;
        this.skuDetails = skuDetails;
        this.type = type;
        this.extras = bundle;
    }
}
