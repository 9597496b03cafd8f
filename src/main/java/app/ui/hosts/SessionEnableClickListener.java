/*
 * Click handler that asks the host edit fragment it holds to save the host, passing true to
 * saveHost.
 */
package app.ui.hosts;

import android.view.View;

public final class SessionEnableClickListener implements View.OnClickListener {
    public final HostEditFragment holder;

    public SessionEnableClickListener(HostEditFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        this.holder.saveHost(true);
    }
}
