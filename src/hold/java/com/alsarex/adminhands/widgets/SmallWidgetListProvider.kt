/*
 * Supplies the rows of a home-screen collection widget from a list that holds a single
 * MonitorInfo. onCreate seeds the list with a default snapshot, onDataSetChanged replaces that
 * entry with the snapshot WidgetsProvider returns for this widget's id, and getViewAt turns the
 * entry into a RemoteViews row. The list is shared by these callbacks, so the row reflects
 * whatever the last onDataSetChanged stored.
 */
package com.alsarex.adminhands.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.alsarex.adminhands.R
import com.alsarex.adminhands.monitor.MonitorInfo

class SmallWidgetListProvider(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    private var listItemList: ArrayList<MonitorInfo> = ArrayList()
    /**
     * Falls back to INVALID_APPWIDGET_ID when the launching Intent lacks the extra, and that value
     * is still passed to WidgetsProvider.get.
     */
    private val appWidgetId: Int = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID
    )

    override fun getCount(): Int {
        return listItemList.size
    }

    override fun onCreate() {
        listItemList = ArrayList()
        val info = MonitorInfo()
        listItemList.add(info)
    }

    override fun onDataSetChanged() {
        var info = WidgetsProvider.get(appWidgetId)
        // When no snapshot is found, a fresh MonitorInfo replaces the old entry, so the row shows
        // "..." placeholders with all sections visible rather than stale numbers.
        if (info == null) {
            info = MonitorInfo()
        }
        // Slot 0 is overwritten instead of appended to, so getCount stays 1 across refreshes.
        if (listItemList.size > 0) {
            listItemList[0] = info
        } else {
            listItemList.add(info)
        }
    }

    override fun getViewAt(position: Int): RemoteViews {
        val row = RemoteViews(
            context.packageName,
            R.layout.item_monitor_small_widget
        )
        // position is expected to be below getCount(); with an empty list info stays null and the
        // bare layout is returned.
        var info: MonitorInfo? = null
        if (listItemList.size > 0) {
            info = listItemList[position]
        }
        if (info != null) {
            // An empty hostname skips all text and visibility updates, leaving the layout's own
            // defaults; each value below is trimmed and set only when non-empty.
            if (!TextUtils.isEmpty(info.hostname)) {
                // Load
                if (!TextUtils.isEmpty(info.loadUsage)) {
                    row.setTextViewText(R.id.monitor_data_load, info.loadUsage.trim())
                }

                // Cpu
                if (!TextUtils.isEmpty(info.cpuUsage)) {
                    row.setTextViewText(R.id.monitor_data_cpu, info.cpuUsage.trim())
                }

                // Ram
                if (!TextUtils.isEmpty(info.memFreeSize)) {
                    row.setTextViewText(R.id.monitor_data_ram, info.memFreeSize.trim())
                }

                // Network Rx
                if (!TextUtils.isEmpty(info.networkReceived)) {
                    row.setTextViewText(R.id.monitor_data_network_rx, info.networkReceived.trim())
                }
                
                // Network Tx
                if (!TextUtils.isEmpty(info.networkTransmitted)) {
                    row.setTextViewText(R.id.monitor_data_network_tx, info.networkTransmitted.trim())
                }

                // Network Rx Speed
                if (!TextUtils.isEmpty(info.networkInSpeed)) {
                    row.setTextViewText(R.id.monitor_data_network_in_speed, info.networkInSpeed.trim())
                }
                
                // Network Tx Speed
                if (!TextUtils.isEmpty(info.networkOutSpeed)) {
                    row.setTextViewText(R.id.monitor_data_network_out_speed, info.networkOutSpeed.trim())
                }

                // Disk always
                if (!TextUtils.isEmpty(info.disksUsage)) {
                    row.setTextViewText(R.id.monitor_data_disks_usage, info.disksUsage.trim())
                }

                // Visibility
                if (info.isLoad) {
                    row.setViewVisibility(R.id.widgetLoad, View.VISIBLE)
                } else {
                    row.setViewVisibility(R.id.widgetLoad, View.GONE)
                }
                if (info.isCpu) {
                    row.setViewVisibility(R.id.widgetCpuRam, View.VISIBLE)
                } else {
                    row.setViewVisibility(R.id.widgetCpuRam, View.GONE)
                }
                if (info.isNetTraffic) {
                    row.setViewVisibility(R.id.widgetNetwork, View.VISIBLE)
                } else {
                    row.setViewVisibility(R.id.widgetNetwork, View.GONE)
                }
            }
        }
        return row
    }

    override fun getLoadingView(): RemoteViews? {
        // Returning null lets the framework show its default loading view.
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        // Because hasStableIds is true, each id equals its position, which holds since the single
        // entry never moves.
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun onDestroy() {}
}
