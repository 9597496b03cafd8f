package app.ui.hosts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's store page: the market scheme first, the web page when no store app handles it.
 */
public final class RateAppClickListener implements View.OnClickListener {
    public final InformationFragment owner;

    public RateAppClickListener(InformationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String packageName = owner.requireContext().getPackageName();
        if (!owner.tryStartActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            owner.tryStartActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
