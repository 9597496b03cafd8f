/*
 * Dialog button handler for the file servers screen. It asks the fragment's adapter to redraw
 * every row and then closes the dialog; when no adapter exists yet, only the redraw is skipped.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {

    public final FileServersFragment owner;

    public DismissClickListener2(FileServersFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        RecyclerView.Adapter adapter = this.owner.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        dialogInterface.dismiss();
    }
}
