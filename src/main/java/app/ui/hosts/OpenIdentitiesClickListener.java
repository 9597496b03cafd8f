/*
 * Click handler that asks the hosts fragment to open the identities screen through its
 * openActivity helper, passing IdentitiesActivity as the target class.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.ui.activities.IdentitiesActivity;

public final class OpenIdentitiesClickListener implements View.OnClickListener {
    public final HostsFragment fragment;

    public OpenIdentitiesClickListener(HostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.openActivity(IdentitiesActivity.class);
    }
}
