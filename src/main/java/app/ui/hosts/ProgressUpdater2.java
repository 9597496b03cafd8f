/*
 * Observes a LoadingState for an FTP transfer and posts each state change to the UI thread as a
 * LoadDialogUpdaterTask, since Android views must be touched there. Changes that arrive while the
 * fragment has no activity are dropped.
 */
package app.ui.hosts;

import android.app.Activity;

import app.billing.LoadingState;
import app.billing.StateObserver;

public class ProgressUpdater2 extends StateObserver {
    public final FtpFragment fragment;
    public final LoadingState update;

    public ProgressUpdater2(FtpFragment owner, LoadingState update) {
        this.fragment = owner;
        this.update = update;
    }

    @Override
    public void onStateChanged(int messageType) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            LoadingState update = this.update;
            activity.runOnUiThread(new LoadDialogUpdaterTask(this, update, messageType));
        }
    }
}
