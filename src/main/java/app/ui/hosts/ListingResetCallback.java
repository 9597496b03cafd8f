package app.ui.hosts;

import app.bus.BusProvider;

import app.billing.DirectoryListing;
import app.billing.TransferClient;
import me.syvavik.common.messages.MessageUploadResponse;

/**
 * On success or failure, posts the same event (100, true). After a listing succeeds, it clears the
 * pending name and permissions so the next operation starts empty.
 */
public class ListingResetCallback implements TransferClient.ListCallback {
    public final FtpFragment browser;

    @Override
    public void onFailure(String message) {
        BusProvider.getInstance().post(new MessageUploadResponse(100, true));
    }

    @Override
    public void onDirectoryListed(DirectoryListing listing) {
        BusProvider.getInstance().post(new MessageUploadResponse(100, true));
        FtpFragment browser = this.browser;
        browser.pendingName = "";
        browser.pendingPermissions = "";
    }

    public ListingResetCallback(FtpFragment browser) {
        super();
        this.browser = browser;
    }
}
