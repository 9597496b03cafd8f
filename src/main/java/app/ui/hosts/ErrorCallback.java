/*
 * Forwards progress updates to the UI thread by wrapping them in a HostRefreshRunnable. When the
 * fragment has no activity, it delivers an empty answer to ResultRelay instead of posting
 * anything.
 */
package app.ui.hosts;

import android.app.Activity;

import app.billing.ResultRelay;

public final class ErrorCallback implements ResultRelay.ProgressCallback {
    public final FtpFragment fragment;

    public ErrorCallback(FtpFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onProgress(int progress) {
        FtpFragment fragment = this.fragment;
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            ResultRelay.deliverAnswer("");
        } else {
                // runOnUiThread runs the refresh at once if already on the UI thread, and posts it
                // there otherwise.
                activity.runOnUiThread(new HostRefreshRunnable(fragment, progress));
        }
    }
}
