/*
 * Handles the two buttons of a text-input confirmation dialog. The positive button closes the
 * dialog and submits the owning ConfirmDialog with true. The negative button closes it and wipes
 * the entered credentials and the error text.
 */
package app.ui.hosts;

import android.app.AlertDialog;
import android.view.View;

import app.util.dialog.SimpleDialog;

public class ConfirmInputListener implements SimpleDialog.InputListener {
    private final ConfirmDialog confirmDialog;

    public ConfirmInputListener(ConfirmDialog confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onPositive(AlertDialog dialog,
                           String input) {
        dialog.dismiss();
        confirmDialog.submit(true);
    }

    @Override
    public void onNegative(AlertDialog dialog,
                           String input) {
        dialog.dismiss();
        // Both the edit fields and the stored login and password fields are reset, so the view and
        // the stored values agree after a cancel.
        confirmDialog.loginEdit.setText("");
        confirmDialog.passwordEdit.setText("");
        confirmDialog.errorView.setVisibility(View.GONE);
        confirmDialog.login = "";
        confirmDialog.password = "";
    }
}
