/*
 * Turns a purchase error code into user feedback: -3 and -1 show the purchases_error_2 message, 7
 * shows the purchases_bought message, and any other code is only logged.
 */
package app.ui.hosts

import android.util.Log
import app.billing.BillingManager
import app.util.dialog.SimpleDialog
import com.alsarex.adminhands.R

class PurchaseErrorListener(
    private val fragment: SubscriptionsFragment
) : BillingManager.ResultCallback {
    override fun onError(code: Int) {
        when (code) {
            -3, -1 -> {
                SimpleDialog.showMessageResource(fragment.context, R.string.purchases_error_2)
            }

            7 -> {
                SimpleDialog.showMessageResource(fragment.context, R.string.purchases_bought)
            }

            else -> {
                Log.d("SubscriptionsFragment", "purchase dialog billing error, code: $code")
            }
        }
    }
}
