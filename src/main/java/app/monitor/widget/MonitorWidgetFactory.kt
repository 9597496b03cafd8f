/*
 * Supplies the rows of a collection widget for the widget id read from the launching intent.
 * onCreate seeds the list with one placeholder MonitorData. Each onDataSetChanged swaps in the
 * entry that MonitorState holds for this id. The host then calls getCount and getViewAt to build
 * rows from the small monitor layout. Because only slot 0 is ever written, the list never holds
 * more than one item, so the widget shows a single row.
 */
package app.monitor.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.monitor.model.MonitorData
import com.alsarex.adminhands.R

class MonitorWidgetFactory(
        var context: Context,
        intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    var items = ArrayList<MonitorData>()
    var appWidgetId: Int = 0

    init {
        // Without the extra the id is INVALID_APPWIDGET_ID, and the lookup in onDataSetChanged is
        // made with that value.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID)
    }

    override fun onCreate() {
        // start with a single empty placeholder item
        items = ArrayList<MonitorData>()
        items.add(MonitorData())
    }

    override fun onDataSetChanged() {
        // A null stats holder or a missing entry falls back to a fresh MonitorData, so the row
        // shows "..." placeholders instead of disappearing.
        val newData = MonitorState.INSTANCE.stats?.get(appWidgetId) ?: MonitorData()

        // Replacing slot 0 rather than appending keeps getCount at one across repeated refreshes.
        if (items.size > 0) {
            items[0] = newData
        } else {
            items.add(newData)
        }
    }

    override fun getViewAt(position: Int): RemoteViews {
        val view = RemoteViews(context.packageName, R.layout.item_monitor_small_widget)

        // getCount never exceeds one, so the only position requested is 0.
        val item = if (items.size > 0) {
            items?.get(position)
        } else {
            null
        }

        // A placeholder passes this test because "..." is not empty, so its texts are written too.
        // Only a null item or an empty hostName leaves the layout's own text and visibility
        // untouched.
        if (item != null && !TextUtils.isEmpty(item.hostName)) {
            // Empty values are skipped so the view keeps its previous text, and non-empty values
            // are trimmed before display.
            if (!TextUtils.isEmpty(item.loadText)) {
                view.setTextViewText(R.id.monitor_data_load, item.loadText.trim())
            }
            if (!TextUtils.isEmpty(item.cpuText)) {
                view.setTextViewText(R.id.monitor_data_cpu, item.cpuText.trim())
            }
            if (!TextUtils.isEmpty(item.ramText)) {
                view.setTextViewText(R.id.monitor_data_ram, item.ramText.trim())
            }
            if (!TextUtils.isEmpty(item.rxText)) {
                view.setTextViewText(R.id.monitor_data_network_rx, item.rxText.trim())
            }
            if (!TextUtils.isEmpty(item.txText)) {
                view.setTextViewText(R.id.monitor_data_network_tx, item.txText.trim())
            }
            if (!TextUtils.isEmpty(item.inSpeedText)) {
                view.setTextViewText(R.id.monitor_data_network_in_speed, item.inSpeedText.trim())
            }
            if (!TextUtils.isEmpty(item.outSpeedText)) {
                view.setTextViewText(R.id.monitor_data_network_out_speed, item.outSpeedText.trim())
            }
            if (!TextUtils.isEmpty(item.disksText)) {
                view.setTextViewText(R.id.monitor_data_disks_usage, item.disksText.trim())
            }

            // GONE rather than INVISIBLE makes a hidden section give up its space in the layout.
            if (item.loadVisible) {
                view.setViewVisibility(R.id.widgetLoad, View.VISIBLE)
            } else {
                view.setViewVisibility(R.id.widgetLoad, View.GONE)
            }

            if (item.cpuRamVisible) {
                view.setViewVisibility(R.id.widgetCpuRam, View.VISIBLE)
            } else {
                view.setViewVisibility(R.id.widgetCpuRam, View.GONE)
            }

            if (item.networkVisible) {
                view.setViewVisibility(R.id.widgetNetwork, View.VISIBLE)
            } else {
                view.setViewVisibility(R.id.widgetNetwork, View.GONE)
            }
        }
        return view
    }

    /**
     * Returning null lets the host use its default loading view.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids are positions; they stay stable because the single slot is never reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun onDestroy() {
    }
}
