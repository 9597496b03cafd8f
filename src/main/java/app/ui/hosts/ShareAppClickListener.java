/*
 * Shares a fixed promotional text through an ACTION_SEND plain-text intent, started via the
 * fragment's tryStartActivity.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

public final class ShareAppClickListener implements View.OnClickListener {
    public final InformationFragment owner;

    @Override
    public final void onClick(View view) {
        InformationFragment informationFragment = this.owner;
        Intent intent = new Intent();
        // No target app is set, only the action, the text extra and the MIME type, so the system
        // decides which apps can receive it.
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", "Check SSH/TELNET/FTP/SFTP/HTTP client: https://play.google.com/store/apps/details?id=com.alsarex.adminhands");
        intent.setType("text/plain");
        informationFragment.tryStartActivity(intent);
    }

    public ShareAppClickListener(InformationFragment informationFragment) {
        this.owner = informationFragment;
    }
}
