/*
 * Focus handler for the host field of the widget configuration screen. Gaining focus opens the
 * host picker with request code 100, so the pick returns through the fragment's onActivityResult.
 * Losing focus does nothing.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import com.alsarex.adminhands.ui.activities.PickHostActivity;

final class HostFieldFocusListener implements View.OnFocusChangeListener {
    private final MonitorWidgetConfigFragment2 fragment;

    HostFieldFocusListener(MonitorWidgetConfigFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MonitorWidgetConfigFragment2 fragment = this.fragment;
        if (hasFocus) {
            Intent i = new Intent(fragment.getActivity(), PickHostActivity.class);
            fragment.startActivityForResult(i, 100);
        }
    }
}
