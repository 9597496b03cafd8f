/*
 * Sets up process-wide state when the application starts: a log appender, a single activity
 * lifecycle handler, a default StrictMode VM policy, a launch counter and a stored start time,
 * then a BillingManager wired to two listener objects. BillingUpdatesListener logs purchase
 * changes, and when no purchases are reported it asks for subscription and lifetime prices, which
 * its nested listeners copy into ProductID. AcknowledgeListener turns successfully handled or
 * acknowledged purchases into boolean preferences through DialogHelper. Its onComplete clears
 * subscription flags and fingerprint auth when no subscription or premium feature is found. Both
 * listeners reach billingManager and the static app field, which onCreate sets first.
 */
package com.alsarex.adminhands

import android.annotation.SuppressLint
import android.content.Context
import android.os.StrictMode
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import app.billing.BillingManager
import app.billing2.PurchaseRouter
import app.util3.DialogHelper
import common.util.LifecycleHandler
import app.util.dialog.SimpleDialog
import me.syvavik.common.logger.appender.LogCatAppender

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.alsarex.adminhands.common.ProductID

import me.syvavik.common.logger.Logger

import java.text.SimpleDateFormat

class App : MultiDexApplication() {
    /**
     * Set only in initBilling; being lateinit, reading it before onCreate has run throws.
     */
    lateinit var billingManager: BillingManager
    private lateinit var acknowledgeListener: AcknowledgeListener
    private lateinit var billingUpdatesListener: BillingUpdatesListener
    /**
     * Wall-clock milliseconds taken in saveStartTime and overwritten on every launch.
     */
    var startTime: Long = 0

    override fun onCreate() {
        super.onCreate()
        // Assigned before any other step because the billing listeners and DialogHelper calls read
        // App.app.
        app = this

        // initiate logger
        Logger.registerAppender(LogCatAppender())

        // Activity lifecycle
        if (LifecycleHandler.instance == null) {
            val lifecycleHandler = LifecycleHandler()
            LifecycleHandler.instance = lifecycleHandler
            registerActivityLifecycleCallbacks(lifecycleHandler)
        }

        // reset the VM policy to its defaults
        val builder = StrictMode.VmPolicy.Builder()
        // A builder with no options set produces the default policy, replacing whatever VM policy
        // was active before.
        StrictMode.setVmPolicy(builder.build())

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        // A missing key reads as 0, so the first launch stores 1 and each later launch adds one;
        // apply() writes asynchronously.
        val numOfAccess = prefs.getInt("numOfAccess", 0)
        val editor = prefs.edit()
        editor.putInt("numOfAccess", numOfAccess + 1)
        editor.apply()

        saveStartTime()

        initBilling()
    }

    private fun initBilling() {

        // Both listeners are built first because the BillingManager constructor takes them; as
        // inner classes they can reach billingManager later.
        billingUpdatesListener = BillingUpdatesListener()
        acknowledgeListener = AcknowledgeListener(this)
        billingManager = BillingManager(this, billingUpdatesListener, acknowledgeListener)
    }

    private fun saveStartTime() {
        startTime = System.currentTimeMillis()
        // Uses a different preferences file from the launch counter, named by PREFS_NAME rather
        // than the package name.
        val sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putLong(PREFS_START_TIME, startTime)
        editor.apply()
    }

