package app.monitor.widget;

import android.os.AsyncTask;

import java.util.TimerTask;

/**
 * Retries a MonitorLoadTask after a previous timeout.
 */
public class TimeoutRetryTask extends TimerTask {

    public final MonitorLoadTask task;

    public TimeoutRetryTask(MonitorLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MonitorState state = MonitorState.INSTANCE;
        // The retry is dropped when the task was cancelled or the widget's slot was cleared or
        // taken by another task during the wait; the slot is cleared only while it holds this task.
        if (task.isCancelled() || state.getTask(task.widgetId) != task) {
            if (state.getTask(task.widgetId) == task) {
                state.removeTask(task.widgetId);
            }
            return;
        }

        // A new instance is needed because a finished AsyncTask cannot be executed again.
        MonitorLoadTask newTask = new MonitorLoadTask(
                task.contextRef.get(),
                task.widgetId,
                task.hostInfo,
                task.autoRefresh
        );
        state.putTask(task.widgetId, newTask);

        AsyncTask currentTask = state.getTask(task.widgetId);
        if (currentTask != null) {
            currentTask.execute(new String[]{""});
        }
    }
}
