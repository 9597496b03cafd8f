/*
 * Click handler that passes a view click on to the owner's finish2 call, with no state of its own.
 */
package app.ui.hosts;

import android.view.View;

public final class OwnerClickListener implements View.OnClickListener {
    public final MonitorWidgetConfigFragment owner;

    public OwnerClickListener(MonitorWidgetConfigFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(View view) {
        owner.finish2();
    }
}
