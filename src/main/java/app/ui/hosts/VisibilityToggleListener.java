/*
 * Shows the host editor's status-update group while the switch is checked. When unchecked it uses
 * GONE rather than INVISIBLE, so the group takes no layout space.
 */
package app.ui.hosts;

import android.view.View;
import android.widget.CompoundButton;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final HostEditFragment view;

    public VisibilityToggleListener(HostEditFragment view) {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton btn, boolean checked) {
        view.statusUpdateGroup.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
