/*
 * Click handler that removes the current action by its number at the fragment's selected index,
 * reading both when the click arrives.
 */
package app.ui.hosts;

import android.view.View;

public class ItemClickListener2 implements View.OnClickListener {
    public final ActionsFragment owner;

    public ItemClickListener2(ActionsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.removeAction(owner.currentAction.number, owner.selectedIndex);
    }
}
