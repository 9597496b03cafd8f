package com.alsarex.adminhands.ui.activities

import android.os.Bundle
import app.ui.hosts.SubscriptionsFragment
import app.util3.DialogHelper
import com.alsarex.adminhands.R
import me.syvavik.common.ui.ProtectedFragmentActivity

class SubscriptionActivity : ProtectedFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The stored value is a style resource name; an unknown name resolves to 0.
        val theme = DialogHelper.getStringPreference(this, "AppTheme")
        if (theme == null) setTheme(R.style.AppTheme)
        else setTheme(resources.getIdentifier(theme, "style", packageName))

        // Only price and purchase extras that are present are copied, so the fragment can tell
        // absent from empty.
        val args = Bundle()
        if (intent.hasExtra("monthly_price")) args.putString(
            "monthly_price",
            intent.getStringExtra("monthly_price")
        )
        if (intent.hasExtra("semi_annual_price")) args.putString(
            "semi_annual_price",
            intent.getStringExtra("semi_annual_price")
        )
        if (intent.hasExtra("annual_price")) args.putString(
            "annual_price",
            intent.getStringExtra("annual_price")
        )
        if (intent.hasExtra("purchased_sku")) args.putString(
            "purchased_sku",
            intent.getStringExtra("purchased_sku")
        )
        if (intent.hasExtra("forever_price")) args.putString(
            "forever_price",
            intent.getStringExtra("forever_price")
        )

        setContentView(R.layout.activity_def)

        // After recreation the fragment manager restores the existing fragment, so adding again
        // would create a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.container,
                    SubscriptionsFragment().apply { arguments = args }
                ).commit()
        }
    }
}
