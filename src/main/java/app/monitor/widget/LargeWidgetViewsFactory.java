/*
 * Feeds a collection view on the large monitor widget with a single row built from the latest
 * MonitorData stored for this widget. The widget id comes from the creating intent.
 * onDataSetChanged copies that widget's entry from MonitorState.stats into slot 0 of items, and
 * getViewAt turns it into a RemoteViews. Each non-empty text field is filled in, and each section
 * is shown or hidden from the data's visibility flags. onCreate seeds one item, and the shown code
 * replaces it rather than adding more, so getCount returns 1.
 */
package app.monitor.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alsarex.adminhands.R;

import app.monitor.model.MonitorData;

import java.util.ArrayList;
import java.util.HashMap;

public class LargeWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Slot 0 is replaced on each data change rather than appended to, so the list does not grow.
     */
    public ArrayList<MonitorData> items = new ArrayList<>();
    public Context context = null;
    public int widgetId;

    public LargeWidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        // "appWidgetId" is the key AppWidgetManager.EXTRA_APPWIDGET_ID uses; without it the id is
        // INVALID_APPWIDGET_ID (0), and the stats lookup below then uses key 0.
        this.widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        // Seeds a placeholder row so getCount is already 1 before the first onDataSetChanged.
        this.items = new ArrayList<>();
        this.items.add(new MonitorData());
    }

    @Override
    public void onDataSetChanged() {
        MonitorState state = MonitorState.INSTANCE;
        int key = this.widgetId;
        HashMap<Integer, MonitorData> statsMap = state.stats;
        // The stats map may be null or have no entry for this widget; either way a fresh
        // MonitorData is used, so the stored row is never null.
        MonitorData data = statsMap == null ? null : statsMap.get(key);
        if (data == null) {
            data = new MonitorData();
        }
        // Replacing index 0 keeps a single item; the add branch covers an empty list.
        if (this.items.size() > 0) {
            this.items.set(0, data);
        } else {
            this.items.add(data);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        MonitorData data = null;
        // With an empty list, data stays null and the plain layout is returned unchanged.
        if (this.items.size() > 0) {
            data = this.items.get(position);
        }
        // A new RemoteViews is built on every call, so any text not set below shows the layout's
        // own default rather than a value left from an earlier refresh.
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.item_monitor_large_widget);
        // A row without a host name skips all field binding and visibility changes; this includes
        // the placeholder if its host name is empty.
        if (data != null && !TextUtils.isEmpty(data.getHostName())) {
            if (!TextUtils.isEmpty(data.getHostName())) {
                remoteViews.setTextViewText(R.id.monitor_data_hostname, data.getHostName());
            }
            // Each field is written only when non-empty. The text-to-view pairing must match the
            // setters MonitorLoadTask's parser uses; for example, setUptime receives the
            // CPU_CORES_USAGE value and is shown in monitor_data_cpu_cores.
            if (!TextUtils.isEmpty(data.getServerTitle())) {
                remoteViews.setTextViewText(R.id.monitor_data_uptime, data.getServerTitle());
            }
            if (!TextUtils.isEmpty(data.getOsName())) {
                remoteViews.setTextViewText(R.id.monitor_data_os, data.getOsName());
            }
            if (!TextUtils.isEmpty(data.getKernelVersion())) {
                remoteViews.setTextViewText(R.id.monitor_data_version, data.getKernelVersion());
            }
            if (!TextUtils.isEmpty(data.getLoadText())) {
                remoteViews.setTextViewText(R.id.monitor_data_load, data.getLoadText());
            }
            if (!TextUtils.isEmpty(data.getCpuText())) {
                // CPU text is trimmed before display; the other values are shown exactly as
                // parsed.
                remoteViews.setTextViewText(R.id.monitor_data_cpu, data.getCpuText().trim());
            }
            if (!TextUtils.isEmpty(data.getUptime())) {
                remoteViews.setTextViewText(R.id.monitor_data_cpu_cores, data.getUptime());
            }
            if (!TextUtils.isEmpty(data.getRamText())) {
                remoteViews.setTextViewText(R.id.monitor_data_ram, data.getRamText());
            }
            if (!TextUtils.isEmpty(data.getRxText())) {
                remoteViews.setTextViewText(R.id.monitor_data_network_rx, data.getRxText());
            }
            if (!TextUtils.isEmpty(data.getTxText())) {
                remoteViews.setTextViewText(R.id.monitor_data_network_tx, data.getTxText());
            }
            if (!TextUtils.isEmpty(data.getInSpeedText())) {
                remoteViews.setTextViewText(R.id.monitor_data_network_in_speed, data.getInSpeedText());
            }
            if (!TextUtils.isEmpty(data.getOutSpeedText())) {
                remoteViews.setTextViewText(R.id.monitor_data_network_out_speed, data.getOutSpeedText());
            }
            if (!TextUtils.isEmpty(data.getSwapText())) {
                // The disk columns arrive from MonitorLoadTask with their title lines already
                // prefixed and their entries joined by line breaks, so they are shown as they are.
                remoteViews.setTextViewText(R.id.monitor_data_disks_name, data.getSwapText());
            }
            if (!TextUtils.isEmpty(data.getProcessesText())) {
                remoteViews.setTextViewText(R.id.monitor_data_disks_total, data.getProcessesText());
            }
            if (!TextUtils.isEmpty(data.getTempText())) {
                remoteViews.setTextViewText(R.id.monitor_data_disks_avail, data.getTempText());
            }
            if (!TextUtils.isEmpty(data.getSwapText())) {
                remoteViews.setTextViewText(R.id.monitor_data_disks_name, data.getSwapText());
            }
            if (!TextUtils.isEmpty(data.getDisksText())) {
                remoteViews.setTextViewText(R.id.monitor_data_disks_usage, data.getDisksText());
            }
            if (!TextUtils.isEmpty(data.getUpdatedText())) {
                remoteViews.setTextViewText(R.id.monitor_data_disks_mount, data.getUpdatedText());
            }
            // The flags are copied from per-widget settings in MonitorLoadTask; for example,
            // isRamEnabled sets showDisks, which toggles widgetRam here. GONE removes a section
            // from the layout instead of leaving a blank gap.
            if (data.getShowTitle()) {
                remoteViews.setViewVisibility(R.id.widgetOs, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widgetOs, View.GONE);
            }
            if (data.getLoadVisible()) {
                remoteViews.setViewVisibility(R.id.widgetLoad, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widgetLoad, View.GONE);
            }
            if (data.getCpuRamVisible()) {
                remoteViews.setViewVisibility(R.id.widgetCpu, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widgetCpu, View.GONE);
            }
            if (data.getShowDisks()) {
                remoteViews.setViewVisibility(R.id.widgetRam, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widgetRam, View.GONE);
            }
            if (data.getShowSwap()) {
                remoteViews.setViewVisibility(R.id.widgetNetworkSpeed, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widgetNetworkSpeed, View.GONE);
            }
            if (data.getNetworkVisible()) {
                remoteViews.setViewVisibility(R.id.widgetNetworkTraffic, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widgetNetworkTraffic, View.GONE);
            }
            if (data.getShowTemp()) {
                remoteViews.setViewVisibility(R.id.widgetHdd, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widgetHdd, View.GONE);
            }
        }
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // With a single row, the position serves as a stable id, consistent with hasStableIds
        // returning true.
        return (long) position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
