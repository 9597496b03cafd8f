/*
 * Asks for confirmation before deleting a host; this click itself deletes nothing. The yes button
 * gets a DeleteItemDialogListener built from the stored fragment, position and group index. The no
 * button uses the shared DismissDialogListener3 instance.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

public final class DeleteHostConfirmListener implements View.OnClickListener {
    public final HostsFragment fragment;
    public final int position;
    public final int groupIndex;

    public DeleteHostConfirmListener(HostsFragment fragment, int position, int groupIndex) {

        this.fragment = fragment;
        this.position = position;
        this.groupIndex = groupIndex;
    }

    @Override
    public final void onClick(View v) {
        HostsFragment fragment = this.fragment;
        int position = this.position;
        int groupIndex = this.groupIndex;
        // position and groupIndex are the values given when this listener was created, and they
        // are handed on unchanged to the listener that performs the deletion.
        DialogHelper.showQuestionDialog(
                fragment.getActivity(),
                fragment.getString(R.string.hosts_child_delete_confirmation),
                fragment.getString(com.alsarex.adminhands.R.string.yes),
                fragment.getString(com.alsarex.adminhands.R.string.no),
                new DeleteItemDialogListener(
                        fragment,
                        position,
                        groupIndex
                ),
                DismissDialogListener3.INSTANCE
        );
    }
}
