/*
 * Shows four payment options, monthly, semi-annual, annual and lifetime, as radio buttons with
 * prices, and lets the user buy the selected one. Prices come from fragment arguments when
 * present. Otherwise a loading dialog opens and LoadSubscriptionsRunnable starts on a new thread.
 * SubsPricesListener and PricesLoadListener fill the price fields and labels when their queries
 * answer. radioClickListener sets selectedSku and the info text together. onSaveInstanceState
 * turns selectedSku into an index that onCreateView replays through that listener.
 */
package app.ui.hosts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import me.syvavik.common.widgets.HeaderBar
import com.alsarex.adminhands.R

class SubscriptionsFragment : Fragment() {
    lateinit var paymentPeriodInfo: TextView
    lateinit var headerBar: HeaderBar
    lateinit var monthRadioButton: RadioButton
    lateinit var semiAnnualRadioButton: RadioButton
    lateinit var annualRadioButton: RadioButton
    lateinit var foreverRadioButton: RadioButton
    lateinit var buyButton: Button
    lateinit var existenceSubscriptionTextView: TextView

    @JvmField
    var selectedSku: String = "com.alsarex.adminhands_monthly"
    var monthlyPrice: String = ""
    var semiAnnualPrice: String = ""
    var annualPrice: String = ""
    var foreverPrice: String = ""
    @JvmField
    var purchasedSku = ""
    /**
     * Each branch checks one of the four buttons and clears the other three, then stores that
     * option's SKU and info text; onSaveInstanceState relies on selectedSku to know which option
     * to restore.
     */
    val radioClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.monthRadioButton -> {
                    monthRadioButton.isChecked = true
                    semiAnnualRadioButton.isChecked = false
                    annualRadioButton.isChecked = false
                    foreverRadioButton.isChecked = false
                    selectedSku = "com.alsarex.adminhands_monthly"
                    paymentPeriodInfo.setText(R.string.monthly_payment_info)
                }

                R.id.semiAnnualRadioButton -> {
                    monthRadioButton.isChecked = false
                    semiAnnualRadioButton.isChecked = true
                    annualRadioButton.isChecked = false
                    foreverRadioButton.isChecked = false
                    selectedSku = "com.alsarex.adminhands_semi_annual"
                    paymentPeriodInfo.setText(R.string.six_month_payment_info)
                }

                R.id.annualRadioButton -> {
                    monthRadioButton.isChecked = false
                    semiAnnualRadioButton.isChecked = false
                    annualRadioButton.isChecked = true
                    foreverRadioButton.isChecked = false
                    selectedSku = "com.alsarex.adminhands_annual"
                    paymentPeriodInfo.setText(R.string.yearly_payment_info)
                }

