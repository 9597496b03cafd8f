/*
 * Wraps a Play Billing client. The constructor connects, queries in-app and subscription
 * purchases, sorts them by state, and then reports or acknowledges each one. The same sorting and
 * acknowledging runs again whenever the library delivers purchases through onPurchasesUpdated.
 * Every call that needs the service goes through executeWhenReady, which runs the task at once
 * while the connected flag is set and otherwise reconnects first. Purchases in PURCHASED state
 * collect in inAppPurchases, each finished one is counted in processedPurchases, and
 * AcknowledgeListener.onComplete fires when the two sizes match.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Handler to billing maintenance.
 */
class BillingManager
/**
 * Create mBillingClient and start setup;
 * once connected, queries in-app and subscription purchases.
 *
 * @param context The calling context.
 */
(context: Context,
 private val mBillingUpdatesListener: BillingUpdatesListener,
 @JvmField val mAcknowledgePurchaseResponseListener: AcknowledgeListener) : PurchasesUpdatedListener {

    // Built with this manager as its PurchasesUpdatedListener, so the results of purchase flows
    // come back through onPurchasesUpdated.
    @JvmField val mBillingClient: BillingClient
    private var purchaseCallback: ResultCallback? = null
    // Whether the billing service is connected
    private var connected = false

    // Holds every purchase in PURCHASED state, whatever its SKU type, and is the size that
    // onPurchaseHandled compares against; only the startup query path clears it.
    private val inAppPurchases = ArrayList<Purchase>()
    // Acknowledged purchases already reported to the acknowledge listener, so the same purchase is
    // not reported twice across the query and update paths; nothing in this class clears it.
    @JvmField val handledPurchases = ArrayList<Purchase>()
    // Receives the purchases that categorizePurchase finds in PENDING state.
    private val subsPurchases = ArrayList<Purchase>()
    // Purchases finished in the current round; it is cleared before each round, so the count
    // starts from zero every time.
    private val processedPurchases = ArrayList<Purchase>()

    init {

        Log.d(TAG, "Creating Billing client.")
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build()

        Log.d(TAG, "Starting setup.")

        // reportErrors is false and the callback is null, so a failed first setup reports nothing;
        // the lambda runs only after an OK setup has set connected.
        startConnection(false, null) {
            // Fires as soon as setup succeeds, before any purchase is queried.
            mBillingUpdatesListener.onNoPurchases()
            // The billing client is ready. You can query purchases here.
            Log.d(TAG, "Setup successful. Querying inventory.")

            // connected was just set to true, so executeWhenReady runs this task immediately
            // instead of reconnecting.
            executeWhenReady({
                val time1 = System.currentTimeMillis()

                // queryPurchases returns its result directly, so both lookups are complete before
                // the check; if either code is not OK, the whole refresh is abandoned with the
                // lists and listeners untouched.
                val inappresult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
                val subsresult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
                Log.i(TAG, "Querying purchases elapsed time: ${System.currentTimeMillis() - time1}ms")
                // Quit on a bad result code
                if (inappresult.billingResult.responseCode != BillingClient.BillingResponseCode.OK || subsresult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "In-app result code (" + inappresult.billingResult.responseCode
                            + ") or subs result code (" + subsresult.billingResult.responseCode + ") were bad - quitting")
                    return@executeWhenReady
                }

                Log.d(TAG, "Query inventory was successful.")

                // Cleared so that rerunning the query does not add the same purchases a second
                // time.
                inAppPurchases.clear()
                // A null list counts as empty, so a successful query with no purchases still
                // reaches onComplete below.
                val purchasesList = inappresult.purchasesList ?: emptyList<Purchase>()
                val subsList = subsresult.purchasesList ?: emptyList<Purchase>()
                val allPurchases = ArrayList<Purchase>(purchasesList.size + subsList.size)
                allPurchases.addAll(purchasesList)
                allPurchases.addAll(subsList)

                // Only PURCHASED entries land in inAppPurchases, so subscriptions in that state
                // are counted and acknowledged here as well.
                for (purchase in allPurchases) {
                    categorizePurchase(purchase)
                }

                mBillingUpdatesListener.onPurchasesChanged(inAppPurchases)

                // With nothing to count, onPurchaseHandled would never reach the total, so
                // completion is signalled directly.
                if (inAppPurchases.isEmpty()) {
                    mAcknowledgePurchaseResponseListener.onComplete()
                } else {
                    processedPurchases.clear()

                    for (purchase in inAppPurchases) {
                        // Acknowledged purchases seen for the first time are reported with a
                        // locally built OK result and counted at once; unacknowledged ones are
                        // counted later, if at all, by whatever the acknowledge handler does.
                        if (purchase.isAcknowledged) {
                            if (!handledPurchases.contains(purchase)) {
                                handledPurchases.add(purchase)
                                val result = BillingResult.newBuilder()
                                        .setResponseCode(BillingClient.BillingResponseCode.OK)
                                        .setDebugMessage("OK")
                                        .build()
                                mAcknowledgePurchaseResponseListener.onPurchaseAcknowledged(purchase, result)
                                onPurchaseHandled(purchase)
                            }
                        } else {
                            val params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            // Acknowledgement is asynchronous and the loop does not wait; the
                            // handler receives the purchase and this manager.
                            mBillingClient.acknowledgePurchase(params, RestoredPurchaseAcknowledger(purchase, this@BillingManager))
                        }
                    }
                }
            })
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Any non-OK code, a cancellation included, reaches the stored callback once; clearing it
        // means a later result cannot reach it again. On OK the callback stays set.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            purchaseCallback?.onError(billingResult.responseCode)
            purchaseCallback = null
        }

        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list adds nothing. inAppPurchases is not cleared here, so new purchases
                // join those already held and the listener gets both.
                purchases?.forEach { purchase ->
                    categorizePurchase(purchase)
                }

                mBillingUpdatesListener.onPurchasesChanged(inAppPurchases)

                if (inAppPurchases.isEmpty()) {
                    mAcknowledgePurchaseResponseListener.onComplete()
                } else {
                    // Same round as the query path, except acknowledged purchases go to the
                    // listener's onPurchaseHandled and unacknowledged ones to
                    // PurchaseAcknowledger.
                    processedPurchases.clear()

                    for (purchase in inAppPurchases) {
                        if (purchase.isAcknowledged) {
                            if (!handledPurchases.contains(purchase)) {
                                handledPurchases.add(purchase)

                                val result = BillingResult.newBuilder()
                                        .setResponseCode(BillingClient.BillingResponseCode.OK)
                                        .setDebugMessage("OK")
                                        .build()
                                mAcknowledgePurchaseResponseListener.onPurchaseHandled(purchase, result)
                                onPurchaseHandled(purchase)
                            }
                        } else {
                            val params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            mBillingClient.acknowledgePurchase(params, PurchaseAcknowledger(purchase, this@BillingManager))
                        }
                    }
                }
            }

            // Only logged; the callback already received onError above.
            BillingClient.BillingResponseCode.USER_CANCELED -> Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")

            else -> Log.w(TAG, "onPurchasesUpdated() got unsupported resultCode: ${billingResult.responseCode}")
        }
    }

    // Public, and this manager is passed to the acknowledgement handlers. Example: with three
    // in-app purchases, the third call makes processedPurchases.size 3 and fires onComplete; the
    // test is ==, so later calls in the same round do not fire it again.
    fun onPurchaseHandled(purchase: Purchase) {
        processedPurchases.add(purchase)

        if (processedPurchases.size == inAppPurchases.size) {
            mAcknowledgePurchaseResponseListener.onComplete()
        }
    }

    // Appends without checking for duplicates, so the same purchase delivered twice is held twice;
    // states other than PURCHASED and PENDING are only logged.
    private fun categorizePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                Log.e(TAG, "purchase with UNSPECIFIED state")
            }

            Purchase.PurchaseState.PURCHASED -> {
                inAppPurchases.add(purchase)
            }

            Purchase.PurchaseState.PENDING -> {
                subsPurchases.add(purchase)
            }

            else -> {
                Log.e(TAG, "may this situation happen at all?")
            }
        }
    }

    // Runs once connected; the handler gets the listener, this manager and the original sku list
    // to match results against.
    fun querySkuDetails(skus: List<String>, skuType: String, responseListener: SkuDetailsListener) {
        executeWhenReady({
            Log.d(TAG, "Starting query prices.")

            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skus)
                    .setType(skuType)
                    .build()

            mBillingClient.querySkuDetailsAsync(params, SkuDetailsResponseHandler(responseListener, this@BillingManager, skus))
        })
    }

    interface SkuDetailsListener {
        fun onSkuDetailsResponse(skuPriceList: List<String>)
        fun onQueryError(errorCode: Int, message: String)
    }

    interface BillingUpdatesListener {
        fun onPurchasesChanged(purchases: List<Purchase>)

        fun onNoPurchases()
    }

    interface AcknowledgeListener {
        /**
         * Called for an already acknowledged purchase found by the purchases query
         */
        fun onPurchaseAcknowledged(purchase: Purchase, result: BillingResult)

        /**
         * Called when every purchase has been handled, or when there is none
         */
        fun onComplete()

        /**
        * Called for an already acknowledged purchase delivered by a purchases update
        */
        fun onPurchaseHandled(purchase: Purchase, result: BillingResult)
    }

    interface ResultCallback {
        fun onError(responseCode: Int)
    }

    /**
     * Start a purchase flow
     */
    fun launchPurchaseFlow(activity: Activity, skuId: String, billingType: String, callback: ResultCallback?) {
        // Stored before connecting so that a non-OK result in onPurchasesUpdated can reach it;
        // each launch replaces the previous callback.
        purchaseCallback = callback
        executeWhenReady({
            Log.d(TAG, "Starting in-app purchase flow.")

            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(arrayListOf(skuId))
                    .setType(billingType)
                    .build()

            // Looks up only the one sku; BuyFlowLauncher receives this manager, the activity and
            // the sku.
            mBillingClient.querySkuDetailsAsync(params, BuyFlowLauncher(this@BillingManager, activity, skuId))
        })
    }

    /**
     * Maps each of the queried SKUs to its price.
     *
     * @param skus       The skus that we were querying for.
     * @param resultList Result of the query.
     */
    fun mapSkusToPrices(skus: List<String>, resultList: List<SkuDetails>): List<String> {
        // The output follows the order of skus, and a repeated sku repeats its price. Example:
        // skus [a, b] with results b→2.00 and a→1.00 gives [1.00, 2.00]. A sku missing from
        // resultList makes the !! throw a NullPointerException.
        val pricesList = ArrayList<String>()

        for (sku in skus) {
            val skuDetails = resultList.find { it.sku == sku }!!
            pricesList.add(skuDetails.price)
        }

        return pricesList
    }

    // While connected, the task runs synchronously on the caller's thread; otherwise it runs only
    // if a new connection reports OK, and on a failed setup it is dropped.
    private fun executeWhenReady(task: () -> Unit, callback: ResultCallback? = null) {
        if (connected) {
            task()
        } else {
            startConnection(true, null, task)
        }
    }

    // Each call registers a fresh state listener; the connected flag is shared by all of them and
    // is the only thing executeWhenReady checks.
    private fun startConnection(reportErrors: Boolean, callback: ResultCallback?, onConnected: () -> Unit) {
        val listener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(TAG, "Setup finished. Response code: ${billingResult.responseCode}")

                when {
                    billingResult.responseCode == BillingClient.BillingResponseCode.OK -> {
                        connected = true

                        onConnected()
                    }

                    // reportErrors matters only for non-OK codes, and it reaches nobody when
                    // callback is null.
                    reportErrors -> callback?.onError(billingResult.responseCode)
                }
            }

            override fun onBillingServiceDisconnected() {
                // Cleared so that the next executeWhenReady reconnects instead of calling a
                // disconnected client.
                connected = false
            }
        }

        mBillingClient.startConnection(listener)
    }

    companion object {
        private val TAG = "BillingManager"
    }
}
