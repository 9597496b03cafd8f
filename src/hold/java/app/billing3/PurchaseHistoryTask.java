/*
 * Background task that sends a billing request to the service at API version 9 and turns the reply
 * into a callback on the main thread. A reply goes through ResponseNotifier, which reads this
 * task's listener field; any exception goes through ExceptionNotifier. call always returns null,
 * so callers must rely on the listener rather than the return value.
 */
package app.billing3;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zza;

import java.util.concurrent.Callable;

public final class PurchaseHistoryTask implements Callable {
    public final BillingClientImpl client;
    public final BillingRequest request;
    public final BillingResponseListener listener;

    @Override
    public final Object call() {
        Bundle bundle;
        try {
            BillingClientImpl billingClientImpl = this.client;
            // zza.zzk builds the last argument from the request and the client's purchase
            // listener.
            bundle = billingClientImpl.service.zzn(9, billingClientImpl.context.getPackageName(), this.request.type, zza.zzk(this.request, billingClientImpl.purchaseListener));
        }
        catch (Exception exception) {
            BillingClientImpl.postToMainThread(this.client, new ExceptionNotifier(this, exception));
            return null;
        }
        // Both values are read from the reply bundle with the same log tag and passed on
        // unchanged.
        int responseCode = zza.zzd(bundle, "BillingClient");
        String debugMessage = zza.zze(bundle, "BillingClient");
        BillingClientImpl.postToMainThread(this.client, new ResponseNotifier(this, responseCode, debugMessage));
        return null;
    }

    public PurchaseHistoryTask(BillingClientImpl billingClientImpl, BillingRequest billingRequest, BillingResponseListener billingResponseListener) {
        this.client = billingClientImpl;
        this.request = billingRequest;
        this.listener = billingResponseListener;
    }
}