                R.id.foreverRadioButton -> {
                    monthRadioButton.isChecked = false
                    semiAnnualRadioButton.isChecked = false
                    annualRadioButton.isChecked = false
                    foreverRadioButton.isChecked = true
                    selectedSku = "com.alsarex.adminhands.lifetime"
                    paymentPeriodInfo.setText(R.string.forever_payment_info)
                }
            }
        }
    }

    /**
     * Expects at least four prices in the order monthly, semi-annual, annual, lifetime; with
     * prices $1, $5, $9, $30 the result is the monthly label followed by " $1", and so on, one
     * string per button.
     */
    fun buildPeriodLabels(prices: List<String>): List<String> {
        val monthly: String = getString(R.string.monthly)
        val semiAnnual: String = getString(R.string.six_month)
        val annual: String = getString(R.string.yearly)
        val forever: String = getString(R.string.lifetime)
        return listOf("$monthly ${prices[0]}", "$semiAnnual ${prices[1]}", "$annual ${prices[2]}", "$forever ${prices[3]}")
    }

    /**
     * labels must hold four entries in button order, or indexing throws.
     */
    fun setRadioLabels(labels: List<String>) {
        monthRadioButton.text = labels[0]
        semiAnnualRadioButton.text = labels[1]
        annualRadioButton.text = labels[2]
        foreverRadioButton.text = labels[3]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(com.alsarex.adminhands.R.layout.fragment_subscriptions, container, false)

        if (arguments != null) {
            // Each missing argument becomes an empty string, and an empty monthly_price means
            // prices count as not loaded.
            monthlyPrice = arguments?.getString("monthly_price") ?: ""
            semiAnnualPrice = arguments?.getString("semi_annual_price") ?: ""
            annualPrice = arguments?.getString("annual_price") ?: ""
            foreverPrice = arguments?.getString("forever_price") ?: ""
            purchasedSku = arguments?.getString("purchased_sku") ?: ""
        }
        // Only the monthly price decides whether the labels are built now or a fresh query runs.
        val pricesLoaded = monthlyPrice.isNotEmpty()

        paymentPeriodInfo = v.findViewById(com.alsarex.adminhands.R.id.paymentPeriodInfo)
        headerBar = v.findViewById(com.alsarex.adminhands.R.id.headerBar)
        headerBar.setOnBackClickListener(FragmentCloseClickListener(this))
        monthRadioButton = v.findViewById(R.id.monthRadioButton)
        semiAnnualRadioButton = v.findViewById(R.id.semiAnnualRadioButton)
        annualRadioButton = v.findViewById(R.id.annualRadioButton)
        foreverRadioButton = v.findViewById(com.alsarex.adminhands.R.id.foreverRadioButton)

        monthRadioButton.isChecked = true
        monthRadioButton.setOnClickListener(radioClickListener)
        semiAnnualRadioButton.setOnClickListener(radioClickListener)
        annualRadioButton.setOnClickListener(radioClickListener)
        foreverRadioButton.setOnClickListener(radioClickListener)

        existenceSubscriptionTextView = v.findViewById(R.id.existenceSubscriptionTextView)
        existenceSubscriptionTextView.visibility = if (purchasedSku.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        buyButton = v.findViewById(com.alsarex.adminhands.R.id.subscribeBuyButton)
        buyButton.setOnClickListener(SubscriptionPurchaseClickListener(this))

        v.findViewById<Button>(com.alsarex.adminhands.R.id.manageSubscriptionsButton).setOnClickListener(
            ManageSubscriptionsClickListener(this)
        )
        // Prices carried in the arguments label the buttons at once, with no query.
        if (pricesLoaded) {
            setRadioLabels(buildPeriodLabels(listOf(monthlyPrice, semiAnnualPrice, annualPrice, foreverPrice)))
        } else {
            val context = requireContext()
            val loadingString = getString(com.alsarex.adminhands.R.string.loading_subs_text)
            val builder = AlertDialog.Builder(context, R.style.AppTheme_MaterialDialog)

            val layoutInflater = LayoutInflater.from(context)
            val dialogView = layoutInflater.inflate(R.layout.dialog_loading, null)

            val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
            val textView = dialogView.findViewById<TextView>(R.id.textView)

            progressBar.isIndeterminate = true
            textView.text = loadingString

            builder.setView(dialogView)
            val dialog = builder.create()

            // The dialog is shown before the loader thread starts, and the price listeners are
            // left to dismiss it.
            dialog.show()

            Thread(LoadSubscriptionsRunnable(this, dialog)).start()
        }
        if (savedInstanceState != null) {
            // Replaying the click, not only setting isChecked, also restores selectedSku and the
            // info text; a saved 2 clicks annualRadioButton, and an index outside 0 to 3 leaves
            // the monthly default.
            val selectedRadioButton = savedInstanceState.getInt("selectedRadioButton", DEFAULT_RADIO_INDEX)
            val radioButton = when (selectedRadioButton) {
                0 -> monthRadioButton
                1 -> semiAnnualRadioButton
                2 -> annualRadioButton
                3 -> foreverRadioButton
                else -> null
            }
            if (radioButton != null) {
                radioClickListener.onClick(radioButton)
            }
        }
        return v
    }

    companion object {
        const val DEFAULT_RADIO_INDEX = 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Maps the SKU back to the index read in onCreateView, so the lifetime SKU saves 3 and any
        // unmatched SKU saves the monthly index 0.
        val selectedRadioButton = when (selectedSku) {
            "com.alsarex.adminhands.lifetime" -> 3
            "com.alsarex.adminhands_annual" -> 2
            "com.alsarex.adminhands_semi_annual" -> 1
            else -> DEFAULT_RADIO_INDEX
        }
        outState.putInt("selectedRadioButton", selectedRadioButton)
    }
}
