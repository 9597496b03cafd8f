/*
 * Implements the Dismissable callback so that, when dismissed, the widget's host-name text is
 * refreshed from the hosts repository by host id and the stored RemoteViews are pushed to the
 * widget.
 */
package app.monitor.widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import com.alsarex.adminhands.R;

import app.callback.Dismissable;
import app.common.HostsRepository;
import app.model2.Host;

/**
 * Refreshes only the hostname text on a widget.
 */
public final class HostNameUpdater implements Dismissable {

    public final long hostId;
    public final RemoteViews remoteViews;
    public final AppWidgetManager appWidgetManager;
    public final int widgetId;

    public HostNameUpdater(long hostId, RemoteViews remoteViews,
                           AppWidgetManager appWidgetManager, int widgetId) {
        this.hostId = hostId;
        this.remoteViews = remoteViews;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public void dismiss() {
        Host host = HostsRepository.INSTANCE.findEntryById(this.hostId);
        // If the host is no longer found, the previous text stays in place, but the views are
        // still sent to the widget below.
        if (host != null) {
            this.remoteViews.setTextViewText(R.id.widgetMonitorHostName, host.hostName);
        }
        this.appWidgetManager.updateAppWidget(this.widgetId, this.remoteViews);
    }
}
