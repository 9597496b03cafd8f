package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.util2.Helpers;

import app.billing3.f0;
import app.billing3.g0;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zza;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

/**
 * Handles the details reply for one sku and starts its purchase flow. Every failure goes to the
 * client's purchase listener with a result and a null list, or is only logged.
 */
public final class BuyFlowLauncher implements b.c.a.a.k_2 {

   public final BillingManager billingManager;
   public final Activity activity;
   public final String skuId;

   public BuyFlowLauncher(BillingManager billingManager, Activity activity, String skuId) {
      this.billingManager = billingManager;
      this.activity = activity;
      this.skuId = skuId;
   }
   @Override
   public final void a(b.c.a.a.g_2 billingResult, List list) {
      BillingManager billingManager = this.billingManager;
      Activity activity = this.activity;
      String skuId = this.skuId;
      h.k.b.d_2.e(billingManager, "this$0");
      h.k.b.d_2.e(activity, "$activity");
      h.k.b.d_2.e(skuId, "$skuId");
      h.k.b.d_2.e(billingResult, "billingResult");
      SkuDetails skuDetailsFound = null;
      // Takes the first entry whose sku id equals skuId; a null list counts as not found.
      if (list != null) {
         Iterator it = list.iterator();
         while (true) {
            if (!it.hasNext()) {
               break;
            }
            SkuDetails skuDetails = (SkuDetails) it.next();
            if (h.k.b.d_2.a(skuDetails.a(), skuId)) {
               skuDetailsFound = skuDetails;
               break;
            }
         }
      }
      int ir = billingResult.a;
      // A nonzero code or a missing sku is only logged; no purchase listener is told.
      if (ir != 0 || skuDetailsFound == null) {
         Log.d("BillingManager", h.k.b.d_2.g("querySkuDetailsAsync error code ", Integer.valueOf(ir)));
      } else { // SUCCESS
         // Launch purchase
         ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
         skuDetailsList.add(skuDetailsFound);
         // The list always holds exactly one non-null item here, so these checks and the multi-sku
         // type and package checks below never fail.
         if (skuDetailsList.isEmpty()) throw new IllegalArgumentException("SkuDetails must be provided.");
         for (SkuDetails skuDetails : skuDetailsList)
         {
            if (skuDetails == null) throw new IllegalArgumentException("SKU cannot be null.");
         }
         if (skuDetailsList.size() > 1) {
            SkuDetails skuDetails = skuDetailsList.get(0);
            String skuType = skuDetails.b();
            boolean isEqual = false;
            for (SkuDetails details : skuDetailsList) {
               isEqual = skuType.equals("play_pass_subs") || details.b().equals("play_pass_subs") || skuType.equals(details.b());
               if (isEqual) continue;
               throw new IllegalArgumentException("SKUs should have the same type.");
            }
            String packageName = skuDetails.c();
            for (SkuDetails paramDetails : skuDetailsList) {
               isEqual = skuType.equals("play_pass_subs") || paramDetails.b().equals("play_pass_subs") || packageName.equals(paramDetails.c());
               if (isEqual) continue;
               throw new IllegalArgumentException("All SKUs must have the same package name.");
            }
         }
         final b.c.a.a.f_2 flowParams = new b.c.a.a.f_2();
         // Set to true when the sku has a non-empty package name (c()). That alone counts as an
         // extra parameter below.
         flowParams.a = !skuDetailsList.get(0).c().isEmpty();
         flowParams.b = null;
         flowParams.e = null;
         flowParams.c = null;
         flowParams.d = null;
         flowParams.f = 0;
         flowParams.g = skuDetailsList;
         flowParams.h = false;
         h.k.b.d_2.d(flowParams, "newBuilder()\n                            .setSkuDetails(foundItem) // The only one item\n                            .build()");

         b.c.a.a.d_2 client = (b.c.a.a.d_2) billingManager.billingClient;

         // If the client is not ready, the purchase listener gets result t.l and nothing is
         // launched.
         if (!client.d()) {
            b.c.a.a.g_2 result = b.c.a.a.t.l;
            client.d.b.a.a(result, null);
            return;
         }

         ArrayList<SkuDetails> skuDetailsList2 = new ArrayList();
         skuDetailsList2.addAll(flowParams.g);
         SkuDetails skuDetails = (SkuDetails) skuDetailsList2.get(0);
         String type = skuDetails.b();
         // Subscriptions need client.h; an upgrade or downgrade (c set) would need client.i, but c
         // is always null here.
         if (type.equals("subs") && !client.h) {
            zza.zzb("BillingClient", "Current client doesn't support subscriptions.");
            b.c.a.a.g_2 result = b.c.a.a.t.n;
            client.d.b.a.a(result, null);
            return;
         }

         boolean isSubscriptionUpgradeOrDowngrade = flowParams.c != null;
         if (isSubscriptionUpgradeOrDowngrade && !client.i) {
            zza.zzb("BillingClient", "Current client doesn't support subscriptions update.");
            b.c.a.a.g_2 result = b.c.a.a.t.o;
            client.d.b.a.a(result, null);
            return;
         }

         // True when any extra parameter is set. With one sku, only flag a can make it true.
         boolean hasSkuDetails = (!flowParams.h && flowParams.b == null && flowParams.e == null && flowParams.f == 0 && !flowParams.a) ? false : true;
         if (hasSkuDetails && !client.k) {
            zza.zzb("BillingClient", "Current client doesn't support extra params for buy intent.");
            b.c.a.a.g_2 result = b.c.a.a.t.g;
            client.d.b.a.a(result, null);
            return;
         }
         if (skuDetailsList2.size() > 1 && !client.p) {
            zza.zzb("BillingClient", "Current client doesn't support multi-item purchases.");
            b.c.a.a.g_2 result = b.c.a.a.t.p;
            client.d.b.a.a(result, null);
            return;
         }

         // Builds a comma-separated list of the skus for log lines, e.g. "A, B" for two.
         String skuString = "";
         for (int i = 0; i < skuDetailsList2.size(); i++) {
            String str2 = String.valueOf(skuString);
            String skuDetailsString = String.valueOf(skuDetailsList2.get(i));
            skuString = Helpers.appendTwo(new StringBuilder(str2.length() + skuDetailsString.length()), str2, skuDetailsString);
            if (i < skuDetailsList2.size() - 1) {
               String skuString0 = String.valueOf(skuString);
               skuString = skuString0.concat(", ");
            }
         }

         zza.zza("BillingClient", new StringBuilder(skuString.length() + 41 + type.length()).append("Constructing buy intent for ").append(skuString).append(", item type: ").append(type).toString());
         Future future = null;
         if (client.k) {
            Bundle bundle = zza.zzg(flowParams, client.l, client.q, client.b_4);
            ArrayList<String> skuTokens = new ArrayList();
            ArrayList<String> offerIdTokens = new ArrayList();
            ArrayList<String> offerIds = new ArrayList();
            boolean isTrialOrIntroductoryPrice = false;
            ArrayList<Integer> offerTypes = new ArrayList();
            boolean hasOfferTypes = false;
            boolean hasOfferID = false;

            for (int j = 0; j < skuDetailsList2.size(); j++) {
               SkuDetails skuDetails2 = (SkuDetails) skuDetailsList2.get(j);
               // Only non-empty tokens are collected. The offer lists keep one entry per sku,
               // using "" or 0, so their positions stay aligned with the sku list.
               String skuDetailsToken = skuDetails2.b.q("skuDetailsToken", "");
               if (!skuDetailsToken.isEmpty()) {
                  skuTokens.add(skuDetailsToken);
               }
               String offerIdToken = "";
               try {
                  // Reads the offer token from the raw JSON in a. A parse failure leaves it empty.
                  offerIdToken = new l.c.b_2(skuDetails2.a).q("offer_id_token", "");
               } catch (JSONException e) {
               }
               String offerIdString = skuDetails2.b.q("offer_id", "");
               int offerType = skuDetails2.b.o("offer_type", 0);
               offerIdTokens.add(offerIdToken);
               isTrialOrIntroductoryPrice |= !TextUtils.isEmpty(offerIdToken);
               offerIds.add(offerIdString);
               hasOfferID |= !TextUtils.isEmpty(offerIdString);
               offerTypes.add(offerType);
               hasOfferTypes |= offerType != 0;
            }

            if (!skuTokens.isEmpty()) {
               bundle.putStringArrayList("skuDetailsTokens", skuTokens);
            }
            // Offer tokens need client.n; without it the flow stops with result t.h.
            if (isTrialOrIntroductoryPrice) {
               if (!client.n) {
                  b.c.a.a.g_2 result = b.c.a.a.t.h;
                  client.d.b.a.a(result, null);
                  return;
               }
               bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
            }
            if (hasOfferID) {
               bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
            }
            if (hasOfferTypes) {
               bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
            }
            boolean hasSkuPackageName = false;
            if (!TextUtils.isEmpty(skuDetails.c())) {
               hasSkuPackageName = true;
               bundle.putString("skuPackageName", skuDetails.c());
            }
            // Always false as written, so accountName is never set.
            if (!TextUtils.isEmpty(null)) {
               bundle.putString("accountName", null);
            }
            if (skuDetailsList2.size() > 1) {
               ArrayList<String> additionalSkusList = new ArrayList(skuDetailsList2.size() - 1);
               ArrayList<String> additionalSkuTypesList = new ArrayList(skuDetailsList2.size() - 1);
               // Note that we're skipping the first SKU in the following loops
               for (int i = 1; i < skuDetailsList2.size(); i++) {
                  additionalSkusList.add(((SkuDetails) skuDetailsList2.get(i)).a());
                  additionalSkuTypesList.add(((SkuDetails) skuDetailsList2.get(i)).b());
               }
               bundle.putStringArrayList("additionalSkus", additionalSkusList);
               bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypesList);
            }
            // Forwards the proxy package named by the launching intent, with its version name or
            // "package not found".
            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
               String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
               bundle.putString("proxyPackage", proxyPackage);
               try {
                  String applicationVersionName = client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName;
                  bundle.putString("proxyPackageVersion", applicationVersionName);
               } catch (PackageManager.NameNotFoundException unused) {
                  bundle.putString("proxyPackageVersion", "package not found");
               }
            }
            int fApiVersion;
            // Picks the highest API level the client supports: 15 needs o and a package name, 9
            // needs l, and otherwise 7 or 6 depending on flag h.
            if (client.o && hasSkuPackageName) {
               fApiVersion = 15;
            } else if (client.l) {
               fApiVersion = 9;
            } else {
               fApiVersion = flowParams.h ? 7 : 6;
            }
            // Each call gets 5000 ms, and the wait below uses the same limit.
            future = client.g(new f0(client, fApiVersion, skuDetails, type, flowParams, bundle), 5000L, null);
         } else {
            if (isSubscriptionUpgradeOrDowngrade) {
               future = client.g(new g0(client, flowParams, skuDetails), 5000L, null);
            } else {
               future = client.g(new b.c.a.a.l_2(client, skuDetails, type), 5000L, null);
            }
         }

