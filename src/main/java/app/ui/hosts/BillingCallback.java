/*
 * Runs when an asynchronous step completes and routes the pending action through the
 * storage-permission check. If the fragment is detached, nothing happens. Otherwise the permission
 * helper reports back through three callbacks. Only the unavailable callback runs the passed
 * Completable. A shown rationale leaves the action pending.
 */
package app.ui.hosts;

import androidx.fragment.app.FragmentActivity;

import app.billing.PermissionHelper;
import app.callback.Completable;
import app.callback.CompletionListener;

class BillingCallback implements CompletionListener {
    private final HostEditFragment fragment;

    public BillingCallback(HostEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted(final Completable completable) {
        final FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so the permission request cannot start.
        if (activity == null) {
            return;
        }

        PermissionHelper.requestStoragePermission(activity, new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionRequested() {
                PermissionHelper.requestMissingPermissions(fragment.getActivity());
            }

            @Override
            public void onUnavailable() {
                completable.run();
            }

            @Override
            public void onRationaleShown() {
                // Do nothing
            }
        });
    }
}
