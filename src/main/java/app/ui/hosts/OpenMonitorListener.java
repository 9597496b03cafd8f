/*
 * Opens MonitorActivity for the host captured at construction, passing it as the "hostModel"
 * extra. For this to work, Host must be Parcelable or Serializable.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.MonitorActivity;

import app.model2.Host;

public final class OpenMonitorListener implements View.OnClickListener {
    public final HostsFragment fragment;
    public final Host hostModel;

    public OpenMonitorListener(HostsFragment fragment, Host hostModel) {

        this.fragment = fragment;
        this.hostModel = hostModel;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), MonitorActivity.class);
        intent.putExtra("hostModel", hostModel);
        fragment.startActivity(intent);
    }
}
