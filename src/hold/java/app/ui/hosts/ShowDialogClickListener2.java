package app.ui.hosts;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.billing.PermissionHelper;

/**
 * Asks for storage permission before the dialog saves and closes (the false flag of
 * KeyChooserCallback; ChooseKeyClickListener is the one that chooses a key); nothing happens if the
 * fragment is detached.
 */
public final class ShowDialogClickListener2 implements View.OnClickListener {
    public final ConfirmDialog fragment;

    public ShowDialogClickListener2(ConfirmDialog fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentActivity it = fragment.getActivity();
        if (it != null) {
            PermissionHelper.requestStoragePermission(it, new KeyChooserCallback(fragment, false));
        }
    }
}
