/*
 * Button handler for the locked-hosts question. The negative button only closes it; the positive
 * button closes it and opens the purchase screen for the activity given at construction.
 */
package app.ui.hosts;

import android.app.Activity;
import android.app.AlertDialog;

import app.billing2.PurchaseRouter;
import app.util.dialog.SimpleDialog;

public class PremiumDialogListener implements SimpleDialog.InputListener {
    public final Activity activity;

    @Override
    public void onNegative(AlertDialog dialog, String input) {
        dialog.dismiss();
    }

    @Override
    public void onPositive(AlertDialog dialog, String input) {
        dialog.dismiss();
        PurchaseRouter.openPurchaseScreen(this.activity);
    }

    public PremiumDialogListener(PickHostFragment fragment, Activity activity) {
        super();
        this.activity = activity;
    }
}
