/*
 * Registry listener that closes the FTP fragment's activity each time it is notified of a change.
 */
package app.ui.hosts;

import android.app.Activity;

import app.billing.ListenerRegistry;

public final class FinishActivityCallback implements ListenerRegistry.Listener {
    public final FtpFragment host;

    @Override
    public final void onChanged() {
        Activity activity = this.host.getActivity();
        // The fragment may be detached, giving a null activity, or its activity may already be
        // closing. Both cases are ignored, so finish is not called again.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public FinishActivityCallback(FtpFragment filesFragment) {
        this.host = filesFragment;
    }
}
