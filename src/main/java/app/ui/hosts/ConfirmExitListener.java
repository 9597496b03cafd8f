/*
 * Answers a yes/no dialog. The positive button closes the dialog and opens the purchase screen for
 * the activity given at construction; the negative button only closes it.
 */
package app.ui.hosts;

import android.app.Activity;
import android.app.AlertDialog;

import app.billing2.PurchaseRouter;
import app.util.dialog.SimpleDialog;

public class ConfirmExitListener implements SimpleDialog.InputListener {
    public final Activity activity;

    public ConfirmExitListener(HostsFragment hostsFragment, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(AlertDialog dialog, String input) {
        // The dialog is closed first, so it is gone before the purchase screen is opened.
        dialog.dismiss();
        PurchaseRouter.openPurchaseScreen(activity);
    }

    @Override
    public void onNegative(AlertDialog dialog, String input) {
        dialog.dismiss();
    }
}