    inner class BillingUpdatesListener : BillingManager.BillingUpdatesListener {
        override fun onPurchasesChanged(purchases: List<Purchase>) {
            Log.d(BILLING_TAG, "purchase updated")
            // Only logs each purchase's state and SKU; no preference or ProductID value changes
            // here.
            purchases.forEach { p ->
                Log.d(BILLING_TAG, StringBuilder("purchase state: ").append(p.purchaseState)
                        .append(" for purchase sku: ").append(p.sku).toString())
            }
        }


        override fun onNoPurchases() {
            // prices
            billingManager.querySkuDetails(listOf("com.alsarex.adminhands_monthly",
                    "com.alsarex.adminhands_semi_annual",
                    "com.alsarex.adminhands_annual"), BillingClient.SkuType.SUBS,
                    ProductPricesListener())
            // prices lifetime
            billingManager.querySkuDetails(listOf("com.alsarex.adminhands.lifetime"), BillingClient.SkuType.INAPP,
                    ForeverPriceListener())
        }

        inner class ProductPricesListener : BillingManager.SkuDetailsListener {

            override fun onSkuDetailsResponse(prices: List<String>) {
                Log.d(BILLING_TAG, "prices are successfully loaded")
                // Prices are taken by position, so index 0 becomes monthly, 1 semi-annual and 2
                // annual, matching the order of the SKUs requested in onNoPurchases.
                ProductID.monthlyPrice = prices[0]
                ProductID.semiAnnualPrice = prices[1]
                ProductID.annualPrice = prices[2]
            }

            override fun onQueryError(responseCode: Int, debugMessage: String) {
                // On error, only a log line is written and the ProductID prices keep their
                // previous values.
                Log.d(BILLING_TAG,
                        StringBuilder("prices aren't loaded, error ").append(responseCode).append(
                                ", msg: ").append(debugMessage)
                                .toString())
            }
        }

        inner class ForeverPriceListener : BillingManager.SkuDetailsListener {

            override fun onSkuDetailsResponse(prices: List<String>) {
                Log.d(BILLING_TAG, "price is successfully loaded")
                // Only one SKU is requested for this listener, so the first element is its price.
                ProductID.foreverPrice = prices[0]
            }

            override fun onQueryError(responseCode: Int, debugMessage: String) {
                Log.d(BILLING_TAG,
                        StringBuilder("price isn't loaded, error ").append(responseCode).append(
                                ", msg: ").append(debugMessage).toString())
            }
        }

    }

