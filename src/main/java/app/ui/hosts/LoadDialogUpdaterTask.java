/*
 * Runs on the UI thread, posted there by ProgressUpdater2, and applies one transfer message to the
 * FTP fragment's load dialog. Types 1 to 3 update the dialog. Types 5 to 7 dismiss and clear it
 * and remove the observer, and types 6 and 7 also reload the current directory. Type 4 and any
 * other value fall to default and do nothing.
 */
package app.ui.hosts;

import app.billing.LoadingState;
import app.util.dialog.SimpleDialog;
import me.syvavik.ftpbot.dialogs.LoadDialog;

public final class LoadDialogUpdaterTask implements Runnable {
    public final ProgressUpdater2 owner;
    public final LoadingState update;
    public final int messageType;

    public LoadDialogUpdaterTask(ProgressUpdater2 holder,
                          LoadingState update, int messageType) {
        this.owner = holder;
        this.update = update;
        this.messageType = messageType;
    }

    @Override
    public final void run() {
        ProgressUpdater2 owner = this.owner;
        LoadingState update = this.update;
        int messageType = this.messageType;
        FtpFragment fragment = owner.fragment;
        // Each case checks fragment.loadDialog for null first, so messages that arrive after the
        // dialog was cleared leave it alone.
        switch (messageType) {
            case 1:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        dialog.setSumSize(update.getTotalBytes());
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
                        dialog.setTexts(update.getProgress(), update.getCurrentName(), update.getFileCount());
                    }
                    break;
                }
            case 5:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        // Clearing the field lets later messages skip dialog work.
                        fragment.loadDialog = null;
                    }
                    update.removeObserver(owner);
                    break;
                }
            case 6:
                {
                    LoadDialog dialog = fragment.loadDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        fragment.loadDialog = null;
                    }
                    update.removeObserver(owner);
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
                    // The directory is reloaded before the error is looked at, whatever the
                    // message says.
                    fragment.changeDirectory(".");
                    String error = update.getErrorMessage();
                    // An error of exactly "Interrupted" reconnects the transport with a
                    // PathChangeListener and shows no dialog. Any other non-empty message is shown
                    // to the user, and an empty one shows nothing.
                    if (error.equals("Interrupted")) {
                        fragment.connectTransport(new PathChangeListener(fragment));
                    } else if (!error.isEmpty()) {
                        SimpleDialog.showMessage(fragment.getActivity(), error);
                    }
                    // The observer is removed last, so no further state changes reach this owner.
                    update.removeObserver(owner);
                    break;
                }
            default:
                break;
        }
    }
}
