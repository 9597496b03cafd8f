/*
 * Adapts the listener interface to the HTTP component: each onProgress count is sent to
 * reportBytes for the stored index with the accumulate flag set to false.
 */
package app.actions.http;

import app.components.telnet.auth.ProgressListener;

public final class TransferProgressCallback implements ProgressListener {

    public final HttpTransferComponent service;
    public final int index;

    public TransferProgressCallback(HttpTransferComponent reporter, int index) {
        this.service = reporter;
        this.index = index;
    }

    @Override
    public final void onProgress(long bytes) {
        this.service.reportBytes(this.index, bytes, false);
    }
}
