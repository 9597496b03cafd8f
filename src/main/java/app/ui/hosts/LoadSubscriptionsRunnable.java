/*
 * Starts loading the prices of the three subscription products listed below, queried with the
 * billing type subs. The result goes to SubsPricesListener. That listener is given a
 * PricesLoadListener and the progress dialog, both built from the same fragment and dialog.
 */
package app.ui.hosts;

import androidx.appcompat.app.AlertDialog;

import com.alsarex.adminhands.App;

final class LoadSubscriptionsRunnable implements Runnable {
    private final SubscriptionsFragment fragment;
    private final AlertDialog dialog;

    @Override
    public final void run() {
        SubscriptionsFragment fragment = this.fragment;
        final AlertDialog progressDialog = this.dialog;
        PricesLoadListener listener = new PricesLoadListener(fragment, progressDialog);
        SubsPricesListener subsListener = new SubsPricesListener(fragment, listener, progressDialog);

        App.getApp().billingManager.querySkuDetails(
                java.util.Arrays.asList(
                        new String[]{
                                "com.alsarex.adminhands_monthly",
                                "com.alsarex.adminhands_semi_annual",
                                "com.alsarex.adminhands_annual"}),
                "subs", subsListener
        );
    }

    LoadSubscriptionsRunnable(SubscriptionsFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
