package com.alsarex.adminhands.common

object ProductID {
    const val INAPP_UNLOCK = "com.alsarex.adminhands.unlock"
    const val INAPP_PREMIUM_FEATURES = "com.alsarex.adminhands.premium_features"
    const val INAPP_FOREVER = "com.alsarex.adminhands.lifetime"
    const val INAPP_REMOVE_ADS = "com.alsarex.adminhands.remove_ads"
    const val SUBS_MONTH = "com.alsarex.adminhands_monthly"
    const val SUBS_SEMI_ANNUAL = "com.alsarex.adminhands_semi_annual"
    const val SUBS_ANNUAL = "com.alsarex.adminhands_annual"

    /**
     * Maps each product ID to its billing type: one-time "inapp" purchases versus "subs"
     * subscriptions.
     */
    val productType =
        mapOf(
            INAPP_UNLOCK to "inapp",
            INAPP_PREMIUM_FEATURES to "inapp",
            INAPP_REMOVE_ADS to "inapp",
            SUBS_MONTH to "subs",
            SUBS_SEMI_ANNUAL to "subs",
            SUBS_ANNUAL to "subs",
            INAPP_FOREVER to "inapp"
        )

    /**
     * Prices start empty and hold whatever is assigned at runtime; an empty string means no price
     * has been set yet.
     */
    var monthlyPrice = ""
    var semiAnnualPrice = ""
    var annualPrice = ""
    var foreverPrice = ""
    var ownedSkuId = ""
}
