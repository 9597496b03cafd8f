/*
 * Forwards byte counts from a stream transfer to the context's component for one entry, picked by
 * index, and zeroes that entry's bytes and percent once the count reaches the context's total.
 */
package app.actions.http;

import app.sftp.StreamTransfer;

public final class DocumentProgressAdapter implements StreamTransfer.ProgressListener {

    public final DocumentProgressContext progressContext;
    public final int index;

    public DocumentProgressAdapter(DocumentProgressContext progressContext, int index) {
        this.progressContext = progressContext;
        this.index = index;
    }

    @Override
    public final void reportProgress(long bytes) {
        // Progress is reset once the whole file has been transferred.
        DocumentProgressContext progressContext = this.progressContext;
        int index = this.index;
        // The test is exact equality, so a count that passes totalSize without matching it is
        // forwarded unchanged.
        if (bytes == progressContext.totalSize) {
            progressContext.component.reportBytes(index, 0, false);
            progressContext.component.reportPercent(index, 0);
            return;
        }
        progressContext.component.reportBytes(index, bytes, false);
    }
}
