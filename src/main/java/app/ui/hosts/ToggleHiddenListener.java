/*
 * Flips whether the transport lists hidden files, then reloads by changing to ".", so the current
 * directory is listed again under the new setting.
 */
package app.ui.hosts;

import android.view.View;

import app.billing.TransferClient;

public final class ToggleHiddenListener implements View.OnClickListener {
    public final FtpFragment fragment;

    public ToggleHiddenListener(FtpFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FtpFragment fragment = this.fragment;
        TransferClient transport = fragment.transport;
        transport.setShowHidden(!transport.getShowHidden());
        fragment.changeDirectory(".");
    }
}
