/*
 * Dialog button handler that dismisses the dialog and then saves the widget configuration. Only a
 * successful save returns RESULT_OK with the widget id under "appWidgetId" and finishes the
 * activity.
 */
package app.ui.hosts;

import android.content.DialogInterface;
import android.content.Intent;

public final class WidgetResultClickListener implements DialogInterface.OnClickListener {
    public final MonitorWidgetConfigFragment fragment;

    public WidgetResultClickListener(MonitorWidgetConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MonitorWidgetConfigFragment fragment = this.fragment;
        dialog.dismiss();
        // If the save fails, the dialog is already closed and the activity stays open.
        if (fragment.saveConfig()) {
            Intent intent = new Intent();
            intent.putExtra("appWidgetId", fragment.appWidgetId);
            fragment.getActivity().setResult(-1, intent);
            fragment.getActivity().finish();
        }
    }
}
