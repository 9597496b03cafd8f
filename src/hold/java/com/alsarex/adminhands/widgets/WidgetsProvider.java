/*
 * Keeps per-widget state for monitor widgets: each widget's settings are saved in one
 * SharedPreferences file under keys built from a prefix plus the widget id, and in-memory maps
 * link a widget id to its MonitorInfo and to its running large or small monitor task. The start,
 * update and stop methods first read the saved host id and do nothing when it is -1. Otherwise
 * they restore the host model when it is not yet in memory, register a new task for the widget and
 * execute it. When the model is already loaded, they first cancel any task already registered. All
 * three maps are created lazily on first put, so every getter returns null before that.
 */
package com.alsarex.adminhands.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsarex.adminhands.HostsProvider;
import com.alsarex.adminhands.listeners.RestoreHostsListener;
import com.alsarex.adminhands.monitor.MonitorInfo;

import java.util.HashMap;

public enum  WidgetsProvider {
    /**
     * The single instance that owns the three maps; the static methods reach the task maps through
     * it.
     */
    INSTANCE;

    private static final String FILENAME_JSON = "/widgets.json";

    /**
     * Large and small widgets share this file and the same key prefixes, so only the widget id
     * suffix keeps entries apart; for widget 42 the host key is "appwidget_host_id42".
     */
    private static final String PREFS_NAME = "com.alsarex.adminhands.widgets.MonitorLargeWidget";
    private static final String PREF_PREFIX_KEY_HOST_ID = "appwidget_host_id";
    private static final String PREF_PREFIX_KEY_PERIOD = "appwidget_period";
    private static final String PREF_PREFIX_KEY_OS = "appwidget_bool_os";
    private static final String PREF_PREFIX_KEY_LOAD_USAGE = "appwidget_bool_load";
    private static final String PREF_PREFIX_KEY_CPU = "appwidget_bool_cpu";
    private static final String PREF_PREFIX_KEY_RAM = "appwidget_bool_ram";
    private static final String PREF_PREFIX_KEY_NETWORK_SPEED = "appwidget_bool_netspeed";
    private static final String PREF_PREFIX_KEY_NETWORK_TRAFFIC = "appwidget_bool_nettraffic";
    private static final String PREF_PREFIX_KEY_HDD = "appwidget_bool_hdd";

    /**
     * Widget id to MonitorInfo; stays null until the first put.
     */
    private HashMap<Integer, MonitorInfo> mWidgetHashMap;
    /**
     * At most one large task is kept per widget id; registering a new one replaces the map entry.
     */
    private HashMap<Integer, LargeMonitorAsyncTask> mLargeMonitorAsyncTask;
    private HashMap<Integer, SmallMonitorAsyncTask> mSmallMonitorAsyncTask;

    /**
     * Returns null both when nothing was ever stored and when this id has no entry.
     */
    public MonitorInfo get(int appWidgetId) {
        if (mWidgetHashMap == null) {
            return null;
        }

        return this.mWidgetHashMap.get(appWidgetId);
    }
    /**
     * Does nothing if put was never called.
     */
    public void remove(int appWidgetId) {
        if (mWidgetHashMap == null) {
            return;
        }

        this.mWidgetHashMap.remove(appWidgetId);
    }
    /**
     * Creates the map on first use; a second put for the same id replaces the earlier MonitorInfo.
     */
    public void put(int appWidgetId, MonitorInfo monitorInfo) {
        if (mWidgetHashMap == null) {
            mWidgetHashMap = new HashMap<>();
        }

        this.mWidgetHashMap.put(appWidgetId, monitorInfo);
    }

