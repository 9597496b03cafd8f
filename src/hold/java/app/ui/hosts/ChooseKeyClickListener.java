/*
 * On a click, asks for storage permission for the dialog's activity and passes the outcome to a
 * KeyChooserCallback in add-new mode. Nothing happens while the dialog has no activity.
 */
package app.ui.hosts;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.billing.PermissionHelper;

public final class ChooseKeyClickListener implements View.OnClickListener {
    public final ConfirmDialog fragment;

    @Override
    public final void onClick(View v) {
        ConfirmDialog fragment = this.fragment;
        int defaultCode = ConfirmDialog.DEFAULT_CODE;
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            PermissionHelper.requestStoragePermission(activity, new KeyChooserCallback(fragment, true));
        }
    }

    public ChooseKeyClickListener(ConfirmDialog fragment) {
        super();
        this.fragment = fragment;
    }
}
