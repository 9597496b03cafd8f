/*
 * Home-screen widget that shows monitoring data for the host stored for each widget instance and
 * reacts to its Start, Stop and Update buttons. Each button click is broadcast back to this
 * provider with the widget id appended to the action name, and onReceive strips the prefix to find
 * the instance. Start and Update first switch the widget to its progress state, then run a
 * MonitorLoadTask for the stored host, with true or false passed respectively; Stop cancels the
 * task. Tasks are kept per widget id in MonitorState, so each instance has at most one running.
 * WidgetViews builds every RemoteViews, binds buttons and the list adapter, and pushViews fills in
 * the host name, loading the host list first when none is cached.
 */
package com.alsarex.adminhands.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import app.common.HostsRepository
import app.monitor.widget.HostNameUpdater
import app.monitor.widget.MonitorLoadTask
import app.monitor.widget.MonitorOnceStarter
import app.monitor.widget.MonitorRepeatStarter
import app.monitor.widget.MonitorState
import com.alsarex.adminhands.R
import com.alsarex.adminhands.ui.activities.MonitorLargeWidgetConfigureActivity

/**
 * Largewidget provider.
 */
class MonitorLargeWidget : AppWidgetProvider() {

    /**
     * Action prefix for the Start button. For example, buildActionIntent turns it and id 7 into
     * "buttonStart7", and onReceive cuts the prefix off again to get 7.
     */
    @JvmField
    val startAction: String = "buttonStart"
    /**
     * Action prefix for the Stop button. Neither prefix is a prefix of another, so the startsWith
     * checks in onReceive cannot confuse them.
     */
    @JvmField
    val stopAction: String = "buttonStop"
    /**
     * Action prefix for the Update button; the same string is written as a literal in
     * bindClickHandlers.
     */
    @JvmField
    val updateAction: String = "buttonUpdate"

    /**
     * Resets each listed instance to its idle layout with list, buttons and host name; an empty
     * array changes nothing.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager,
                          appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.monitor_large_widget)
            // The adapter is set on every new RemoteViews because updateAppWidget replaces the
            // whole layout of the widget.
            WidgetViews.bindRemoteList(appWidgetManager, context, appWidgetId, views)
            WidgetViews.bindClickHandlers(context, appWidgetId, views)
            WidgetViews.showIdle(views)
            WidgetViews.pushViews(appWidgetManager, context, appWidgetId, views)
        }
    }

    override fun onEnabled(context: Context) {
    }

    /**
     * Clears every setting stored for each deleted instance; each key is a fixed name followed by
     * the widget id.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (widgetId in appWidgetIds) {
            // One editor per id, each written with apply, which saves asynchronously.
            val prefs = context.getSharedPreferences("com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE).edit()
            prefs.remove("appwidget_host_id$widgetId")
            prefs.remove("appwidget_period$widgetId")
            prefs.remove("appwidget_bool_os$widgetId")
            prefs.remove("appwidget_bool_load$widgetId")
            prefs.remove("appwidget_bool_cpu$widgetId")
            prefs.remove("appwidget_bool_ram$widgetId")
            prefs.remove("appwidget_bool_netspeed$widgetId")
            prefs.remove("appwidget_bool_nettraffic$widgetId")
            prefs.remove("appwidget_bool_hdd$widgetId")
            prefs.apply()
        }
    }

    override fun onDisabled(context: Context) {
    }

    /**
     * Dispatches on the action prefix. The rest of the action must be an integer, since toInt
     * throws NumberFormatException otherwise; for example, "buttonStop12" yields id 12.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action?.startsWith(startAction) == true) {
            val widgetId = intent.action!!.substring(startAction.length).toInt()
            // An id of -1 is treated as no widget and ignored.
            if (widgetId != -1) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                WidgetViews.startLoading(appWidgetManager, context, widgetId)
                val hostId = MonitorState.getHostId(context, widgetId)
                // A host id of -1 means that no host is stored for this widget, so no task is
                // started.
                if (hostId != -1L) {
                    // Without a cached host list the host cannot be looked up yet, so the start is
                    // handed to MonitorRepeatStarter, which receives the widget id and host id, to
                    // run after loading.
                    if (HostsRepository.cachedModel == null) {
                        HostsRepository.loadHosts(context, MonitorRepeatStarter(widgetId, context, hostId))
                    } else {
                        // Cancel old task
                        MonitorState.INSTANCE.getTask(widgetId)?.cancel(true)
                        // Replacing the entry keeps one task per widget id. The start path differs
                        // from the update path only in passing true here and in its starter class.
                        MonitorState.INSTANCE.putTask(widgetId,
                                MonitorLoadTask(context, widgetId, HostsRepository.findEntryById(hostId), true))
                        // Runs the task just stored; a new task object is created for each click
                        // rather than running the old one again.
                        MonitorState.INSTANCE.getTask(widgetId).execute("")
                    }
                }
            }
        } else if (intent.action?.startsWith(stopAction) == true) {
            val widgetId = intent.action!!.substring(stopAction.length).toInt()
            if (widgetId != -1) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // Stop switches the buttons back to idle and cancels this widget's task through
                // MonitorState.
                WidgetViews.stopLoading(appWidgetManager, context, widgetId)
                MonitorState.cancelMonitorTask(context, widgetId)
            }
        } else if (intent.action?.startsWith(updateAction) == true) {
            // Same steps as Start, but with MonitorOnceStarter and false passed to the task.
            val widgetId = intent.action!!.substring(updateAction.length).toInt()
            if (widgetId != -1) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                WidgetViews.startLoading(appWidgetManager, context, widgetId)
                val hostId = MonitorState.getHostId(context, widgetId)
                if (hostId != -1L) {
                    if (HostsRepository.cachedModel == null) {
                        HostsRepository.loadHosts(context, MonitorOnceStarter(widgetId, context, hostId))
                    } else {
                        // Cancel old task
                        MonitorState.INSTANCE.getTask(widgetId)?.cancel(true)
                        MonitorState.INSTANCE.putTask(widgetId,
                                MonitorLoadTask(context, widgetId, HostsRepository.findEntryById(hostId), false))
                        MonitorState.INSTANCE.getTask(widgetId).execute("")
                    }

                }
            }
        } else if (intent.hasExtra("ids")) {
            // Uses the "ids" int array extra, or every instance of this provider when it is absent.
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val ids = intent.extras!!.getIntArray("ids")
                    ?: appWidgetManager.getAppWidgetIds(ComponentName(context, MonitorLargeWidget::class.java))
            // Runs the normal per-instance reset for the chosen ids.
            onUpdate(context, appWidgetManager, ids)
            val views = RemoteViews(context.packageName, R.layout.monitor_large_widget)
            val manager = AppWidgetManager.getInstance(context)
            // Merges the empty layout into the updated instances, keeping their bound buttons and lists.
            manager.partiallyUpdateAppWidget(ids, views)
        } else {
            super.onReceive(context, intent)
        }
    }

    /**
     * Utilities for monitor widget views.
     */
    object WidgetViews {
        /**
         * Show something went wrong.
         */
        @JvmStatic
        fun showError(appWidgetManager: AppWidgetManager, context: Context, appWidgetId: Int, errorMessage: String) {
            // Shows the message in the error layout, still binding the buttons in idle state, so
            // Start and Update stay usable after an error.
            val views = RemoteViews(context.packageName, R.layout.monitor_widget_error)
            bindClickHandlers(context, appWidgetId, views)
            showIdle(views)
            views.setTextViewText(R.id.widgetText, errorMessage)
            pushViews(appWidgetManager, context, appWidgetId, views)
        }

