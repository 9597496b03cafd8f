/*
 * Dialog button handler that redraws the hosts connection list and then closes the dialog.
 */
package app.ui.hosts;

import android.content.DialogInterface;

class ClearAdapterDialogListener implements DialogInterface.OnClickListener {
    private final HostsFragment fragment;

    public ClearAdapterDialogListener(HostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The adapter may not have been created yet, so the redraw is skipped when it is null.
        if (fragment.connectionAdapter != null) {
            fragment.connectionAdapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