         try {
            // A nonzero response code goes to the listener with its debug message and stops the
            // flow.
            Bundle results = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
            int buyResponseCode = zza.zzd(results, "BillingClient");
            String debugMessage = zza.zze(results, "BillingClient");
            if (buyResponseCode != 0) {
               zza.zzb("BillingClient", new StringBuilder(52).append("Unable to buy item, Error response code: ").append(buyResponseCode).toString());
               b.c.a.a.g_2 result = new b.c.a.a.g_2();
               result.a = buyResponseCode;
               result.b = debugMessage;
               client.d.b.a.a(result, null);
               return;
            }
            Intent intent = new Intent(activity, ProxyBillingActivity.class);
            // The pending intent is started through ProxyBillingActivity; the purchase result
            // comes back through that activity, not here.
            intent.putExtra("BUY_INTENT", (PendingIntent) results.getParcelable("BUY_INTENT"));
            activity.startActivity(intent);
         } catch (TimeoutException | CancellationException e) {
            zza.zzb("BillingClient", new StringBuilder(68 + String.valueOf(skuString).length())
                    .append("Time out while launching billing flow: ")
                    .append("; for sku: ").append(skuString).append("; try to reconnect")
                    .toString());
            b.c.a.a.g_2 result = b.c.a.a.t.m;
            client.d.b.a.a(result, null);
            return;
         } catch (Exception e) {
            zza.zzb("BillingClient", new StringBuilder(69 + String.valueOf(skuString).length())
                    .append("Exception while launching billing flow: ")
                    .append("; for sku: ").append(skuString).append("; try to reconnect")
                    .toString());
            b.c.a.a.g_2 result = b.c.a.a.t.l;
            client.d.b.a.a(result, null);
            return;
         }

         // This result is built after a successful launch but never delivered.
         b.c.a.a.g_2 result = b.c.a.a.t.k;
      }
   }
}
