/*
 * Runnable that shows the subscriptions loading error in a message dialog built on the fragment's
 * context.
 */
package app.ui.hosts;

import com.alsarex.adminhands.R;

import app.util3.DialogHelper;

public final class ShowSubsErrorRunnable implements Runnable {

    public final SubscriptionsFragment fragment;

    public ShowSubsErrorRunnable(SubscriptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        SubscriptionsFragment fragment = this.fragment;
        // The OK label is resolved only when the fragment has a context and is passed as null
        // otherwise. The message text is always read through the fragment.
        DialogHelper.showMessageDialog(fragment.getContext(), fragment.getString(R.string.loading_subs_error_text),
                fragment.getContext() != null ? fragment.getContext().getString(com.alsarex.adminhands.R.string.ok) : null);
    }
}
