/*
 * Handles the store's reply to acknowledging a newly made purchase. On response code 0 it logs the
 * order, adds the purchase to the manager's handled purchases and tells the manager's acknowledge
 * listener through onPurchaseAcknowledged. Any other code is only logged as a warning. In both
 * cases the manager's onPurchaseHandled runs last, so a failed acknowledgement still ends this
 * purchase's handling.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public final class PurchaseAcknowledger implements AcknowledgePurchaseResponseListener {

   public final Purchase purchase;
   public final BillingManager billingManager;

   public PurchaseAcknowledger(Purchase purchase, BillingManager billingManager) {
      this.purchase = purchase;
      this.billingManager = billingManager;
   }
   @Override
   public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
      Purchase purchase = this.purchase;
      BillingManager billingManager = this.billingManager;
      if (billingResult.getResponseCode() == 0) {
         Log.i("BillingManager", "purchase with order id (" + purchase.getOrderId() + ") and sku (" + purchase.getSku() + ") successfully acknowledged.");
         billingManager.handledPurchases.add(purchase);
         billingManager.mAcknowledgePurchaseResponseListener.onPurchaseAcknowledged(purchase, billingResult);
      } else {
         Log.w("BillingManager", "purchase with order id (" + purchase.getOrderId() + ") and sku (" + purchase.getSku() + ") isn't acknowledged successfully.");
      }
      billingManager.onPurchaseHandled(purchase);
   }
}
