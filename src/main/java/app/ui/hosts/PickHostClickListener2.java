/*
 * Opens the host picker activity from the widget config fragment under request code 100, so the
 * pick comes back through that fragment's activity-result handling.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alsarex.adminhands.ui.activities.PickHostActivity;

public final class PickHostClickListener2 implements View.OnClickListener {
    public final MonitorWidgetConfigFragment2 fragment;

    public PickHostClickListener2(MonitorWidgetConfigFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        Fragment fragment = this.fragment;
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PickHostActivity.class), 100);
    }
}
