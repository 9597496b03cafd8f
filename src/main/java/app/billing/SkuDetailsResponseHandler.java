/*
 * Turns the store's sku details reply into a price list for the caller's SkuDetailsListener, or
 * into one error through onQueryError. A nonzero response code passes on the store's code and
 * debug message, using a fixed text if that message is null. A null list is reported with code 0.
 * An empty price list, or an exception while mapping prices, is reported with code 6. Only a
 * non-empty price list reaches onSkuDetailsResponse.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

public final class SkuDetailsResponseHandler implements SkuDetailsResponseListener {

   public final List skus;
   public final BillingManager.SkuDetailsListener responseListener;
   public final BillingManager billingManager;

   public SkuDetailsResponseHandler(BillingManager.SkuDetailsListener skuDetailsListener, BillingManager billingManager, List skus) {
      this.responseListener = skuDetailsListener;
      this.billingManager = billingManager;
      this.skus = skus;
   }

   @Override
   public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
      BillingManager.SkuDetailsListener responseListener = this.responseListener;
      BillingManager billingManager = this.billingManager;
      List skus = this.skus;
      Integer valueOf = billingResult.getResponseCode();
      if (valueOf == null || valueOf != 0) {
         int responseCode = billingResult.getResponseCode();
         String str = billingResult.getDebugMessage();
         if (str == null) {
            str = "no error message given";
         }
         responseListener.onQueryError(responseCode, str);
         return;
      }
      if (list == null) {
         responseListener.onQueryError(0, "the list of sku details is null");
         return;
      }
      List priceList;
      try
      {
         priceList = billingManager.mapSkusToPrices(skus, list);
      }
      catch(Exception e)
      {
         // Catching the exception here treats it like an empty result, so it is reported as code 6
         // and does not escape the callback.
         priceList = Collections.emptyList();
      }

      if (priceList.isEmpty()) {
         responseListener.onQueryError(6, "format prices are handled with errors");
         return;
      }
      responseListener.onSkuDetailsResponse(priceList);
   }
}
