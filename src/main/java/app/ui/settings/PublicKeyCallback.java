package app.ui.settings;

import android.app.AlertDialog;

import app.util.dialog.SimpleDialog;

/**
 * The key options of the SSH section: yes replaces the key with another file, no deletes it.
 */
public final class PublicKeyCallback implements SimpleDialog.InputListener {
    public final GeneralSection section;

    public PublicKeyCallback(GeneralSection section) {
        this.section = section;
    }

    @Override
    public void onPositive(AlertDialog dialog, String input) {
        dialog.dismiss();
        section.openFileChooser();
    }

    @Override
    public void onNegative(AlertDialog dialog, String input) {
        dialog.dismiss();
        section.deleteKey();
    }
}
