/*
 * Closes the activity hosting the given information fragment whenever the bound view is clicked.
 */
package app.ui.hosts;

import android.view.View;

public final class ActivityFinishClickListener implements View.OnClickListener {
    public final InformationFragment owner;

    @Override
    public final void onClick(View view) {
        this.owner.getActivity().finish();
    }

    public ActivityFinishClickListener(InformationFragment informationFragment) {
        this.owner = informationFragment;
    }
}
