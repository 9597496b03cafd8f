/*
 * Shows a text input dialog under the stored request id and sends the entered value to a
 * PromptResultListener for the fragment.
 */
package app.ui.hosts;

import android.content.Context;

import app.billing.ResultRelay;
import app.util.dialog.SimpleDialog;

public final class HostRefreshRunnable implements Runnable {
    public final FtpFragment fragment;
    public final int requestId;

    public HostRefreshRunnable(FtpFragment fragment, int requestId) {
        this.fragment = fragment;
        this.requestId = requestId;
    }
    @Override
    public final void run() {
        Context context = fragment.getContext();
        // Without a context no dialog can be shown, so an empty answer goes to the relay instead,
        // and the request still receives a reply.
        if (context == null) {
            ResultRelay.deliverAnswer("");
        } else {
            SimpleDialog.showInput(context, requestId, "", new PromptResultListener(fragment));
        }
    }
}
