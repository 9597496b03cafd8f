/*
 * On dismiss, stores a new MonitorLoadTask for the widget in MonitorState with its last argument
 * true, replacing any stored one, and executes it; the host comes from
 * HostsRepository.findEntryById(period).
 */
package app.monitor.widget;

import android.content.Context;

import app.callback.Dismissable;
import app.common.HostsRepository;

public class MonitorRepeatStarter implements Dismissable {

    public final int widgetId;
    public final Context context;
    public final long period;

    public MonitorRepeatStarter(int widgetId, Context context, long period) {
        this.widgetId = widgetId;
        this.context = context;
        this.period = period;
    }

    @Override
    public void dismiss() {
        MonitorState
                .INSTANCE.putTask(widgetId, new MonitorLoadTask(context, widgetId,
                                HostsRepository.findEntryById(period), true));
        MonitorState.INSTANCE.getTask(widgetId).execute(new String[]{""});
    }
}
