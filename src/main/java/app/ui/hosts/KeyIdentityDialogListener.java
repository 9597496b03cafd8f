/*
 * Handles the passphrase prompt for a key identity. Confirming stores the entered passphrase in
 * the Credentials2 held in the fragment's extras, then starts the transport. Cancelling hides the
 * progress bar and shows a message built from keyName.
 */
package app.ui.hosts;

import android.app.AlertDialog;
import android.view.View;

import app.billing.Credentials2;
import app.util.dialog.SimpleDialog;

public class KeyIdentityDialogListener implements SimpleDialog.InputListener {
    public final FtpFragment fragment;
    public final String keyName;

    public KeyIdentityDialogListener(FtpFragment fragment, String keyName) {

        this.fragment = fragment;
        this.keyName = keyName;
    }

    @Override
    public void onPositive(AlertDialog dialog, String passphrase) {
        dialog.dismiss();
        Credentials2 keyIdentity = (Credentials2) fragment.extras.getSerializable("keyIdentity");
        if (keyIdentity != null) {
            keyIdentity.setPassPhrase(passphrase);
            // The credentials are written back, so the extras hold the updated passphrase whether
            // or not getSerializable returned the stored object itself.
            fragment.extras.putSerializable("keyIdentity", keyIdentity);
        }
        // initTransport runs even when no keyIdentity is stored; in that case the passphrase is
        // dropped.
        fragment.initTransport();
    }

    @Override
    public void onNegative(AlertDialog dialog, String input) {
        dialog.dismiss();
        fragment.progressBar.setVisibility(View.GONE);
        SimpleDialog.showMessage(fragment.getActivity(), keyName);
    }
}