        /**
         * Show "Update in process" view.
         */
        @JvmStatic
        fun startLoading(appWidgetManager: AppWidgetManager, context: Context, appWidgetId: Int) {
            // Unlike onUpdate, no list adapter is bound here; only buttons, progress state and
            // host name are set.
            val views = RemoteViews(context.packageName, R.layout.monitor_large_widget)
            bindClickHandlers(context, appWidgetId, views)
            showProgress(views)
            pushViews(appWidgetManager, context, appWidgetId, views)
        }

        /**
         * Show "Host widget" view.
         */
        @JvmStatic
        fun stopLoading(appWidgetManager: AppWidgetManager, context: Context, appWidgetId: Int) {
            val views = RemoteViews(context.packageName, R.layout.monitor_large_widget)
            bindClickHandlers(context, appWidgetId, views)
            showIdle(views)
            pushViews(appWidgetManager, context, appWidgetId, views)
        }

        /**
         * Show (update) host widget. hostName is a name of host to be displayed.
         * inProgress defines whether "Update in progress" or "button Update" should be shown.
         */
        @JvmStatic
        fun updateHostWidget(appWidgetManager: AppWidgetManager, context: Context,
                             appWidgetId: Int, hostName: String, inProgress: Boolean): RemoteViews {
            // Takes the host name from the caller instead of looking it up, and calls
            // updateAppWidget directly rather than pushViews, so no host loading is triggered. The
            // returned views are the ones just applied.
            val views = RemoteViews(context.packageName, R.layout.monitor_large_widget)
            bindRemoteList(appWidgetManager, context, appWidgetId, views)
            views.setTextViewText(R.id.widgetMonitorHostName, hostName)
            bindClickHandlers(context, appWidgetId, views)
            if (inProgress) {
                showProgress(views)
            } else {
                showIdle(views)
            }

            appWidgetManager.updateAppWidget(appWidgetId, views)
            return views
        }

