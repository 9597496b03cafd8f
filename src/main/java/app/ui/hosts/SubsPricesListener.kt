/*
 * Handles the subscription price query by taking prices in the order monthly, semi-annual, annual
 * into both ProductID and the fragment. It then starts the lifetime in-app query, whose answer
 * goes to pricesListener.
 */
package app.ui.hosts

import android.util.Log
import androidx.appcompat.app.AlertDialog
import app.billing.BillingManager
import com.alsarex.adminhands.App
import com.alsarex.adminhands.common.ProductID

class SubsPricesListener(
    private val fragment: SubscriptionsFragment,
    private val pricesListener: PricesLoadListener,
    private val dialog: AlertDialog
) : BillingManager.SkuDetailsListener {
    override fun onSkuDetailsResponse(prices: List<String>) {
        Log.d("SubscriptionsFragment", "subs prices are successfully loaded")
        // The list must hold at least three prices, or indexing throws.
        ProductID.monthlyPrice = prices[0]
        ProductID.semiAnnualPrice = prices[1]
        ProductID.annualPrice = prices[2]
        fragment.monthlyPrice = prices[0]
        fragment.semiAnnualPrice = prices[1]
        fragment.annualPrice = prices[2]
        // The loading dialog stays open here; pricesListener dismisses it once this second query
        // answers and then builds all four labels.
        App.app.billingManager.querySkuDetails(
            listOf("com.alsarex.adminhands.lifetime"), "inapp", pricesListener
        )
    }

    override fun onQueryError(code: Int, errorDescription: String) {
        Log.d("SubscriptionsFragment", "subs prices aren't loaded, error $code, msg: $errorDescription")
        if (fragment.activity != null) {
            dialog.dismiss()
            fragment.activity?.runOnUiThread(ShowSubsErrorRunnable(fragment))
        }
    }
}
