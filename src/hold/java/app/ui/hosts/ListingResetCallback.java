package app.ui.hosts;

import f.a.a.a;

import app.billing.DirectoryListing;
import app.billing.TransferClient;
import app.util.events.EventMessage;

/**
 * On success or failure, posts the same event (100, true). After a listing succeeds, it clears the
 * pending name and permissions so the next operation starts empty.
 */
public class ListingResetCallback implements TransferClient.ListCallback {
    public final FilesFragment browser;

    @Override
    public void onFailure(String message) {
        a.q().c(new EventMessage(100, true));
    }

    @Override
    public void onDirectoryListed(DirectoryListing listing) {
        a.q().c(new EventMessage(100, true));
        FilesFragment browser = this.browser;
        browser.pendingName = "";
        browser.pendingPermissions = "";
    }

    public ListingResetCallback(FilesFragment browser) {
        super();
        this.browser = browser;
    }
}
