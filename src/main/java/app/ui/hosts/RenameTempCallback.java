/*
 * Follows an upload for FtpFragment. Progress and failure go to the event bus. On finish it turns
 * the browser's pendingPermissions into an octal mode and starts a chain: a delete by name for the
 * target path, with a RenameCallback holding the path plus a .tmpXx8 suffix, then ChmodCallback
 * with that mode, then ListingResetCallback.
 */
package app.ui.hosts;

import app.bus.BusProvider;

import java.util.ArrayList;
import java.util.Objects;

import app.billing.TransferClient;
import me.syvavik.common.messages.MessageUploadResponse;

public class RenameTempCallback implements TransferClient.TransferListener {
    public final FtpFragment browser;

    public final String path;

    @Override
    public void onFailure(String message) {
        BusProvider.getInstance().post(new MessageUploadResponse(0, true));
    }

    @Override
    public void onFinished() {
        FtpFragment browser = this.browser;
        String path = this.path;
        int defaultMode = FtpFragment.DEFAULT_MODE;
        Objects.requireNonNull(browser);

        String pendingPath = path + ".tmpXx8";
        TransferClient.NamedFlag aFile = new TransferClient.NamedFlag(path, false);
        ArrayList<TransferClient.NamedFlag> files = new ArrayList<>();
        files.add(aFile);

        String converted;
        int permissions;
        String pendingPermissions = browser.pendingPermissions;
        int j;
        // An empty string gives an empty mode, and ChmodCallback then skips chmod.
        if (pendingPermissions.isEmpty()) {
            converted = "";
        } else {
            // turns the "rwxr-xr-x" part of a listing into an octal mode like "755"
            String permission = pendingPermissions.substring(1);
            // The string needs at least 10 characters, because the first one is dropped. Each
            // triple adds 4, 2 and 1 for any character that is not a dash: "-rw-r--r--" gives 6, 4
            // and 4, so "644".
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (; i < 3; ++i) {
                permissions = 0;
                for (j = 0; j < 3; ++j) {
                    if (permission.charAt(i * 3 + j) != '-') {
                        permissions = ((int) Math.pow(2, 2 - j)) + permissions;
                    }
                }

                builder.append(permissions);
            }

            converted = builder.toString();
        }

        ListingResetCallback resetCallback = new ListingResetCallback(browser);
        ChmodCallback chmodCallback = new ChmodCallback(browser, converted, resetCallback);
        browser.transport.deleteFilesByName(files, new RenameCallback(browser, pendingPath, path, chmodCallback));
    }

    @Override
    public void onProgress(long progress, boolean isFinished) {
        // Progress is divided by 1000 before posting; for example, 250000 becomes 250.
        BusProvider.getInstance().post(new MessageUploadResponse((int) (progress / 1000), false));
    }

    public RenameTempCallback(FtpFragment browser, String path) {
        this.browser = browser;
        this.path = path;
    }
}