    /**
     * Writes all nine per-widget values in one editor. apply() commits to the in-memory
     * preferences at once and writes to disk in the background, so a load right after this call
     * already sees the new values.
     */
    public static void saveLargeWidget(Context context, int appWidgetId, long hostId, long period, boolean showOsIcon, boolean showLa, boolean showCpuUsage, boolean showRam, boolean showNetSpeed, boolean showNetTraffic, boolean showHdd) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putLong(PREF_PREFIX_KEY_HOST_ID + appWidgetId, hostId);
        prefs.putLong(PREF_PREFIX_KEY_PERIOD + appWidgetId, period);
        prefs.putBoolean(PREF_PREFIX_KEY_OS + appWidgetId, showOsIcon);
        prefs.putBoolean(PREF_PREFIX_KEY_LOAD_USAGE + appWidgetId, showLa);
        prefs.putBoolean(PREF_PREFIX_KEY_CPU + appWidgetId, showCpuUsage);
        prefs.putBoolean(PREF_PREFIX_KEY_RAM + appWidgetId, showRam);
        prefs.putBoolean(PREF_PREFIX_KEY_NETWORK_SPEED + appWidgetId, showNetSpeed);
        prefs.putBoolean(PREF_PREFIX_KEY_NETWORK_TRAFFIC + appWidgetId, showNetTraffic);
        prefs.putBoolean(PREF_PREFIX_KEY_HDD + appWidgetId, showHdd);
        prefs.apply();
    }

    /**
     * Writes only five keys. The OS, RAM, network speed and HDD flags are not written, so their
     * getters return the default true for a small widget unless values for that id were stored
     * earlier.
     */
    public static void saveSmallWidget(Context context, int appWidgetId, long hostId, long period, boolean showLa, boolean showCpuUsage, boolean showNetTraffic) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putLong(PREF_PREFIX_KEY_HOST_ID + appWidgetId, hostId);
        prefs.putLong(PREF_PREFIX_KEY_PERIOD + appWidgetId, period);
        prefs.putBoolean(PREF_PREFIX_KEY_LOAD_USAGE + appWidgetId, showLa);
        prefs.putBoolean(PREF_PREFIX_KEY_CPU + appWidgetId, showCpuUsage);
        prefs.putBoolean(PREF_PREFIX_KEY_NETWORK_TRAFFIC + appWidgetId, showNetTraffic);
        prefs.apply();
    }

    /**
     * Returns -1 when no host was saved for this widget; the start, update and stop methods treat
     * -1 as not configured and return without doing anything. Mode 0 is the same as MODE_PRIVATE
     * used by the writers.
     */
    public static long loadWidgetHostId(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getLong(PREF_PREFIX_KEY_HOST_ID + appWidgetId, -1);
    }

    /**
     * Falls back to 1000 when no period was saved for this widget.
     */
    public static long loadWidgetPeriod(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getLong(PREF_PREFIX_KEY_PERIOD + appWidgetId, 1000);
    }

    /**
     * Like the other flag getters below, this defaults to true, so a flag that was never saved
     * reads as on.
     */
    public static boolean getWidgetBoolOs(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(PREF_PREFIX_KEY_OS + appWidgetId, true);
    }

    public static boolean getWidgetBoolLoadUsage(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(PREF_PREFIX_KEY_LOAD_USAGE + appWidgetId, true);
    }

    public static boolean getWidgetBoolCpu(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(PREF_PREFIX_KEY_CPU + appWidgetId, true);
    }

    public static boolean getWidgetBoolRam(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(PREF_PREFIX_KEY_RAM + appWidgetId, true);
    }

    public static boolean getWidgetBoolNetworkSpeed(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(PREF_PREFIX_KEY_NETWORK_SPEED + appWidgetId, true);
    }

    public static boolean getWidgetBoolNetworkTraffic(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(PREF_PREFIX_KEY_NETWORK_TRAFFIC + appWidgetId, true);
    }

    public static boolean getWidgetBoolHdd(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(PREF_PREFIX_KEY_HDD + appWidgetId, true);
    }

    /**
     * Removes exactly the nine keys saveLargeWidget writes, but leaves the in-memory maps and any
     * running task untouched. Call stopLargeMonitorInfo before this: once the host id key is gone,
     * stop reads -1 and leaves the task running and registered.
     */
    public static void removeLargeWidget(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

        prefs.remove(PREF_PREFIX_KEY_HOST_ID + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_PERIOD + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_OS + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_LOAD_USAGE + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_CPU + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_RAM + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_NETWORK_SPEED + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_NETWORK_TRAFFIC + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_HDD + appWidgetId);
        prefs.apply();
    }

    /**
     * Removes the five keys saveSmallWidget writes; the same ordering with stopSmallMonitorInfo
     * applies.
     */
    public static void removeSmallWidget(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

        prefs.remove(PREF_PREFIX_KEY_HOST_ID + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_PERIOD + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_LOAD_USAGE + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_CPU + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_NETWORK_TRAFFIC + appWidgetId);
        prefs.apply();
    }

    public static final String WIDGET_ERROR_OCCURED = "com.alsarex.adminhands.error_occured";

    /**
     * Runs a new large task for the saved host. It differs from startLargeMonitorInfo only in
     * passing false as the last constructor argument.
     */
    public static void updateLargeMonitorInfo(final Context context, final int appWidgetId) {
        final long hostId = WidgetsProvider.loadWidgetHostId(context, appWidgetId);
        if (hostId != -1) {
            // With no host model in memory, the task is built inside the restore callback, so
            // getHostViewModelById runs only after the hosts are loaded. On this path no task that
            // is already registered is cancelled before its map entry is replaced.
            if (HostsProvider.INSTANCE.getInMemoryModel() == null) {
                HostsProvider.INSTANCE.restore(context, new RestoreHostsListener() {
                    @Override
                    public void restoredHosts() {
                        INSTANCE.putLargeMonitorAsyncTask(appWidgetId, new LargeMonitorAsyncTask(context, appWidgetId, HostsProvider.getHostViewModelById(hostId), false));
                        INSTANCE.getLargeMonitorAsyncTask(appWidgetId).execute("");
                    }
                });
            } else {
                // Cancelling the previous task before replacing its map entry matters: otherwise
                // it would keep running with nothing left referring to it, so stop could no longer
                // cancel it.
                LargeMonitorAsyncTask monitorAsyncTask = INSTANCE.getLargeMonitorAsyncTask(appWidgetId);
                if (monitorAsyncTask != null) {
                    monitorAsyncTask.cancel(true);
                }
                INSTANCE.putLargeMonitorAsyncTask(appWidgetId, new LargeMonitorAsyncTask(context, appWidgetId, HostsProvider.getHostViewModelById(hostId), false));
                INSTANCE.getLargeMonitorAsyncTask(appWidgetId).execute("");
            }
        }
    }

    /**
     * Same flow as updateLargeMonitorInfo, but constructs the task with true as its last argument.
     */
    public static void startLargeMonitorInfo(final Context context, final int appWidgetId) {
        final long hostId = WidgetsProvider.loadWidgetHostId(context, appWidgetId);
        if (hostId != -1) {
            if (HostsProvider.INSTANCE.getInMemoryModel() == null) {
                HostsProvider.INSTANCE.restore(context, new RestoreHostsListener() {
                    @Override
                    public void restoredHosts() {
                        INSTANCE.putLargeMonitorAsyncTask(appWidgetId, new LargeMonitorAsyncTask(context, appWidgetId, HostsProvider.getHostViewModelById(hostId), true));
                        INSTANCE.getLargeMonitorAsyncTask(appWidgetId).execute("");
                    }
                });
            } else {
                LargeMonitorAsyncTask monitorAsyncTask = INSTANCE.getLargeMonitorAsyncTask(appWidgetId);
                if (monitorAsyncTask != null) {
                    monitorAsyncTask.cancel(true);
                }
                INSTANCE.putLargeMonitorAsyncTask(appWidgetId, new LargeMonitorAsyncTask(context, appWidgetId, HostsProvider.getHostViewModelById(hostId), true));
                INSTANCE.getLargeMonitorAsyncTask(appWidgetId).execute("");
            }
        }
    }

    /**
     * Cancels and unregisters the widget's large task. It does nothing when the saved host id is
     * -1 or when no task is registered, so it is safe to call repeatedly.
     */
    public static void stopLargeMonitorInfo(final Context context, final int appWidgetId) {
        final long hostId = WidgetsProvider.loadWidgetHostId(context, appWidgetId);
        if (hostId != -1) {
            LargeMonitorAsyncTask monitorAsyncTask = INSTANCE.getLargeMonitorAsyncTask(appWidgetId);
            if (monitorAsyncTask != null) {
                monitorAsyncTask.cancel(true);
                INSTANCE.removeLargeMonitorAsyncTask(appWidgetId);
            }
        }
    }

    /**
     * Small-widget counterpart of updateLargeMonitorInfo, using the small task map and false as
     * the last constructor argument.
     */
    public static void updateSmallMonitorInfo(final Context context, final int appWidgetId) {
        final long hostId = WidgetsProvider.loadWidgetHostId(context, appWidgetId);
        if (hostId != -1) {
            // Restore path: the task is created only after the hosts are loaded, and no earlier
            // small task is cancelled here.
            if (HostsProvider.INSTANCE.getInMemoryModel() == null) {
                HostsProvider.INSTANCE.restore(context, new RestoreHostsListener() {
                    @Override
                    public void restoredHosts() {
                        INSTANCE.putSmallMonitorAsyncTask(appWidgetId, new SmallMonitorAsyncTask(context, appWidgetId, HostsProvider.getHostViewModelById(hostId), false));
                        INSTANCE.getSmallMonitorAsyncTask(appWidgetId).execute("");
                    }
                });
            } else {
                // Cancel the previous small task first so only the one registered next stays
                // running for this widget.
                SmallMonitorAsyncTask monitorAsyncTask = INSTANCE.getSmallMonitorAsyncTask(appWidgetId);
                if (monitorAsyncTask != null) {
                    monitorAsyncTask.cancel(true);
                }
                INSTANCE.putSmallMonitorAsyncTask(appWidgetId, new SmallMonitorAsyncTask(context, appWidgetId, HostsProvider.getHostViewModelById(hostId), false));
                INSTANCE.getSmallMonitorAsyncTask(appWidgetId).execute("");
            }
        }
    }
    /**
     * Same flow as updateSmallMonitorInfo, but passes true as the task's last constructor
     * argument.
     */
    public static void startSmallMonitorInfo(final Context context, final int appWidgetId) {
        final long hostId = WidgetsProvider.loadWidgetHostId(context, appWidgetId);
        if (hostId != -1) {
            if (HostsProvider.INSTANCE.getInMemoryModel() == null) {
                HostsProvider.INSTANCE.restore(context, new RestoreHostsListener() {
                    @Override
                    public void restoredHosts() {
                        INSTANCE.putSmallMonitorAsyncTask(appWidgetId, new SmallMonitorAsyncTask(context, appWidgetId, HostsProvider.getHostViewModelById(hostId), true));
                        INSTANCE.getSmallMonitorAsyncTask(appWidgetId).execute("");
                    }
                });
            } else {
                SmallMonitorAsyncTask monitorAsyncTask = INSTANCE.getSmallMonitorAsyncTask(appWidgetId);
                if (monitorAsyncTask != null) {
                    monitorAsyncTask.cancel(true);
                }
                INSTANCE.putSmallMonitorAsyncTask(appWidgetId, new SmallMonitorAsyncTask(context, appWidgetId, HostsProvider.getHostViewModelById(hostId), true));
                INSTANCE.getSmallMonitorAsyncTask(appWidgetId).execute("");
            }
        }
    }
    /**
     * Depends on the host id still being saved; after removeSmallWidget it reads -1 and returns
     * without cancelling the task.
     */
    public static void stopSmallMonitorInfo(final Context context, final int appWidgetId) {
        final long hostId = WidgetsProvider.loadWidgetHostId(context, appWidgetId);
        if (hostId != -1) {
            SmallMonitorAsyncTask monitorAsyncTask = INSTANCE.getSmallMonitorAsyncTask(appWidgetId);
            if (monitorAsyncTask != null) {
                monitorAsyncTask.cancel(true);
                INSTANCE.removeSmallMonitorAsyncTask(appWidgetId);
            }
        }
    }
    /**
     * Returns null before any large task was ever registered and for ids without an entry.
     */
    public LargeMonitorAsyncTask getLargeMonitorAsyncTask(int appWidgetId) {
        if (mLargeMonitorAsyncTask == null) {
            return null;
        }

        return mLargeMonitorAsyncTask.get(appWidgetId);
    }

    /**
     * Replaces any existing entry without cancelling it; the callers that cancel do so before
     * calling this.
     */
    public void putLargeMonitorAsyncTask(int appWidgetId, LargeMonitorAsyncTask task) {
        if (mLargeMonitorAsyncTask == null) {
            mLargeMonitorAsyncTask = new HashMap<>();
        }

        this.mLargeMonitorAsyncTask.put(appWidgetId, task);
    }

    /**
     * Only drops the map entry and does not cancel the task; stopLargeMonitorInfo cancels first.
     */
    public void removeLargeMonitorAsyncTask(int appWidgetId) {
        if (mLargeMonitorAsyncTask == null) {
            return;
        }

        this.mLargeMonitorAsyncTask.remove(appWidgetId);
    }

    /**
     * Returns null before any small task was registered and for unknown ids.
     */
    public SmallMonitorAsyncTask getSmallMonitorAsyncTask(int appWidgetId) {
        if (mSmallMonitorAsyncTask == null) {
            return null;
        }

        return mSmallMonitorAsyncTask.get(appWidgetId);
    }

    /**
     * Lazily creates the map; an earlier task for the same id is overwritten, not cancelled.
     */
    public void putSmallMonitorAsyncTask(int appWidgetId, SmallMonitorAsyncTask task) {
        if (mSmallMonitorAsyncTask == null) {
            mSmallMonitorAsyncTask = new HashMap<>();
        }

        this.mSmallMonitorAsyncTask.put(appWidgetId, task);
    }

    /**
     * Map removal only; cancelling is left to stopSmallMonitorInfo.
     */
    public void removeSmallMonitorAsyncTask(int appWidgetId) {
        if (mSmallMonitorAsyncTask == null) {
            return;
        }

        this.mSmallMonitorAsyncTask.remove(appWidgetId);
    }
}
