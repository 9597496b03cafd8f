/*
 * Event bundling an Intent, a product id and a preferences data string; the three references are
 * stored as given and returned unchanged by the getters.
 */
package com.alsarex.adminhands.events;

import android.content.Intent;

public class PurchaseEvent {

    private Intent mPurchaseData;
    private String mProductId;
    private String mPrefsDataString;

    public PurchaseEvent(Intent data, String productId, String prefsDataString) {
        mPurchaseData = data;
        mProductId = productId;
        mPrefsDataString = prefsDataString;
    }

    public Intent getPurchaseData() {
        return mPurchaseData;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getPrefsDataString() {
        return mPrefsDataString;
    }
}
