/*
 * On a dialog button, starts the premium purchase for the PurchaseClickListener's owner fragment
 * with a fixed product id and request code 1003. Any exception from that start is logged under
 * PurchasesFragment.TAG, and the dialog is dismissed in every case.
 */
package app.ui.hosts;

import android.content.DialogInterface;
import android.util.Log;

import java.util.Objects;

public final class PremiumPurchaseListener implements DialogInterface.OnClickListener {
    public final PurchasesFragment.PurchaseClickListener callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PurchasesFragment.PurchaseClickListener listener = this.callback;
        Objects.requireNonNull(listener);
        try {
            PurchasesFragment.startPurchase(listener.owner, "com.alsarex.adminhands.premium_features", 1003);
        } catch (Exception e) {
            String debugTag = PurchasesFragment.TAG;
            Log.e(PurchasesFragment.TAG, e.toString());
        }
        dialog.dismiss();
    }

    public PremiumPurchaseListener(PurchasesFragment.PurchaseClickListener callback) {
        super();
        this.callback = callback;
    }
}
