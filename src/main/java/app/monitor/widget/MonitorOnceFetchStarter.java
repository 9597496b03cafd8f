/*
 * On dismiss, stores a new MonitorFetchTask with repeat off for the widget in MonitorState,
 * replacing any stored one, and executes it at once; the host comes from
 * HostsRepository.findEntryById(period).
 */
package app.monitor.widget;

import android.content.Context;

import app.callback.Dismissable;
import app.common.HostsRepository;

public class MonitorOnceFetchStarter implements Dismissable {

    public final int widgetId;
    public final Context context;
    public final long period;

    public MonitorOnceFetchStarter(int widgetId, Context context, long period) {
        this.widgetId = widgetId;
        this.context = context;
        this.period = period;
    }

    @Override
    public void dismiss() {
        MonitorState
                .INSTANCE.putFetchTask(widgetId, new MonitorFetchTask(context, widgetId,
                                HostsRepository.findEntryById(period), false));
        MonitorState.INSTANCE.getFetchTask(widgetId).execute(new String[]{""});
    }
}
