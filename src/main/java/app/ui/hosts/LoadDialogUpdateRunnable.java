/*
 * Applies one transfer state change to the fragment's load dialog, chosen by an action code and
 * packaged as a Runnable. Codes 1 to 4 set the total size, advance the progress, update the
 * labels, or reveal the replace and skip controls. Code 6 closes the dialog and runs any pending
 * open action. Code 7 closes it and shows the state's error text. Each dialog step is skipped when
 * the dialog is null, and any other code, such as 5, does nothing.
 */
package app.ui.hosts;

import app.billing.LoadingState;
import app.util.dialog.SimpleDialog;
import me.syvavik.ftpbot.dialogs.LoadDialog;

public final class LoadDialogUpdateRunnable implements Runnable {
    public final FtpFragment.FileStateObserver listener;
    public final LoadingState state;
    public final int action;

    public LoadDialogUpdateRunnable(FtpFragment.FileStateObserver listener, LoadingState state, int action) {
        this.listener = listener;
        this.state = state;
        this.action = action;
    }

    @Override
    public final void run() {
        FtpFragment fragment = listener.owner;
        switch (action) {
            case 1: {
                LoadDialog dialog = fragment.loadDialog;
                if (dialog != null) {
                    // The total must be set before the dialog is shown, so it opens with the right
                    // size.
                    dialog.setSumSize(state.getTotalBytes());
                    fragment.loadDialog.show();
                }
                break;
            }
            case 2: {
                LoadDialog dialog = fragment.loadDialog;
                if (dialog != null) {
                    // Only the byte count done is passed; false is the fixed second argument at
                    // every call here.
                    dialog.setProgress(state.getBytesDone(), false);
                }
                break;
            }
            case 3: {
                LoadDialog dialog = fragment.loadDialog;
                if (dialog != null) {
                    dialog.setTexts(state.getProgress(), state.getCurrentName(), state.getFileCount());
                }
                break;
            }
            case 4: {
                LoadDialog dialog = fragment.loadDialog;
                if (dialog != null) {
                    dialog.showReplaceSkipElements();
                }
                break;
            }
            case 6: {
                LoadDialog dialog = fragment.loadDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    // Clearing the field lets later updates find no dialog and skip their steps.
                    fragment.loadDialog = null;
                }
                // The observer is removed even when no dialog exists, so this listener gets no
                // further updates from this state.
                state.removeObserver(listener);
                // Run the action that was waiting for the transfer to finish
                int pending = fragment.pendingAction;
                if (pending == 1) {
                    // Pending action 1 opens the stored path in an external app and 2 opens it in
                    // the editor; any other value opens nothing.
                    fragment.openWithExternalApp(fragment.pendingPath);
                } else if (pending == 2) {
                    fragment.openInEditor(fragment.pendingPath);
                }
                // Resetting to 0 stops the same pending open from running on a later completion.
                fragment.pendingAction = 0;
                break;
            }
            case 7: {
                LoadDialog dialog = fragment.loadDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    fragment.loadDialog = null;
                }
                String errorMessage = state.getErrorMessage();
                // An empty message leaves nothing to report, so no message dialog appears.
                if (!errorMessage.isEmpty()) {
                    SimpleDialog.showMessage(fragment.getActivity(), errorMessage);
                }
                // Removal happens after the message, and this listener stops observing on the
                // error path too.
                state.removeObserver(listener);
                break;
            }
        }
    }
}
