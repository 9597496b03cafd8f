/*
 * On dismiss, stores a new MonitorFetchTask with repeat on for the widget in MonitorState,
 * replacing any stored one, and executes it, so it keeps rescheduling itself after each update.
 */
package app.monitor.widget;

import android.content.Context;

import app.callback.Dismissable;
import app.common.HostsRepository;

public class MonitorRepeatFetchStarter implements Dismissable {

    public final int widgetId;
    public final Context context;
    public final long period;

    public MonitorRepeatFetchStarter(int widgetId, Context context, long period) {
        this.widgetId = widgetId;
        this.context = context;
        this.period = period;
    }

    @Override
    public void dismiss() {
        MonitorState
                .INSTANCE.putFetchTask(widgetId, new MonitorFetchTask(context, widgetId,
                                HostsRepository.findEntryById(period), true));
        MonitorState.INSTANCE.getFetchTask(widgetId).execute(new String[]{""});
    }
}
