/*
 * Handles the store's reply to acknowledging a restored purchase. It matches the new-purchase
 * handler except in one step: on response code 0 it tells the manager's acknowledge listener
 * through onPurchaseHandled, not onPurchaseAcknowledged, after adding the purchase to the handled
 * purchases. Any other code is only logged. The manager's onPurchaseHandled runs last on either
 * path, so the purchase counts as handled whether or not acknowledging worked.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public final class RestoredPurchaseAcknowledger implements AcknowledgePurchaseResponseListener {

   public final Purchase purchase;
   public final BillingManager billingManager;

   public RestoredPurchaseAcknowledger(Purchase purchase, BillingManager billingManager) {
      this.purchase = purchase;
      this.billingManager = billingManager;
   }
   @Override
   public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
      Purchase purchase = this.purchase;
      BillingManager billingManager = this.billingManager;
      if (billingResult.getResponseCode() == 0) {
         Log.i("BillingManager", "purchase with order id (" + purchase.getOrderId() + ") and sku (" + purchase.getSku() + ") successfully acknowledged (restored).");
         billingManager.handledPurchases.add(purchase);
         billingManager.mAcknowledgePurchaseResponseListener.onPurchaseHandled(purchase, billingResult);
      } else {
         Log.w("BillingManager", "purchase with order id (" + purchase.getOrderId() + ") and sku (" + purchase.getSku() + ") isn't acknowledged successfully (restored).");
      }
      billingManager.onPurchaseHandled(purchase);
   }
}
