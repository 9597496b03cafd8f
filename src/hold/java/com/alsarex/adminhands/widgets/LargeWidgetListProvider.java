/*
 * Backs the large monitor widget's list with a single row showing the latest MonitorInfo for its
 * appWidgetId. onCreate seeds a placeholder row, and onDataSetChanged replaces row 0 with the item
 * that LargeMonitorAsyncTask stored in WidgetsProvider. getViewAt fills the row's text fields and
 * shows or hides its sections from that item's flags.
 */
package com.alsarex.adminhands.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.monitor.MonitorInfo;

import java.util.ArrayList;

public class LargeWidgetListProvider implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Holds at most one element, since onCreate and onDataSetChanged only ever create or replace
     * index 0.
     */
    private ArrayList<MonitorInfo> listItemList = new ArrayList<>();
    private Context context = null;
    private int appWidgetId;

    public LargeWidgetListProvider(Context context, Intent intent){
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent has no id, and that id is then used
        // for the WidgetsProvider lookup.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public void onCreate(){
        // The placeholder makes getCount return 1 before the first data change. getViewAt fills it
        // only once it has a non-empty hostname.
        listItemList = new ArrayList<>();
        MonitorInfo listItem = new MonitorInfo();
        listItemList.add(listItem);
    }

    public void onDestroy(){

    }

    public int getCount(){
        return listItemList.size();
    }

    public RemoteViews getViewAt(int position){
        MonitorInfo listItem = null;
        // The position is used directly; with a one-element list only position 0 occurs.
        if (listItemList.size() > 0) {
            listItem = listItemList.get(position);
        }
        // A new RemoteViews is built for every call, so fields that are not set keep the layout's
        // default content.
        RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.item_monitor_large_widget);
        if (listItem != null) {
            // The hostname gates the whole row. Without it, every field and every visibility
            // setting is left at the layout's defaults.
            if (!TextUtils.isEmpty(listItem.getHostname())) {
                if (!TextUtils.isEmpty(listItem.getHostname()))
                    remoteView.setTextViewText(R.id.monitor_data_hostname, listItem.getHostname());
                if (!TextUtils.isEmpty(listItem.getUptime()))
                    remoteView.setTextViewText(R.id.monitor_data_uptime, listItem.getUptime());
                if (!TextUtils.isEmpty(listItem.getSysName()))
                    remoteView.setTextViewText(R.id.monitor_data_os, listItem.getSysName());
                if (!TextUtils.isEmpty(listItem.getSysVersion()))
                    remoteView.setTextViewText(R.id.monitor_data_version, listItem.getSysVersion());
                if (!TextUtils.isEmpty(listItem.getLoadUsage()))
                    remoteView.setTextViewText(R.id.monitor_data_load, listItem.getLoadUsage());
                // CPU usage is the only value trimmed before display.
                if (!TextUtils.isEmpty(listItem.getCpuUsage()))
                    remoteView.setTextViewText(R.id.monitor_data_cpu, listItem.getCpuUsage().trim());
                if (!TextUtils.isEmpty(listItem.getCpuCoresUsage()))
                    remoteView.setTextViewText(R.id.monitor_data_cpu_cores, listItem.getCpuCoresUsage());
                if (!TextUtils.isEmpty(listItem.getMemFreeSize()))
                    remoteView.setTextViewText(R.id.monitor_data_ram, listItem.getMemFreeSize());
                if (!TextUtils.isEmpty(listItem.getNetworkReceived()))
                    remoteView.setTextViewText(R.id.monitor_data_network_rx, listItem.getNetworkReceived());
                if (!TextUtils.isEmpty(listItem.getNetworkTransmitted()))
                    remoteView.setTextViewText(R.id.monitor_data_network_tx, listItem.getNetworkTransmitted());
                if (!TextUtils.isEmpty(listItem.getNetworkInSpeed()))
                    remoteView.setTextViewText(R.id.monitor_data_network_in_speed, listItem.getNetworkInSpeed());
                if (!TextUtils.isEmpty(listItem.getNetworkOutSpeed()))
                    remoteView.setTextViewText(R.id.monitor_data_network_out_speed, listItem.getNetworkOutSpeed());
                if (!TextUtils.isEmpty(listItem.getDisksName()))
                    remoteView.setTextViewText(R.id.monitor_data_disks_name, listItem.getDisksName());
                if (!TextUtils.isEmpty(listItem.getDisksTotal()))
                    remoteView.setTextViewText(R.id.monitor_data_disks_total, listItem.getDisksTotal());
                if (!TextUtils.isEmpty(listItem.getDisksAvail()))
                    remoteView.setTextViewText(R.id.monitor_data_disks_avail, listItem.getDisksAvail());
                // Sets the same disk name text a second time; the result matches the earlier call.
                if (!TextUtils.isEmpty(listItem.getDisksName()))
                    remoteView.setTextViewText(R.id.monitor_data_disks_name, listItem.getDisksName());
                if (!TextUtils.isEmpty(listItem.getDisksUsage()))
                    remoteView.setTextViewText(R.id.monitor_data_disks_usage, listItem.getDisksUsage());
                if (!TextUtils.isEmpty(listItem.getDisksMount()))
                    remoteView.setTextViewText(R.id.monitor_data_disks_mount, listItem.getDisksMount());
                // Each section is shown only when its per-widget flag, copied from settings by
                // LargeMonitorAsyncTask, is true; otherwise it is removed from the layout with
                // GONE.
                if (listItem.isOs()) remoteView.setViewVisibility(R.id.widgetOs, View.VISIBLE);
                else remoteView.setViewVisibility(R.id.widgetOs, View.GONE);
                if (listItem.isLoad()) remoteView.setViewVisibility(R.id.widgetLoad, View.VISIBLE);
                else remoteView.setViewVisibility(R.id.widgetLoad, View.GONE);
                if (listItem.isCpu()) remoteView.setViewVisibility(R.id.widgetCpu, View.VISIBLE);
                else remoteView.setViewVisibility(R.id.widgetCpu, View.GONE);
                if (listItem.isRam()) remoteView.setViewVisibility(R.id.widgetRam, View.VISIBLE);
                else remoteView.setViewVisibility(R.id.widgetRam, View.GONE);
                if (listItem.isNetSpeed()) remoteView.setViewVisibility(R.id.widgetNetworkSpeed, View.VISIBLE);
                else remoteView.setViewVisibility(R.id.widgetNetworkSpeed, View.GONE);
                if (listItem.isNetTraffic()) remoteView.setViewVisibility(R.id.widgetNetworkTraffic, View.VISIBLE);
                else remoteView.setViewVisibility(R.id.widgetNetworkTraffic, View.GONE);
                if (listItem.isHdd()) remoteView.setViewVisibility(R.id.widgetHdd, View.VISIBLE);
                else remoteView.setViewVisibility(R.id.widgetHdd, View.GONE);
            }
        }
        return remoteView;
    }

    public RemoteViews getLoadingView(){
        // Returning null lets the platform use its default loading view.
        return null;
    }

    public int getViewTypeCount(){
        return 1;
    }

    public long getItemId(int position){
        // The id is the position, which stays stable because the list only ever has row 0.
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }

    public void onDataSetChanged(){
        // The item is the one LargeMonitorAsyncTask.onPostExecute put for this widget. When none
        // exists yet, an empty MonitorInfo keeps the row count at 1.
        MonitorInfo listItem = WidgetsProvider.INSTANCE.get(appWidgetId);
        if (listItem == null) listItem = new MonitorInfo();
        // Replacing instead of appending keeps the list at exactly one element across repeated
        // refreshes.
        if(listItemList.size() > 0){
            listItemList.set(0, listItem);
        }else{
            listItemList.add(listItem);
        }
    }
}
