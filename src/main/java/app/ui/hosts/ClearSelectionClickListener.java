/*
 * Dialog button handler for the file-servers screen. It asks the fragment's adapter to redraw
 * every row, then closes the dialog.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

public final class ClearSelectionClickListener implements DialogInterface.OnClickListener {
    public final FileServersFragment owner;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RecyclerView.Adapter adapter = this.owner.adapter;
        // The adapter may not exist yet. In that case the refresh is skipped, but the dialog is
        // still dismissed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        dialogInterface.dismiss();
    }

    public ClearSelectionClickListener(FileServersFragment fileServersFragment) {
        this.owner = fileServersFragment;
    }
}
