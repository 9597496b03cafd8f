/*
 * Click handler that calls saveSettings on MonitorWidgetConfigFragment2 and does nothing else.
 */
package app.ui.hosts;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
    public final MonitorWidgetConfigFragment2 view;

    public RefreshClickListener(MonitorWidgetConfigFragment2 view) {

        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.saveSettings();
    }
}
