/*
 * Runs after a listing: finds the entry whose name matches the browser's pendingName and applies
 * chmod to it with the given mode string, reporting through the event bus. A failed listing or an
 * empty mode string ends the step with a bus message instead.
 */
package app.ui.hosts;

import app.bus.BusProvider;

import java.util.ArrayList;
import java.util.List;

import app.billing.DirectoryListing;
import app.billing.TransferClient;
import me.syvavik.common.messages.MessageUploadResponse;

public class ChmodCallback implements TransferClient.ListCallback {
    public final FtpFragment browser;

    /**
     * Mode string passed to chmod. RenameTempCallback supplies an octal string such as "644", or
     * an empty string when no permissions were recorded.
     */
    public final String path;

    public final TransferClient.ListCallback callback;

    @Override
    public void onFailure(String error) {
        BusProvider.getInstance().post(new MessageUploadResponse(0, true));
    }

    @Override
    public void onDirectoryListed(DirectoryListing listing) {
        List<DirectoryListing.FileEntry> files = listing.getFiles();
        ArrayList<DirectoryListing.FileEntry> currentFiles = new ArrayList<>();
        // The loop stops at the first match, so the list holds one entry or none.
        for (DirectoryListing.FileEntry aFile : files) {
            if (aFile.getName().equals(this.browser.pendingName)) {
                currentFiles.add(aFile);
                break;
            }
        }

        if (!this.path.isEmpty()) {
            this.browser.transport.chmod(currentFiles, this.path, this.callback);
        } else {
            BusProvider.getInstance().post(new MessageUploadResponse(100, true));
        }
    }

    public ChmodCallback(FtpFragment browser, String path, TransferClient.ListCallback callback) {
        super();
        this.browser = browser;
        this.path = path;
        this.callback = callback;
    }
}
