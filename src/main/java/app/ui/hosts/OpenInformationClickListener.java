/*
 * Click handler that asks the hosts fragment to open the information screen through its
 * openActivity helper.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.ui.activities.InformationActivity;

public final class OpenInformationClickListener implements View.OnClickListener {
    public final HostsFragment owner;

    public OpenInformationClickListener(HostsFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(View v) {
        owner.openActivity(InformationActivity.class);
    }
}
