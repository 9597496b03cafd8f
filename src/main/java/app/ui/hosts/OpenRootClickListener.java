package app.ui.hosts;

import android.view.View;

public final class OpenRootClickListener implements View.OnClickListener {
    public final FtpFragment browser;

    @Override
    public final void onClick(View view) {
        // Changes to "." relative to the current connection, not to an absolute path.
        this.browser.changeDirectory(".");
    }

    public OpenRootClickListener(FtpFragment browser) {
        super();
        this.browser = browser;
    }
}
