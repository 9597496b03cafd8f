package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Iterator;
import java.util.List;

/**
 * Handles the details reply for one sku and starts its purchase flow. A failure in the flow goes
 * to the client's purchase listener with a result and a null list; a failed query is only logged.
 */
public final class BuyFlowLauncher implements SkuDetailsResponseListener {

   public final BillingManager billingManager;
   public final Activity activity;
   public final String skuId;

   public BuyFlowLauncher(BillingManager billingManager, Activity activity, String skuId) {
      this.billingManager = billingManager;
      this.activity = activity;
      this.skuId = skuId;
   }
   @Override
   public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
      BillingManager billingManager = this.billingManager;
      Activity activity = this.activity;
      String skuId = this.skuId;
      SkuDetails skuDetailsFound = null;
      // Takes the first entry whose sku id equals skuId; a null list counts as not found.
      if (list != null) {
         Iterator it = list.iterator();
         while (true) {
            if (!it.hasNext()) {
               break;
            }
            SkuDetails skuDetails = (SkuDetails) it.next();
            if (skuDetails.getSku().equals(skuId)) {
               skuDetailsFound = skuDetails;
               break;
            }
         }
      }
      int ir = billingResult.getResponseCode();
      // A nonzero code or a missing sku is only logged; no purchase listener is told.
      if (ir != 0 || skuDetailsFound == null) {
         Log.d("BillingManager", "querySkuDetailsAsync error code " + ir);
      } else { // SUCCESS
         // Launch purchase
         BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                 .setSkuDetails(skuDetailsFound) // The only one item
                 .build();
         billingManager.mBillingClient.launchBillingFlow(activity, flowParams);
      }
   }
}
