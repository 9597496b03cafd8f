/*
 * Asks for a new group name on the hosts screen. It first leaves the floating action menu mode if
 * it is active. It then inflates the shared input layout into an AlertDialog. The OK button passes
 * the typed text through CallbackTextListener to AddGroupDialogListener. The cancel button
 * forwards to the same listener through ClickForwarder.
 */
package app.ui.hosts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.util.dialog.CallbackTextListener;
import app.util.dialog.ClickForwarder;
import app.util2.Helpers;

import com.alsarex.adminhands.R;

final class AddGroupClickListener implements View.OnClickListener {
    private final HostsFragment hostsFragment;


    @Override
    public final void onClick(View view) {
        HostsFragment fragment = this.hostsFragment;
        // The menu collapse and the flag reset always happen together, so isModeActive never stays
        // true after the menu is closed.
        if (fragment.isModeActive) {
            fragment.collapseFabMenu();
            fragment.isModeActive = false;
        }
        FragmentActivity activity = fragment.getActivity();
        String title = fragment.getString(R.string.hosts_action_add_group_prompt);
        String okText = fragment.getString(com.alsarex.adminhands.R.string.ok);
        String cancelText = fragment.getString(com.alsarex.adminhands.R.string.cancel);
        AddGroupDialogListener listener = new AddGroupDialogListener(fragment);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, com.alsarex.adminhands.R.style.AppTheme_MaterialDialog);
            // The layout is inflated with no parent because the dialog supplies the container. The
            // EditText inside must have the id inputDialog, or the lookup below finds nothing.
            View dialogView = LayoutInflater.from(activity).inflate(com.alsarex.adminhands.R.layout.input_dialog, null);
            builder.setView(dialogView);
            EditText input = (EditText) dialogView.findViewById(com.alsarex.adminhands.R.id.inputDialog);
            builder.setTitle(title);
            CallbackTextListener okListener = new CallbackTextListener(listener, input);
            builder.setPositiveButton(okText, okListener);
            ClickForwarder cancelListener = new ClickForwarder(listener);
            builder.setNegativeButton(cancelText, cancelListener);
            builder.show();
        } catch (Exception e) {
            Helpers.logDebugException("Unable to show question: ", e);
        }
    }

    AddGroupClickListener(HostsFragment hostsFragment) {
        this.hostsFragment = hostsFragment;
    }
}
