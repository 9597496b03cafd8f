package app.billing2

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.util3.DialogHelper
import com.alsarex.adminhands.common.ProductID
import com.alsarex.adminhands.ui.activities.PurchasesActivity
import com.alsarex.adminhands.ui.activities.SubscriptionActivity

/**
 * Helper obj for calls relative with in-app purchasement
 */
object PurchaseRouter {

    /**
     * Whether the legacy feature purchase flag is set
     */
    @JvmStatic
    fun isOldFeatureBought(context: Context): Boolean {
        // A missing preference reads as not bought, assuming getBooleanPreference defaults to
        // false.
        return DialogHelper.getBooleanPreference(
            context,
            "oldFeatureBought"
        )
    }

    /**
     * Premium features come with their own purchase, a subscription or the forever purchase
     */
    @JvmStatic
    fun hasPremiumFeatures(context: Context): Boolean {
        // Any one of the three flags grants premium. The subscription and forever flags also grant
        // unlock, so these two checks overlap on those two.
        return (DialogHelper.getBooleanPreference(
            context,
            "purchasePremiumFeatures"
        ) ||
                DialogHelper.getBooleanPreference(
                    context,
                    "subscriptionPurchased"
                ) ||
                DialogHelper.getBooleanPreference(
                    context,
                    "foreverFeatureBought"
                )
                )
    }

    /**
     * Unlock comes with its own purchase, a subscription or the forever purchase
     */
    @JvmStatic
    fun hasUnlockFeature(context: Context): Boolean {
        return (DialogHelper.getBooleanPreference(
            context,
            "purchaseUnlockBought"
        ) ||
                DialogHelper.getBooleanPreference(
                    context,
                    "subscriptionPurchased"
                ) ||
                DialogHelper.getBooleanPreference(
                    context,
                    "foreverFeatureBought"
                )
                )
    }

    /**
     * Opens the purchases list for legacy buyers, otherwise the subscription screen with prices
     */
    @JvmStatic
    fun openPurchaseScreen(parentActivity: Activity) {
        // Legacy buyers see their purchases list and never the subscription offer.
        if (isOldFeatureBought(parentActivity)) {
            val intent = Intent(parentActivity, PurchasesActivity::class.java)
            parentActivity.startActivity(intent)
        } else {
            val intent = Intent(parentActivity, SubscriptionActivity::class.java)
            // Prices and the owned SKU are read at launch time and passed as extras. The
            // subscription screen shows these values, and they do not update while it is open.
            intent.putExtra("monthly_price", ProductID.monthlyPrice)
            intent.putExtra("semi_annual_price", ProductID.semiAnnualPrice)
            intent.putExtra("annual_price", ProductID.annualPrice)
            intent.putExtra("forever_price", ProductID.foreverPrice)
            intent.putExtra("purchased_sku", ProductID.ownedSkuId)
            parentActivity.startActivity(intent)
        }
    }
}
