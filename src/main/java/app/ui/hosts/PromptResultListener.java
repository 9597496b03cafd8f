package app.ui.hosts;

import android.app.AlertDialog;

import app.billing.ResultRelay;
import app.util.dialog.SimpleDialog;

/**
 * Answers the waiting side of a remote prompt with what was typed; cancel answers an empty string.
 */
public final class PromptResultListener implements SimpleDialog.InputListener {
    public final FtpFragment fragment;

    public PromptResultListener(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(AlertDialog dialog, String input) {
        ResultRelay.deliverAnswer(input == null ? "" : input);
        dialog.dismiss();
    }

    @Override
    public void onNegative(AlertDialog dialog, String input) {
        ResultRelay.deliverAnswer("");
        dialog.dismiss();
    }
}
