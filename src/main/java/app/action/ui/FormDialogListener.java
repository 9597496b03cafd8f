/*
 * Handles the two buttons of a dialog tied to an ActionFormHolder. Positive dismisses the dialog,
 * then either opens the holder's file picker or, when no document picker is available, reports
 * completion with an ActionCallback. Negative dismisses it, clears the chosen file and refreshes
 * the form so the select button shows its default label again.
 */
package app.action.ui;

import android.app.AlertDialog;
import android.content.Context;

import app.billing.FileChooser;
import app.callback.CompletionListener;
import app.util.dialog.SimpleDialog;

public class FormDialogListener implements SimpleDialog.InputListener {
    public final ActionsAdapter.ActionFormHolder holder;
    public final Context context;
    public final CompletionListener formListener;

    public FormDialogListener(ActionsAdapter.ActionFormHolder holder, Context context, CompletionListener listener) {
        this.holder = holder;
        this.context = context;
        this.formListener = listener;
    }

    @Override
    public void onPositive(AlertDialog dialog, String s) {
        dialog.dismiss();
        if (FileChooser.isDocumentPickerMissing(context))
            formListener.onCompleted(new ActionCallback(this));
        else
            holder.pickFile();
    }

    @Override
    public void onNegative(AlertDialog dialog, String s) {
        dialog.dismiss();
        ActionsAdapter.ActionFormHolder.clearSelection(holder);
        holder.refreshOperation();
    }
}
