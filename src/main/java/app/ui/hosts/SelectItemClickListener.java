/*
 * Selects the clicked action and moves the highlight. The previous index is saved before it is
 * overwritten, so both the old and the new rows are refreshed.
 */
package app.ui.hosts;

import android.view.View;

import app.documents.Action;

public class SelectItemClickListener implements View.OnClickListener {
    public final ActionsFragment.ActionsAdapter holder;
    public final Action item;
    public final int position;

    public SelectItemClickListener(ActionsFragment.ActionsAdapter holder, Action item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        holder.owner.selectAction(item);
        ActionsFragment owner = holder.owner;
        int selectedIndex = owner.selectedIndex;
        owner.selectedIndex = position;
        // For example, with the selection at 2, a click on row 5 refreshes row 2 and then row 5.
        holder.refreshItem(selectedIndex);
        holder.refreshItem(holder.owner.selectedIndex);
    }
}
