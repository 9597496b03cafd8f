package app.monitor.widget;

import android.os.AsyncTask;

import java.util.TimerTask;

/**
 * Timer-driven re-invocation of MonitorFetchTask for small widgets.
 */
public class SmallRefreshTask extends TimerTask {

    public final MonitorFetchTask task;

    public SmallRefreshTask(MonitorFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MonitorState state = MonitorState.INSTANCE;
        // Ends the small-widget refresh chain when the task was cancelled or its slot no longer
        // holds it; the slot is cleared only while it still does.
        if (task.isCancelled() || state.getFetchTask(task.widgetId) != task) {
            if (state.getFetchTask(task.widgetId) == task) {
                state.removeFetchTask(task.widgetId);
            }
            return;
        }

        // A fresh MonitorFetchTask is built because an AsyncTask can execute only once; the
        // registry and repeat flag carry over.
        MonitorFetchTask newTask = new MonitorFetchTask(
                task.contextRef.get(),
                task.widgetId,
                task.host,
                task.repeat
        );
        state.putFetchTask(task.widgetId, newTask);

        // The task is read back from state so that whichever task is now registered for the widget
        // is the one executed.
        AsyncTask currentTask = state.getFetchTask(task.widgetId);
        if (currentTask != null) {
            currentTask.execute(new String[]{""});
        }
    }
}
