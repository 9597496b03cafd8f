/*
 * Feeds upload progress for one entry into the context's component: counts below or above the
 * context's totalSize are reported as bytes, and the exact total clears that entry's bytes and
 * percent.
 */
package app.actions.http;

import app.sftp.StreamTransfer;

public final class UploadProgressAdapter implements StreamTransfer.ProgressListener {

    public final UploadProgressContext progressContext;
    public final int index;

    public UploadProgressAdapter(UploadProgressContext progressContext, int index) {
        this.progressContext = progressContext;
        this.index = index;
    }

    @Override
    public final void reportProgress(long bytes) {
        // Progress is reset once the whole file has been transferred.
        UploadProgressContext progressContext = this.progressContext;
        int index = this.index;
        // totalSize is read on every call, so it has to be set on the context before the transfer
        // starts reporting.
        if (bytes == progressContext.totalSize) {
            progressContext.component.reportBytes(index, 0, false);
            progressContext.component.reportPercent(index, 0);
        } else {
            progressContext.component.reportBytes(index, bytes, false);
        }
    }
}