    /**
     * appContext is the App itself, passed as this in initBilling.
     */
    inner class AcknowledgeListener(val appContext: android.content.Context) : BillingManager.AcknowledgeListener {
        override fun onPurchaseHandled(purchase: Purchase,
                                       billingResult: BillingResult) {
            // Any non-OK result logs the details and returns without writing preferences.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.d(ACKNOWLEDGE_TAG,
                        StringBuilder("restored purchase with sku (").append(purchase.sku).append(
                                ") is not successfully acknowledged, isAcknowledged (").append(
                                purchase.isAcknowledged)
                                .append("), code: ").append(billingResult.responseCode).append(", errorInfo: ").append(
                                billingResult.debugMessage).toString())
                return
            }
            // A restored purchase unlocks features only if it is already acknowledged; otherwise
            // it is just logged.
            if (purchase.isAcknowledged) {
                Log.d(ACKNOWLEDGE_TAG,
                        StringBuilder("restored purchase ").append(purchase.sku).append(" is acknowledged").toString())
                handlePurchase(purchase)
            } else {
                Log.d(ACKNOWLEDGE_TAG,
                        StringBuilder("restored purchase ").append(purchase.sku).append(" is not acknowledged").toString())
            }
        }

        override fun onComplete() {
            Log.d(ACKNOWLEDGE_TAG, "on finished acknowledge process")

            // look for an active subscription among the handled purchases
            var subscriptionActive: Purchase? = null
            // Takes the first handled purchase whose SKU is one of the three subscription SKUs;
            // lifetime and older SKUs do not count as a subscription.
            for (p in billingManager.handledPurchases) {
                if (listOf("com.alsarex.adminhands_monthly",
                                "com.alsarex.adminhands_semi_annual",
                                "com.alsarex.adminhands_annual").contains(p.sku)) {
                    subscriptionActive = p
                    break
                }
            }
            // With no subscription among handled purchases, the subscription and newFeatureBought
            // flags are removed, and fingerprint auth is turned off unless purchasePremiumFeatures
            // is set.
            if (subscriptionActive == null) {
                DialogHelper.removePreference(app, "subscriptionPurchased")
                DialogHelper.removePreference(app, "newFeatureBought")
                if (!DialogHelper.getBooleanPreference(app, "purchasePremiumFeatures")) {
                    DialogHelper.putBooleanPreference(appContext,
                            "useFingerprintAuth",
                            false)
                }
            }
            // global check for premium feature
            if (!PurchaseRouter.hasPremiumFeatures(appContext)) {
                Log.d(ACKNOWLEDGE_TAG, "premium feature is not found")
                DialogHelper.putBooleanPreference(appContext, "useFingerprintAuth", false)
            }

        }

        override fun onPurchaseAcknowledged(purchase: Purchase,
                                            billingResult: BillingResult) {

            // Same early return as in onPurchaseHandled: a failed acknowledgement writes nothing
            // and shows no dialog.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.d(ACKNOWLEDGE_TAG,
                        StringBuilder("purchase with sku (").append(purchase.sku).append(
                                ") is not successfully acknowledged, isAcknowledged (").append(
                                purchase.isAcknowledged)
                                .append("), code: ").append(billingResult.responseCode).append(", errorInfo: ").append(
                                billingResult.debugMessage).toString())
                return
            }
            Log.d(ACKNOWLEDGE_TAG,
                    StringBuilder("purchase ").append(purchase.sku).append(" is acknowledged").toString())
            // Unlike the restored path, a newly acknowledged purchase also shows the success
            // message.
            handlePurchase(purchase)
            SimpleDialog.showMessageResource(app,
                    R.string.purchases_success)
        }

        /**
         * Maps a SKU to its own preference flag plus a group flag. For example, the semi-annual
         * SKU sets subscriptionPurchased and newFeatureBought and stores the SKU in
         * ProductID.ownedSkuId, while the remove_ads SKU sets purchaseRemoveAdsBought and
         * oldFeatureBought.
         */
        fun handlePurchase(purchase: Purchase) {
            var prefName = ""
            var isOldFeature = false
            var isNewFeature = false

            when (purchase.sku) {
                "com.alsarex.adminhands.lifetime" -> {
                    prefName = "foreverFeatureBought"
                    isNewFeature = true
                }
                "com.alsarex.adminhands_monthly",
                "com.alsarex.adminhands_semi_annual",
                "com.alsarex.adminhands_annual" -> {
                    prefName = "subscriptionPurchased"
                    isNewFeature = true
                }
                "com.alsarex.adminhands.remove_ads" -> {
                    prefName = "purchaseRemoveAdsBought"
                    isOldFeature = true
                }
                "com.alsarex.adminhands.premium_features" -> {
                    prefName = "purchasePremiumFeatures"
                    isOldFeature = true
                }
                "com.alsarex.adminhands.unlock" -> {
                    prefName = "purchaseUnlockBought"
                    isOldFeature = true
                }
                else -> {
                    Log.d(ACKNOWLEDGE_TAG, "Unknown sku id received")
                }
            }

            // An unrecognised SKU leaves prefName empty, so nothing is written.
            if (prefName.isEmpty()) {
                return
            }

            DialogHelper.putBooleanPreference(appContext, prefName, true)
            if (isOldFeature) {
                DialogHelper.putBooleanPreference(appContext, "oldFeatureBought", true)
            }
            if (isNewFeature) {
                // Holds the SKU of the most recently handled lifetime or subscription purchase,
                // overwritten by each one.
                ProductID.ownedSkuId = purchase.sku
                DialogHelper.putBooleanPreference(appContext, "newFeatureBought", true)
            }

            Log.d(ACKNOWLEDGE_TAG,
                    StringBuilder("purchase ").append(purchase.sku).append(" is handled").toString())
        }

    }

    companion object {
        /**
         * Exposed as a static field for Java callers and valid only after onCreate has assigned
         * it.
         */
        @JvmStatic
        lateinit var app: App
        private const val ACKNOWLEDGE_TAG = "Acknowledge listener"
        private const val BILLING_TAG = "Billing Updater"
        const val PREFS_NAME = "files_fragment_prefs"
        const val PREFS_START_TIME = "start_time"


        /**
         * Shared formatter producing day.month.year_hour_minute; no Locale is given, so the device
         * default locale applies.
         */
        @JvmStatic
        @SuppressLint("SimpleDateFormat")
        val dateFileFormat = SimpleDateFormat("dd.MM.yyyy_HH_mm")
    }

}
