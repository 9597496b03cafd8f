/*
 * Keeps process-wide widget state in the single INSTANCE: the last MonitorData, the
 * MonitorLoadTask and the MonitorFetchTask of each widget, each in a map keyed by widget id and
 * created on first put. Static helpers read each widget's settings from one private preferences
 * file, where every key ends with the widget id. The cancel helpers stop and unregister a widget's
 * task only when a host id is stored for it.
 */
package app.monitor.widget;

import android.content.Context;
import android.content.SharedPreferences;

import app.monitor.model.MonitorData;

import java.util.HashMap;

public enum MonitorState {
    INSTANCE;

    /**
     * Latest data per widget, written by MonitorFetchTask.onPostExecute and by putMonitorData.
     */
    public HashMap<Integer, MonitorData> stats;
    public HashMap<Integer, MonitorLoadTask> tasks;
    public HashMap<Integer, MonitorFetchTask> fetchTasks;

    /**
     * Returns null both when the map was never created and when the widget has no task.
     */
    public MonitorFetchTask getFetchTask(int widgetId) {
        if (fetchTasks == null)
            return null;
        return fetchTasks.get(widgetId);
    }

    public MonitorLoadTask getTask(int widgetId) {
        if (tasks == null)
            return null;
        return tasks.get(widgetId);
    }

    public void putTask(int widgetId, MonitorLoadTask task) {
        if (tasks == null)
            tasks = new HashMap<>();
        tasks.put(widgetId, task);
    }

    /**
     * Replaces any task already stored for the widget; the replaced task is not cancelled here.
     */
    public void putFetchTask(int widgetId, MonitorFetchTask task) {
        if (fetchTasks == null)
            fetchTasks = new HashMap<>();
        fetchTasks.put(widgetId, task);
    }

    public void removeTask(int widgetId) {
        if (tasks == null)
            return;
        tasks.remove(widgetId);
    }

    /**
     * Does nothing when the map was never created.
     */
    public void removeFetchTask(int widgetId) {
        if (fetchTasks == null)
            return;
        fetchTasks.remove(widgetId);
    }

    /**
     * Stores the latest data of a widget, creating the map on first use.
     */
    public static void putMonitorData(int widgetId, MonitorData data) {
        if (INSTANCE.stats == null)
            INSTANCE.stats = new HashMap<>();
        INSTANCE.stats.put(widgetId, data);
    }

    /**
     * A widget with no stored host id (-1) is skipped entirely, leaving its task running and
     * registered; otherwise the task is cancelled with interruption and its entry removed.
     */
    public static void cancelMonitorTask(Context context, int id) {
        if (MonitorState.getHostId(context, id) != -1) {
            MonitorLoadTask task = MonitorState.INSTANCE.getTask(id);
            if (task != null) {
                task.cancel(true);
                if (MonitorState.INSTANCE.tasks != null)
                    MonitorState.INSTANCE.tasks.remove(id);
            }
        }
    }

    /**
     * Same rule for fetch tasks. For a MonitorFetchTask, cancellation makes its isCancelled checks
     * skip scheduling a timer, and onCancelled, when Android calls it, stops a pending one.
     */
    public static void cancelFetchTask(Context context, int id) {
        if (MonitorState.getHostId(context, id) != -1) {
            MonitorFetchTask task = MonitorState.INSTANCE.getFetchTask(id);
            if (task != null) {
                task.cancel(true);
                if (MonitorState.INSTANCE.fetchTasks != null)
                    MonitorState.INSTANCE.fetchTasks.remove(id);
            }
        }
    }

    /**
     * Delay in milliseconds before the next refresh or timeout retry, 1000 when the widget has no
     * stored period.
     */
    public static long getPeriod(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE);
        return prefs.getLong("appwidget_period" + id, 1000);
    }

    /**
     * Each flag defaults to true when unset; MonitorFetchTask reads the load, CPU and traffic
     * flags when it builds its data.
     */
    public static boolean isLoadEnabled(Context context, int id) {
        return context.getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE)
                .getBoolean("appwidget_bool_load" + id, true);
    }

    public static boolean isOsEnabled(Context context, int id) {
        return context.getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE)
                .getBoolean("appwidget_bool_os" + id, true);
    }

    public static boolean isRamEnabled(Context context, int id) {
        return context.getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE)
                .getBoolean("appwidget_bool_ram" + id, true);
    }

    public static boolean isHddEnabled(Context context, int id) {
        return context.getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE)
                .getBoolean("appwidget_bool_hdd" + id, true);
    }

    public static boolean isCpuEnabled(Context context, int id) {
        return context.getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE)
                .getBoolean("appwidget_bool_cpu" + id, true);
    }

    public static boolean isNetTrafficEnabled(Context context, int id) {
        return context.getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE)
                .getBoolean("appwidget_bool_nettraffic" + id, true);
    }

    public static boolean isNetSpeedEnabled(Context context, int id) {
        return context.getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE)
                .getBoolean("appwidget_bool_netspeed" + id, true);
    }

    /**
     * A value of -1 means no host is stored for the widget; both cancel helpers test for it.
     */
    public static long getHostId(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE);
        long hostId = prefs.getLong("appwidget_host_id" + id, -1);
        return hostId;
    }
}
