/*
 * Performs a rename once a directory listing has succeeded. A successful listing triggers
 * fragment.transport.rename from name to newName, reporting to the stored callback. A failed
 * listing posts MessageUploadResponse(0, true) on the event bus, and no rename is attempted.
 */
package app.ui.hosts;

import app.billing.DirectoryListing;
import app.bus.BusProvider;
import app.billing.TransferClient;
import me.syvavik.common.messages.MessageUploadResponse;

public class RenameCallback implements TransferClient.ListCallback {
    public final TransferClient.ListCallback callback;
    public final FtpFragment fragment;
    public final String name;
    public final String newName;

    public RenameCallback(FtpFragment ftpFragment, String str, String str2, TransferClient.ListCallback listCallback) {
        this.fragment = ftpFragment;
        this.name = str;
        this.newName = str2;
        this.callback = listCallback;
    }

    @Override // app.billing.TransferClient.ListCallback
    public void onDirectoryListed(DirectoryListing directoryListing) {
        // The listing contents are not inspected; only its success starts the rename.
        this.fragment.transport.rename(this.name, this.newName, this.callback);
    }

    @Override // app.billing.TransferClient.ListCallback
    public void onFailure(String str) {
        BusProvider.getInstance().post(new MessageUploadResponse(0, true));
    }
}
