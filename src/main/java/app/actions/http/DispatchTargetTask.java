/*
 * Runs one file-path operation for one host entry as a Runnable. run takes the host at index from
 * the component's action and calls removeFile, uploadFromFile or downloadToFile with the remote
 * path and the local target. A MethodNotSupportedException is logged at debug level; any other
 * exception leaves run.
 */
package app.actions.http;

import app.documents.ActionOperation;

import com.alsarex.adminhands.actions.components.MethodNotSupportedException;

import me.syvavik.common.logger.Logger;

public final class DispatchTargetTask implements Runnable {

    public final BaseTransferComponent component;
    public final ActionOperation operation;
    public final int index;
    public final String remotePath;
    public final String target;

    public DispatchTargetTask(BaseTransferComponent component,
                              ActionOperation operation,
                              int index,
                              String remotePath,
                              String target) {
        this.component = component;
        this.operation = operation;
        this.index = index;
        this.remotePath = remotePath;
        this.target = target;
    }

    @Override
    public final void run() {
        // Runs the file-based method of the component that matches the operation.
        BaseTransferComponent component = this.component;
        ActionOperation operation = this.operation;
        int index = this.index;
        String remotePath = this.remotePath;
        String target = this.target;
        // Dispatch follows the declaration order of ActionOperation: ordinal 0 removes, 1 uploads
        // and 2 downloads. Any other ordinal does nothing, so reordering its constants changes
        // which method runs.
        switch (operation.ordinal()) {
            case 0:
                try {
                    // The same index picks the host and keys every later report, so the action's
                    // host list and the component's per-index lists must line up.
                    component.removeFile(component.session.hosts.get(index), index, remotePath, target);
                    return;
                } catch (MethodNotSupportedException exception) {
                    Logger.debug(exception);
                    return;
                }
            case 1:
                try {
                    component.uploadFromFile(component.session.hosts.get(index), index, remotePath, target);
                    return;
                } catch (MethodNotSupportedException exception) {
                    Logger.debug(exception);
                    return;
                }
            case 2:
                try {
                    component.downloadToFile(component.session.hosts.get(index), index, remotePath, target);
                } catch (MethodNotSupportedException exception) {
                    Logger.debug(exception);
                }
        }
    }
}
