/*
 * Click handler that passes a view click on to the owner's saveSettings call, with no checks of
 * its own.
 */
package app.ui.hosts;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final MonitorWidgetConfigFragment owner;

    public ConfirmClickListener(MonitorWidgetConfigFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(View view) {
        owner.saveSettings();
    }
}
