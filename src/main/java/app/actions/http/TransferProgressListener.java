/*
 * Passes each progress callback straight to the HTTP component's reportBytes for one fixed host
 * index, with accumulate off, so every value is handed on unchanged.
 */
package app.actions.http;

import app.components.telnet.auth.ProgressListener;

public final class TransferProgressListener implements ProgressListener {

    public final HttpTransferComponent reporter;
    public final int index;

    public TransferProgressListener(HttpTransferComponent reporter, int index) {
        this.reporter = reporter;
        this.index = index;
    }

    @Override
    public final void onProgress(long bytes) {
        this.reporter.reportBytes(this.index, bytes, false);
    }
}
