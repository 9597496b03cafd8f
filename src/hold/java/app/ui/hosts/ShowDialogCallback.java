/*
 * When the watched operation completes, requests storage permission for the dialog's activity and
 * passes both the dialog and the completed owner to a ChooserCallback. A dialog with no activity
 * skips the request.
 */
package app.ui.hosts;

import androidx.fragment.app.FragmentActivity;

import app.billing.PermissionHelper;
import app.callback.CompletionListener;
import app.callback.Completable;

public final class ShowDialogCallback implements CompletionListener {
    public final ConfirmDialog fragment;

    @Override
    public final void onCompleted(Completable owner) {
        ConfirmDialog fragment = this.fragment;
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            PermissionHelper.requestStoragePermission(
                    activity, new ChooserCallback(fragment, owner));
        }
    }

    public ShowDialogCallback(ConfirmDialog fragment) {
        super();
        this.fragment = fragment;
    }
}
