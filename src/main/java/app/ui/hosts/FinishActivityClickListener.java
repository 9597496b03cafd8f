/*
 * Click handler that finishes the activity hosting the given actions fragment. It relies on the
 * fragment still being attached.
 */
package app.ui.hosts;

import android.view.View;

public final class FinishActivityClickListener implements View.OnClickListener {
    public final ActionsFragment owner;

    @Override
    public final void onClick(View view) {
        this.owner.getActivity().finish();
    }

    public FinishActivityClickListener(ActionsFragment actionsFragment) {
        this.owner = actionsFragment;
    }
}
