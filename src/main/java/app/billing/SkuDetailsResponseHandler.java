package app.billing;

import java.util.List;

/**
 * Turns a sku details reply into prices for the listener; every failure path ends in onQueryError.
 */
public final class SkuDetailsResponseHandler implements b.c.a.a.k_2 {

   public final List skus;
   public final BillingManager.SkuDetailsListener responseListener;
   public final BillingManager billingManager;

   public SkuDetailsResponseHandler(BillingManager.SkuDetailsListener skuDetailsListener, BillingManager billingManager, List skus) {
      this.responseListener = skuDetailsListener;
      this.billingManager = billingManager;
      this.skus = skus;
   }

   @Override
   public final void a(b.c.a.a.g_2 billingResult, List list) {
      BillingManager.SkuDetailsListener responseListener = this.responseListener;
      BillingManager billingManager = this.billingManager;
      List skus = this.skus;
      h.k.b.d_2.e(responseListener, "$responseListener");
      h.k.b.d_2.e(billingManager, "this$0");
      h.k.b.d_2.e(skus, "$skus");
      Integer valueOf = billingResult.a;
      // Any nonzero code is passed on with its message, using a default text when the message is
      // null.
      if (valueOf == null || valueOf != 0) {
         int responseCode = billingResult.a;
         String str = billingResult.b;
         if (str == null) {
            str = "no error message given";
         }
         responseListener.onQueryError(responseCode, str);
         return;
      }
      if (list == null) {
         // Reported with code 0 even though 0 is the success code, so the listener cannot tell
         // this case apart by code alone.
         responseListener.onQueryError(0, "the list of sku details is null");
         return;
      }
      List priceList;
      try
      {
         priceList = BillingManager.mapSkusToPrices(billingManager, skus, list);
      }
      catch(Exception e)
      {
         // A mapping exception falls through to the empty-list check below and is reported as
         // error 6.
         priceList = h.h.g_2.a_4;
      }

      if (priceList.isEmpty()) {
         responseListener.onQueryError(6, "format prices are handled with errors");
         return;
      }
      responseListener.onSkuDetailsResponse(priceList);
   }
}
