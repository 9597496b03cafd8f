/*
 * Click handler that saves the monitor widget configuration through saveConfig on every click and
 * discards the boolean it returns.
 */
package app.ui.hosts;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final MonitorWidgetConfigFragment fragment;

    public ActionClickListener(MonitorWidgetConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.saveConfig();
    }
}
