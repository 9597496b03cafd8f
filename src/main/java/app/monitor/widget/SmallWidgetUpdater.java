/*
 * Implements Dismissable by resetting a small monitor widget. The host name is refreshed from the
 * repository by id, the buttons are rebound, the idle views are shown, and the RemoteViews are
 * then pushed to the widget in one update.
 */
package app.monitor.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.widgets.MonitorSmallWidget;

import app.callback.Dismissable;
import app.common.HostsRepository;
import app.model2.Host;

/**
 * Full reset of the small widget (hostname + buttons + idle views).
 */
public final class SmallWidgetUpdater implements Dismissable {

    public final long hostId;
    public final RemoteViews remoteViews;
    public final Context context;
    public final int widgetId;
    public final AppWidgetManager appWidgetManager;

    public SmallWidgetUpdater(long hostId, RemoteViews remoteViews, Context context,
                              int widgetId, AppWidgetManager appWidgetManager) {
        this.hostId = hostId;
        this.remoteViews = remoteViews;
        this.context = context;
        this.widgetId = widgetId;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void dismiss() {
        Host host = HostsRepository.INSTANCE.findEntryById(this.hostId);
        // If the host is no longer found, the earlier host-name text stays, while the rest of the
        // reset still happens.
        if (host != null) {
            this.remoteViews.setTextViewText(R.id.widgetMonitorHostName, host.hostName);
        }
        MonitorSmallWidget.WidgetViews.bindButtons(this.context, this.widgetId, this.remoteViews);
        MonitorSmallWidget.WidgetViews.showIdle(this.remoteViews);
        // Nothing reaches the widget until this call, so all view changes above must come before
        // it.
        this.appWidgetManager.updateAppWidget(this.widgetId, this.remoteViews);
    }
}
