/*
 * Click handler whose only action is to call finish2 on the host edit fragment it holds.
 */
package app.ui.hosts;

import android.view.View;

public final class SessionClickListener implements View.OnClickListener {
    public final HostEditFragment holder;

    public SessionClickListener(HostEditFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        this.holder.finish2();
    }
}
