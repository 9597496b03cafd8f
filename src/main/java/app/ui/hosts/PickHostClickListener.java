/*
 * Opens the host picker for the widget configuration screen and expects a result.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.PickHostActivity;

import java.util.Objects;

public final class PickHostClickListener implements View.OnClickListener {
    public final MonitorWidgetConfigFragment configFragment;

    public PickHostClickListener(MonitorWidgetConfigFragment monitorWidgetConfigFragment) {
        this.configFragment = monitorWidgetConfigFragment;
    }

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(this.configFragment);
        // Started through the fragment with request code 100, so the result goes to
        // MonitorWidgetConfigFragment.onActivityResult, which reads the hostId extra.
        this.configFragment.startActivityForResult(new Intent(this.configFragment.getActivity(), PickHostActivity.class), 100);
    }
}
