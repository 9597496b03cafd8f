package app.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;

/**
 * Acknowledgement callback for new purchases. It mirrors the restored path but notifies
 * onAcknowledged.
 */
public final class PurchaseAcknowledger implements b.c.a.a.b_2 {

   public final Purchase purchase;
   public final BillingManager billingManager;

   public PurchaseAcknowledger(Purchase purchase, BillingManager billingManager) {
      this.purchase = purchase;
      this.billingManager = billingManager;
   }
   @Override
   public final void a(b.c.a.a.g_2 billingResult) {
      Purchase purchase = this.purchase;
      BillingManager billingManager = this.billingManager;
      h.k.b.d_2.e(purchase, "$purchase");
      h.k.b.d_2.e(billingManager, "this$0");
      h.k.b.d_2.e(billingResult, "billingResult");
      if (billingResult.a == 0) {
         Log.i("BillingManager", "purchase with order id (" + purchase.a() + ") and sku (" + purchase.c() + ") successfully acknowledged.");
         // Only successful acknowledgements are recorded and reported to the listener.
         billingManager.handledPurchases.add(purchase);
         billingManager.acknowledgeListener.onAcknowledged(purchase, billingResult);
      } else {
         Log.w("BillingManager", "purchase with order id (" + purchase.a() + ") and sku (" + purchase.c() + ") isn't acknowledged successfully.");
      }
      // Runs whether or not the acknowledgement succeeded.
      billingManager.onPurchaseHandled(purchase);
   }
}
