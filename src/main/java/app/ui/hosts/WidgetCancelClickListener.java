/*
 * Cancels monitor widget setup from a dialog. It dismisses the dialog and returns RESULT_CANCELED
 * with the widget id under AppWidgetManager.EXTRA_APPWIDGET_ID, then finishes the activity. The
 * widget host then drops the unconfigured widget.
 */
package app.ui.hosts;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

public final class WidgetCancelClickListener implements DialogInterface.OnClickListener {
    public final MonitorWidgetConfigFragment fragment;

    public WidgetCancelClickListener(MonitorWidgetConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.fragment.appWidgetId);
        this.fragment.getActivity().setResult(Activity.RESULT_CANCELED, result);
        this.fragment.getActivity().finish();
    }
}
