package app.monitor.widget;

import android.os.AsyncTask;

import java.util.TimerTask;

/**
 * Retries a MonitorFetchTask after a previous timeout.
 */
public class SmallTimeoutRetryTask extends TimerTask {

    public final MonitorFetchTask task;

    public SmallTimeoutRetryTask(MonitorFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MonitorState state = MonitorState.INSTANCE;
        // The timeout retry stops when the task was cancelled or its widget slot was removed or
        // taken by another task while waiting; the slot is cleared only while it holds this task.
        if (task.isCancelled() || state.getFetchTask(task.widgetId) != task) {
            if (state.getFetchTask(task.widgetId) == task) {
                state.removeFetchTask(task.widgetId);
            }
            return;
        }

        // The retry uses a new instance with the same registry and repeat setting, because the old
        // one has already run.
        MonitorFetchTask newTask = new MonitorFetchTask(
                task.contextRef.get(),
                task.widgetId,
                task.host,
                task.repeat
        );
        state.putFetchTask(task.widgetId, newTask);

        AsyncTask currentTask = state.getFetchTask(task.widgetId);
        if (currentTask != null) {
            currentTask.execute(new String[]{""});
        }
    }
}
