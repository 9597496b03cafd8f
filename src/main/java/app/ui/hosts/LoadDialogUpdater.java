/*
 * Applies one transfer progress message, chosen by type, to an FTP fragment's load dialog. Types 1
 * to 4 only update the dialog. Types 5 to 7 end the operation: they dismiss and drop the dialog,
 * clear the fragment's operation state and remove this holder as observer, so later state changes
 * no longer reach it.
 */
package app.ui.hosts;

import app.billing.LoadingState;
import app.util.dialog.SimpleDialog;
import me.syvavik.ftpbot.dialogs.LoadDialog;

public final class LoadDialogUpdater implements Runnable {
    public final ProgressUpdater holder;
    public final LoadingState update;
    public final int messageType;

    public LoadDialogUpdater(ProgressUpdater holder,
                      LoadingState update, int messageType) {
        this.holder = holder;
        this.update = update;
        this.messageType = messageType;
    }

    @Override
    public final void run() {
        ProgressUpdater holder = this.holder;
        LoadingState update = this.update;
        int messageType = this.messageType;
        FtpFragment fragment = holder.owner;
        // Each case re-reads fragment.loadDialog and skips dialog work when it is null, so
        // messages that arrive after the dialog was cleared leave it alone.
        switch (messageType) {
            case 1:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        dialog.setSumSize(update.getTotalBytes());
                        // The dialog is shown only after the total byte count is set on it.
                        fragment.loadDialog.show();
                    }
                    break;
                }
            case 2:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        dialog.setProgress(update.getBytesDone(), false);
                    }
                    break;
                }
            case 3:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        // The progress, current file name and file count texts all come from the
                        // same update.
                        dialog.setTexts(update.getProgress(), update.getCurrentName(), update.getFileCount());
                    }
                    break;
                }
            case 4:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        dialog.showReplaceSkipElements();
                    }
                    break;
                }
            case 5:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        // The field is set to null after dismissal, so later messages see no
                        // dialog.
                        dialog.dismiss();
                        fragment.loadDialog = null;
                    }
                    fragment.operationState = null;
                    // The observer is removed on completion, so this holder gets no further state
                    // changes.
                    update.removeObserver(holder);
                    break;
                }
            case 6:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        fragment.loadDialog = null;
                    }
                    fragment.operationState = null;
                    update.removeObserver(holder);
                    // This case also reloads the current directory by changing to ".", which type
                    // 5 does not do.
                    fragment.changeDirectory(".");
                    break;
                }
            case 7:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        fragment.loadDialog = null;
                    }
                    fragment.operationState = null;
                    String error = update.getErrorMessage();
                    // An empty error message ends the operation with no dialog. Any other text is
                    // shown in a message dialog.
                    if (!error.isEmpty()) {
                        SimpleDialog.showMessage(fragment.getActivity(), error);
                    }
                    update.removeObserver(holder);
                    break;
                }
            default:
                break;
        }
    }
}
