/*
 * When the watched view gains focus, starts a permission check for the owning dialog's activity,
 * with a key import prompt as the follow-up.
 */
package app.ui.hosts;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.billing.PermissionHelper;

public final class FocusListener implements View.OnFocusChangeListener {
    public final ConfirmDialog owner;

    public FocusListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            FragmentActivity activity = owner.getActivity();
            // A null activity means the owner is not attached, so the check is skipped.
            if (activity != null) {
                PermissionHelper.checkPermissions(activity, new KeyImportPrompt(owner, true));
            }
        }
    }
}
