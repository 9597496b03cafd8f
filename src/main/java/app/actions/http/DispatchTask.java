/*
 * Runs one document-based operation for one host entry on whatever thread executes it. run fetches
 * the host at index from the component's action and hands it, together with the remote path,
 * DocumentProvider and Uri, to removeDocument, uploadFromDocument or downloadToDocument. An
 * unsupported method is only logged at debug level; other exceptions escape run.
 */
package app.actions.http;

import android.net.Uri;

import app.documents.ActionOperation;
import app.transfer.listener.DocumentProvider;

import com.alsarex.adminhands.actions.components.MethodNotSupportedException;

import me.syvavik.common.logger.Logger;

public final class DispatchTask implements Runnable {

    public final BaseTransferComponent component;
    public final ActionOperation operation;
    public final int index;
    public final String remotePath;
    public final DocumentProvider document;
    public final Uri uri;

    public DispatchTask(BaseTransferComponent component,
                        ActionOperation operation,
                        int index,
                        String remotePath,
                        DocumentProvider document,
                        Uri uri) {
        this.component = component;
        this.operation = operation;
        this.index = index;
        this.remotePath = remotePath;
        this.document = document;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // Runs the document-based method of the component that matches the operation.
        BaseTransferComponent component = this.component;
        ActionOperation operation = this.operation;
        int index = this.index;
        String remotePath = this.remotePath;
        DocumentProvider document = this.document;
        Uri uri = this.uri;
        // The choice rests on ActionOperation ordinals: 0 for remove, 1 for upload and 2 for
        // download. Other ordinals fall out of the switch with no call, no status and no log.
        switch (operation.ordinal()) {
            case 0:
                try {
                    component.removeDocument(component.session.hosts.get(index), index, remotePath, document, uri);
                    return;
                } catch (MethodNotSupportedException exception) {
                    // Logging is all that happens here, so the entry's status stays as it was; the
                    // FTP component's remove methods throw before setting any.
                    Logger.debug(exception);
                    return;
                }
            case 1:
                try {
                    component.uploadFromDocument(component.session.hosts.get(index), index, remotePath, document, uri);
                    return;
                } catch (MethodNotSupportedException exception) {
                    Logger.debug(exception);
                    return;
                }
            case 2:
                try {
                    component.downloadToDocument(component.session.hosts.get(index), index, remotePath, document, uri);
                } catch (MethodNotSupportedException exception) {
                    Logger.debug(exception);
                }
        }
    }
}
