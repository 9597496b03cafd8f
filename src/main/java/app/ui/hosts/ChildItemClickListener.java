/*
 * Removes one action when its row is clicked, passing the fragment both that action's number and
 * the row position.
 */
package app.ui.hosts;

import android.view.View;

public class ChildItemClickListener implements View.OnClickListener {
    public final ActionsFragment.ActionsAdapter holder;
    public final int position;

    public ChildItemClickListener(ActionsFragment.ActionsAdapter holder, int position) {

        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ActionsFragment fragment = holder.owner;
        // position is fixed when the listener is created, so it must still index the same action
        // at click time.
        fragment.removeAction(fragment.actionsAdapter.actions.get(position).number, position);
    }
}
