package app.monitor.widget;

import android.os.AsyncTask;

import java.util.TimerTask;

/**
 * Timer-driven re-invocation of MonitorLoadTask on a large widget.
 */
public class RefreshTask extends TimerTask {

    public final MonitorLoadTask task;

    public RefreshTask(MonitorLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MonitorState state = MonitorState.INSTANCE;
        // A cancelled task, or one whose widget no longer has this chain's task registered, ends
        // the refresh chain and clears its slot only if the slot still belongs to this chain.
        if (task.isCancelled() || state.getTask(task.widgetId) != task) {
            if (state.getTask(task.widgetId) == task) {
                state.removeTask(task.widgetId);
            }
            return;
        }

        // An AsyncTask runs only once, so each cycle needs a fresh instance with the same widget,
        // host and refresh flag.
        MonitorLoadTask newTask = new MonitorLoadTask(
                task.contextRef.get(),
                task.widgetId,
                task.hostInfo,
                task.autoRefresh
        );
        state.putTask(task.widgetId, newTask);

        // The task is read back from state rather than using newTask directly, so a replacement
        // stored under the same widget in the meantime is the one that runs.
        AsyncTask currentTask = state.getTask(task.widgetId);
        if (currentTask != null) {
            currentTask.execute(new String[]{""});
        }
    }
}
