/*
 * Opens the host editor for one host. The click builds an explicit intent that carries the host
 * object and its group and child positions, and starts it from the fragment.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.HostEditActivity;

import app.model2.Host;

public final class EditHostClickListener implements View.OnClickListener {
    public final HostsFragment fragment;
    public final Host host;
    /**
     * Sent as the hostGroupId extra. HostLongClickListener passes the pressed group position here.
     */
    public final int query;
    /**
     * Sent as the hostChildId extra. HostLongClickListener passes the child position within that
     * group.
     */
    public final int result;

    @Override
    public final void onClick(View view) {
        HostsFragment hostsFragment = this.fragment;
        Host host = this.host;
        int query = this.query;
        int result = this.result;
        Intent intent = new Intent(hostsFragment.getActivity(), HostEditActivity.class);
        // The host travels as an intent extra, so putExtra only accepts it because Host has a
        // Parcelable or Serializable form.
        intent.putExtra("hostModel", host);
        intent.putExtra("hostGroupId", query);
        intent.putExtra("hostChildId", result);
        hostsFragment.startActivity(intent);
    }

    public EditHostClickListener(HostsFragment hostsFragment, Host host, int query, int result) {
        this.fragment = hostsFragment;
        this.host = host;
        this.query = query;
        this.result = result;
    }
}
