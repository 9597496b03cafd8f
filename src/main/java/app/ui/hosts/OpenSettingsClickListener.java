/*
 * Opens SettingsActivity from the hosts screen, passing the localized settings menu label as its
 * "title" extra.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.settings.SettingsActivity;

import java.util.Objects;

public final class OpenSettingsClickListener implements View.OnClickListener {
    public final HostsFragment fragment;

    public OpenSettingsClickListener(HostsFragment hostsFragment) {
        this.fragment = hostsFragment;
    }

    @Override
    public final void onClick(View v) {
        Objects.requireNonNull(this.fragment);
        Intent intent = new Intent(this.fragment.getActivity(), SettingsActivity.class);
        intent.putExtra("title", this.fragment.getString(R.string.menu_settings));
        // Started through the fragment, so the fragment must still be attached for getActivity and
        // startActivity to work.
        this.fragment.startActivity(intent);
    }
}
