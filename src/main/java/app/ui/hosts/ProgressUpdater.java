/*
 * Forwards loading-state changes to the FTP fragment, running LoadDialogUpdater on the UI thread,
 * and skips the update once the fragment has no activity.
 */
package app.ui.hosts;

import android.app.Activity;

import app.billing.LoadingState;
import app.billing.StateObserver;

public class ProgressUpdater extends StateObserver {
    public final FtpFragment owner;
    public final LoadingState callback;

    public ProgressUpdater(FtpFragment owner, LoadingState callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onStateChanged(final int state) {
        Activity activity = owner.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new LoadDialogUpdater(this, callback, state));
    }
}