        /**
         * Show progress bar, hide "Update", "Start" buttons.
         */
        @JvmStatic
        fun showProgress(views: RemoteViews) {
            // Shows Stop and the bar and hides Start and Update. showIdle is the exact inverse,
            // and every layout built in this object gets one of the two.
            views.setViewVisibility(R.id.widgetMonitorStart, View.GONE)
            views.setViewVisibility(R.id.widgetMonitorUpdate, View.GONE)
            views.setViewVisibility(R.id.widgetMonitorStop, View.VISIBLE)
            views.setViewVisibility(R.id.widgetMonitorProgressBar, View.VISIBLE)
        }

        /**
         * Show "Update", "Start" buttons, hide progress bar.
         */
        @JvmStatic
        fun showIdle(views: RemoteViews) {
            views.setViewVisibility(R.id.widgetMonitorStart, View.VISIBLE)
            views.setViewVisibility(R.id.widgetMonitorUpdate, View.VISIBLE)
            views.setViewVisibility(R.id.widgetMonitorStop, View.GONE)
            views.setViewVisibility(R.id.widgetMonitorProgressBar, View.GONE)
        }

        /**
         * Bind click handlers for buttons ("Update", "Start", "Stop", "Settings").
         */
        @JvmStatic
        fun bindClickHandlers(context: Context, appWidgetId: Int, views: RemoteViews) {
            // The settings button opens the configure activity for this widget id.
            val clickIntent = Intent(context, MonitorLargeWidgetConfigureActivity::class.java)
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)

            // PendingIntent matching ignores extras. Because every widget uses request code 0,
            // this per-widget data URI keeps their intents apart; otherwise FLAG_UPDATE_CURRENT
            // would point every widget's settings button at the last id bound.
            clickIntent.data = Uri.withAppendedPath(Uri.parse("abc" + "://widget/id/"), appWidgetId.toString())
            val pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // These literals must equal startAction, stopAction and updateAction, because
            // onReceive matches on those prefixes.
            views.setOnClickPendingIntent(R.id.widgetMonitorStart, buildActionIntent(context, "buttonStart", appWidgetId))
            views.setOnClickPendingIntent(R.id.widgetMonitorStop, buildActionIntent(context, "buttonStop", appWidgetId))
            views.setOnClickPendingIntent(R.id.widgetMonitorUpdate, buildActionIntent(context, "buttonUpdate", appWidgetId))
            views.setOnClickPendingIntent(R.id.widgetMonitorSettings, pendingIntent)
        }

        /**
         * Binds remote text view list.
         */
        @JvmStatic
        fun bindRemoteList(appWidgetManager: AppWidgetManager, context: Context, appWidgetId: Int, views: RemoteViews) {
            // The intent's own URI form, which includes the widget id extra, is stored as its
            // data. Because data counts in intent equality and extras do not, each widget gets its
            // own list adapter.
            val intent = Intent(context, LargeWidgetRemoteService::class.java)

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            val uri = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))

            intent.data = uri

            views.setRemoteAdapter(R.id.largeWidgetList, intent)
            // Tells the list to reload its data after the adapter is set.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.largeWidgetList)
        }

        /**
         * Sets the host name (loading hosts first if needed) and pushes views to the widget.
         * @param manager AppWidgetManager
         * @param context Context
         * @param widgetId ID of widget
         * @param views Remote view to push
         */
        @JvmStatic
        fun pushViews(manager: AppWidgetManager, context: Context, widgetId: Int, views: RemoteViews) {
            // When no host list is cached, HostNameUpdater gets the views, manager and widget id
            // after loading, and nothing is pushed here.
            val hostId = MonitorState.getHostId(context, widgetId)
            if (HostsRepository.cachedModel == null) {
                HostsRepository.loadHosts(context, HostNameUpdater(hostId, views, manager, widgetId))
            } else {
                val hostEntry = HostsRepository.findEntryById(hostId)
                // If no host matches, for example id -1 when none is stored, the views are pushed
                // without touching the name text.
                if (hostEntry != null) {
                    views.setTextViewText(R.id.widgetMonitorHostName, hostEntry.hostName)
                }
                manager.updateAppWidget(widgetId, views)
            }
        }

        /**
         * Creates intent for buttons
         * @param context Context
         * @param action String constant
         * @param widgetId ID of widget
         */
        @JvmStatic
        fun buildActionIntent(context: Context, action: String, widgetId: Int): PendingIntent {
            // Explicit broadcast to this provider. The widget id is carried in the action, so each
            // widget and button pair gets a distinct PendingIntent even with request code 0; for
            // example, "buttonUpdate" and 5 give "buttonUpdate5".
            val intentAction = Intent(context, MonitorLargeWidget::class.java)
            intentAction.action = action + widgetId
            return PendingIntent.getBroadcast(context, 0, intentAction, PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
