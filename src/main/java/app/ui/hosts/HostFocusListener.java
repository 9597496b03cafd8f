/*
 * When the host field gains focus, starts the host picker for a result under request code 100. The
 * reply comes back to the widget config fragment's onActivityResult. Losing focus does nothing.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.PickHostActivity;

public final class HostFocusListener implements View.OnFocusChangeListener {
    public final MonitorWidgetConfigFragment fragment;

    public HostFocusListener(MonitorWidgetConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.fragment.startActivityForResult(
                    new Intent(this.fragment.getActivity(), PickHostActivity.class),
                    100
            );
        }
    }
}
