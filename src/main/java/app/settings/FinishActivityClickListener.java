/*
 * Closes the activity that hosts the given settings fragment when the view is tapped.
 */
package app.settings;

import android.app.Activity;
import android.view.View;

public final class FinishActivityClickListener implements View.OnClickListener {
    public final BaseSettingsFragment fragment;

    public FinishActivityClickListener(BaseSettingsFragment baseSettingsFragment) {
        this.fragment = baseSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        // getActivity returns null once the fragment is detached, and the tap then does nothing.
        if (activity != null) {
            activity.finish();
        }
    }
}
