/*
 * Click handler that asks the hosts fragment to open the file servers screen through its
 * openActivity helper.
 */
package app.ui.hosts;

import android.view.View;

import com.alsarex.adminhands.ui.activities.FileServersActivity;

public final class OpenFileServersClickListener implements View.OnClickListener {
    public final HostsFragment owner;

    public OpenFileServersClickListener(HostsFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(View v) {
        owner.openActivity(FileServersActivity.class);
    }
}
