/*
 * Dialog button handler for the hosts screen. It redraws the fragment's connection list and then
 * closes the dialog.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    public final HostsFragment owner;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RecyclerView.Adapter adapter = this.owner.connectionAdapter;
        // The connection adapter can be null, in which case only the dismissal happens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        dialogInterface.dismiss();
    }

    public DialogDismissClickListener(HostsFragment hostsFragment) {
        this.owner = hostsFragment;
    }
}
