/*
 * Once a confirmation completes, asks for storage permission and hands the pending Completable,
 * together with the backup fragment, to a StoragePermissionListener that handles the outcome.
 */
package app.settings;

import androidx.fragment.app.FragmentActivity;

import app.billing.PermissionHelper;
import app.callback.Completable;
import app.callback.CompletionListener;

public final class ConfirmListener implements CompletionListener {
    public final SettingsBackupFragment fragment;

    public ConfirmListener(SettingsBackupFragment settingsBackupFragment) {
        this.fragment = settingsBackupFragment;
    }

    @Override // app.callback.CompletionListener
    public final void onCompleted(Completable completable) {
        FragmentActivity activity = this.fragment.getActivity();
        // A detached fragment has no activity; then the request is skipped and the completable is
        // never passed on or run.
        if (activity != null) {
            PermissionHelper.requestStoragePermission(activity, new StoragePermissionListener(completable, this.fragment));
        }
    }
}
