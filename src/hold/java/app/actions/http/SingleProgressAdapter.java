/*
 * Passes progress from a stream transfer into the file-list context's component under a fixed
 * index, forwarding intermediate byte counts and resetting bytes and percent when the count
 * matches totalSize.
 */
package app.actions.http;

import app.sftp.StreamTransfer;

public final class SingleProgressAdapter implements StreamTransfer.ProgressListener {

    public final FileListProgressContext progressContext;
    public final int index;

    public SingleProgressAdapter(FileListProgressContext progressContext, int index) {
        this.progressContext = progressContext;
        this.index = index;
    }

    @Override
    public final void reportProgress(long bytes) {
        // Progress is reset once the whole file has been transferred.
        FileListProgressContext progressContext = this.progressContext;
        int index = this.index;
        // Only the exact total triggers the reset; every other count, larger or smaller, goes
        // straight to reportBytes.
        if (bytes == progressContext.totalSize) {
            progressContext.component.reportBytes(index, 0, false);
            progressContext.component.reportPercent(index, 0);
        } else {
            progressContext.component.reportBytes(index, bytes, false);
        }
    }
}
