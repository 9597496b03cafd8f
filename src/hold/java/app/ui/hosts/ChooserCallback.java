/*
 * Adapts permission results for a ConfirmDialog. When permission is unavailable, the held
 * Completable is completed. A permission request asks for the missing permissions through the
 * dialog's activity. A shown rationale does nothing.
 */
package app.ui.hosts;

import app.billing.PermissionHelper;
import app.callback.Completable;

public class ChooserCallback implements PermissionHelper.PermissionListener {
    public final ConfirmDialog owner;
    public final Completable listener;

    public ChooserCallback(ConfirmDialog owner, Completable listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onUnavailable() {
        listener.complete();
    }

    @Override
    public void onPermissionRequested() {
        PermissionHelper.requestMissingPermissions(owner.getActivity());
    }

    @Override
    public void onRationaleShown() {

    }
}
