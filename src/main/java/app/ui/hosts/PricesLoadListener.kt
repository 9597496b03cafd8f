/*
 * Finishes the price load by storing the lifetime price and relabelling all four buttons with it
 * and the three subscription prices. On error it shows the subscriptions error on the UI thread.
 */
package app.ui.hosts

import android.util.Log
import androidx.appcompat.app.AlertDialog
import app.billing.BillingManager
import com.alsarex.adminhands.common.ProductID

class PricesLoadListener(
    private val fragment: SubscriptionsFragment,
    private val dialog: AlertDialog
) : BillingManager.SkuDetailsListener {
    override fun onSkuDetailsResponse(prices: List<String>) {
        Log.d("SubscriptionsFragment", "inapp prices are successfully loaded")
        // The dialog is dismissed only while the fragment is still attached to an activity.
        if (fragment.activity != null) {
            dialog.dismiss()
        }
        // prices[0] is taken as the lifetime price, so an empty list throws here.
        ProductID.foreverPrice = prices[0]
        fragment.foreverPrice = prices[0]
        fragment.setRadioLabels(
            fragment.buildPeriodLabels(
                listOf(
                    fragment.monthlyPrice,
                    fragment.semiAnnualPrice,
                    fragment.annualPrice,
                    fragment.foreverPrice
                )
            )
        )
    }

    override fun onQueryError(code: Int, errorDescription: String) {
        Log.d("SubscriptionsFragment", "inapp prices aren't loaded, error $code, msg: $errorDescription")
        if (fragment.activity != null) {
            dialog.dismiss()
            fragment.activity?.runOnUiThread(ShowSubsErrorRunnable(fragment))
        }
    }
}
