package app.action.ui;

import android.app.AlertDialog;

import app.billing2.PurchaseRouter;
import app.util.dialog.SimpleDialog;

/**
 * Answer to the hosts-locked question: positive opens the purchase screen, negative just closes.
 */
public class HostsDialogCallback implements SimpleDialog.InputListener {
    public final ActionsAdapter holder;

    public HostsDialogCallback(ActionsAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onPositive(AlertDialog dialog, String text) {
        // The dialog is dismissed before navigating so it is not left over the purchase screen.
        dialog.dismiss();
        PurchaseRouter.openPurchaseScreen(holder.activity);
    }

    @Override
    public void onNegative(AlertDialog dialog, String text) {
        dialog.dismiss();
    }
}
