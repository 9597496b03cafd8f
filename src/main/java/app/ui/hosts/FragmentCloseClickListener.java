/*
 * Closes the subscriptions screen by finishing its hosting activity when clicked.
 */
package app.ui.hosts;

import android.app.Activity;
import android.view.View;

public final class FragmentCloseClickListener implements View.OnClickListener {
    public final SubscriptionsFragment owner;

    @Override
    public final void onClick(View view) {
        SubscriptionsFragment subscriptionsFragment = this.owner;
        Activity activity = subscriptionsFragment.getActivity();
        // getActivity returns null once the fragment is detached, so a late click does nothing
        // instead of throwing.
        if (activity != null) {
            activity.finish();
        }
    }

    public FragmentCloseClickListener(SubscriptionsFragment subscriptionsFragment) {
        this.owner = subscriptionsFragment;
    }
}
