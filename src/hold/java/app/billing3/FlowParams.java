/*
 * Mutable bag of purchase-flow settings that callers fill in field by field.
 */
package app.billing3;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class FlowParams {
    public int quantity;
    public String sku;
    public String accountId;
    public String oldSku;
    public boolean oldSkuUpgrade;
    public ArrayList<SkuDetails> skuDetailsList;
    public boolean vrMode;
    public String obfuscatedAccountId;

    public FlowParams() {
        // quantity starts at 0, while reference fields start null and flags false until set.
        this.quantity = 0;
    }
}
