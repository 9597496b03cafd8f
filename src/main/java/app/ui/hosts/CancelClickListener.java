/*
 * Handles the dismissing button of a dialog on the terminals screen. It rebinds every row of the
 * fragment's adapter, when one exists, so the list draws its unchanged data again, and then closes
 * the dialog.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final TerminalsFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        TerminalsFragment terminalsFragment = this.fragment;
        RecyclerView.Adapter adapter = terminalsFragment.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        dialogInterface.dismiss();
    }

    public CancelClickListener(TerminalsFragment fragment) {
        this.fragment = fragment;
    }
}
