/*
 * Drives a home-screen widget that monitors one saved host and has Start, Stop, Update and
 * Settings buttons. Each button sends a broadcast back to this provider; the action is the button
 * name with the widget id appended, which onReceive splits apart again. Start and Update swap the
 * buttons to the loading state and run a MonitorFetchTask, which MonitorState keeps per widget id.
 * Stop cancels that task. When HostsRepository has no cached model yet, the work is handed to
 * loadHosts with a starter or updater callback instead. WidgetViews builds each RemoteViews and
 * pushes it through AppWidgetManager.
 */
package com.alsarex.adminhands.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import app.common.HostsRepository
import app.monitor.widget.MonitorFetchTask
import app.monitor.widget.MonitorOnceFetchStarter
import app.monitor.widget.MonitorRepeatFetchStarter
import app.monitor.widget.MonitorState
import app.monitor.widget.SmallWidgetUpdater

import com.alsarex.adminhands.R
import com.alsarex.adminhands.ui.activities.MonitorSmallWidgetConfigureActivity

class MonitorSmallWidget : AppWidgetProvider() {

    /**
     * Action prefixes for the buttons, matching the literals used in bindButtons. onReceive strips
     * the prefix to recover the id, so "buttonStart" plus 7 gives "buttonStart7", and
     * substring(11) gives 7.
     */
    val actionStart = "buttonStart"
    val actionStop = "buttonStop"
    val actionUpdate = "buttonUpdate"

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // The preferences file is named after MonitorLargeWidget. Each key is a base name with
            // the widget id appended, so only the deleted widget's settings are removed. apply()
            // writes in the background.
            val edit = context.getSharedPreferences("com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE).edit()
            edit.remove("appwidget_host_id$appWidgetId")
            edit.remove("appwidget_period$appWidgetId")
            edit.remove("appwidget_bool_load$appWidgetId")
            edit.remove("appwidget_bool_cpu$appWidgetId")
            edit.remove("appwidget_bool_nettraffic$appWidgetId")
            edit.apply()
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Neither prefix ("buttonStart" or "buttonStop") starts with the other, so each action
        // matches one branch only. The suffix must parse as an Int.
        if (intent.action?.startsWith(actionStart) == true) {
            val appWidgetId = intent.action!!.substring(actionStart.length).toInt()
            if (appWidgetId != -1) {
                val widgetManager = AppWidgetManager.getInstance(context)
                // The loading state is drawn before the host lookup.
                WidgetViews.refreshLoading(widgetManager, context, appWidgetId)
                val hostId = MonitorState.getHostId(context, appWidgetId)
                if (hostId == -1L) return
                // With no host list cached, fetching is put off until loadHosts calls
                // MonitorRepeatFetchStarter. That starter gets the widget id and the host id.
                if (HostsRepository.cachedModel == null) {
                    HostsRepository.loadHosts(context, MonitorRepeatFetchStarter(appWidgetId, context, hostId))
                } else {
                    val fetchTask = MonitorState.INSTANCE.getFetchTask(appWidgetId)
                    // Cancelling with interruption stops any running task before a new one
                    // replaces it, so at most one task per widget is kept in MonitorState.
                    if (fetchTask != null) { // Если поток fetchTask уже запущен, надо его завершить
                        fetchTask.cancel(true)
                    }
                    // The flag is true here and false in the Update branch, in step with the
                    // repeat and once starters used when hosts must be loaded first.
                    MonitorState.INSTANCE.putFetchTask(appWidgetId, MonitorFetchTask(context, appWidgetId, HostsRepository.findEntryById(hostId), true))
                    // The task is read back from MonitorState after it is stored, so the one that
                    // runs is the one a later Stop will find and cancel.
                    MonitorState.INSTANCE.getFetchTask(appWidgetId).execute("")
                }
            }
        } else if (intent.action?.startsWith(actionStop) == true) {
            val appWidgetId = intent.action!!.substring(actionStop.length).toInt()
            if (appWidgetId != -1) {
                val widgetManager = AppWidgetManager.getInstance(context)
                // The buttons go idle at once, before the running task is cancelled.
                WidgetViews.refreshIdle(widgetManager, context, appWidgetId)

                MonitorState.cancelFetchTask(context, appWidgetId)
            }
        } else if (intent.action?.startsWith(actionUpdate) == true) {
            val appWidgetId = intent.action!!.substring(actionUpdate.length).toInt()
            if (appWidgetId != -1) {
                val widgetManager = AppWidgetManager.getInstance(context)
                WidgetViews.refreshLoading(widgetManager, context, appWidgetId)
                val hostId = MonitorState.getHostId(context, appWidgetId)
                if (hostId == -1L) return
                if (HostsRepository.cachedModel == null) {
                    HostsRepository.loadHosts(context, MonitorOnceFetchStarter(appWidgetId, context, hostId))
                } else {
                    val fetchTask = MonitorState.INSTANCE.getFetchTask(appWidgetId)
                    if (fetchTask != null) { // Если поток fetchTask уже запущен, надо его завершить
                        fetchTask.cancel(true)
                    }
                    MonitorState.INSTANCE.putFetchTask(appWidgetId, MonitorFetchTask(context, appWidgetId, HostsRepository.findEntryById(hostId), false))
                    MonitorState.INSTANCE.getFetchTask(appWidgetId).execute("")
                }
            }
        } else if (intent.hasExtra("ids")) {
            // "ids" carries the array of widget ids to refresh.
            val ids = intent.extras!!.getIntArray("ids")
            // A missing array becomes an empty one, so onUpdate then loops zero times.
            val appWidgetIds = ids ?: IntArray(0)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            onUpdate(context, appWidgetManager, appWidgetIds)
            // A RemoteViews freshly built from the layout has no view actions set, so this partial
            // update carries no changes of its own.
            val remoteView = RemoteViews(context.packageName, R.layout.monitor_small_widget)
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetIds, remoteView)
        } else {
            super.onReceive(context, intent)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Each widget gets its own fresh RemoteViews, bound to its own list adapter, before the
        // host name is known.
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.monitor_small_widget)
            WidgetViews.bindRemoteAdapter(appWidgetManager, context, appWidgetId, views)

            val hostId = MonitorState.getHostId(context, appWidgetId)
            if (HostsRepository.cachedModel == null) {
                // SmallWidgetUpdater receives these views and the manager, to finish the update
                // once the hosts are loaded. In this branch nothing is pushed right away.
                HostsRepository.loadHosts(context, SmallWidgetUpdater(hostId, views, context, appWidgetId, appWidgetManager))
            } else {
                // изменяем значение текста хоста
                val hostsEntryModelById = HostsRepository.findEntryById(hostId)
                // An unknown host id leaves the layout's default title text in place.
                if (hostsEntryModelById != null) {
                    views.setTextViewText(R.id.widgetMonitorHostName, hostsEntryModelById.hostName)
                }

                // The buttons are bound on every update because updateAppWidget replaces the
                // widget's whole set of views.
                WidgetViews.bindButtons(context, appWidgetId, views)
                WidgetViews.showIdle(views)

                // обновляем виджет
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }

    /**
     * Stateless helpers, static for Java callers. Each one builds a new RemoteViews from scratch
     * and, apart from the pure state setters and createActionIntent, pushes it with
     * updateAppWidget.
     */
    object WidgetViews {
        @JvmStatic
        fun buildViews(appWidgetManager: AppWidgetManager, context: Context, appWidgetId: Int, hostName: String,
                       loading: Boolean): RemoteViews {
            // A full rebuild: adapter, title, buttons and state. The views are returned so that
            // the caller can keep using them.
            val views = RemoteViews(context.packageName, R.layout.monitor_small_widget)
            bindRemoteAdapter(appWidgetManager, context, appWidgetId, views)
            // изменяем заголовок с указателем вида hostName
            views.setTextViewText(R.id.widgetMonitorHostName, hostName)
            bindButtons(context, appWidgetId, views)
            // скрываем нужные кнопки в зависимости от состояния
            if (loading) {
                showLoading(views)
            } else {
                showIdle(views)
            }
            // обновляем виджет
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return views
        }

        /**
         * Switches the buttons to the idle state without rebinding the list adapter.
         *
         * @param appWidgetManager {@link AppWidgetManager} instance to be used.
         * @param context          {@link Context} instance to be used.
         * @param appWidgetId      {@link Integer} identifier of the widget in which should be
         * buttons and progress layout changed.
         */
        @JvmStatic
        fun refreshIdle(appWidgetManager: AppWidgetManager, context: Context, appWidgetId: Int) {
            // Buttons are bound again here because the new RemoteViews replaces the previous click
            // intents.
            val views = RemoteViews(context.packageName, R.layout.monitor_small_widget)
            bindButtons(context, appWidgetId, views)
            showIdle(views)

            // обновляем виджет
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Switches the buttons to the loading state without rebinding the list adapter.
         *
         * @param appWidgetManager {@link AppWidgetManager} instance to be used.
         * @param context          {@link Context} instance to be used.
         * @param appWidgetId      {@link Integer} identifier of the widget in which should be
         * buttons and progress layout changed.
         */
        @JvmStatic
        fun refreshLoading(appWidgetManager: AppWidgetManager, context: Context, appWidgetId: Int) {
            val views = RemoteViews(context.packageName, R.layout.monitor_small_widget)
            bindButtons(context, appWidgetId, views)
            showLoading(views)

            // обновляем виджет
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        @JvmStatic

        fun showError(appWidgetManager: AppWidgetManager, context: Context, appWidgetId: Int,
                      errorText: String) {
            // Uses the error layout instead. bindButtons and showIdle refer to button ids, so that
            // layout must contain them too.
            val views = RemoteViews(context.packageName, R.layout.monitor_widget_error)
            bindButtons(context, appWidgetId, views)
            showIdle(views)
            views.setTextViewText(R.id.widgetText, errorText)
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        @JvmStatic
        fun showIdle(views: RemoteViews) {
            // The idle state is the exact opposite of showLoading: Start and Update are shown,
            // while Stop and the progress bar are hidden.
            views.setViewVisibility(R.id.widgetMonitorStart, View.VISIBLE)
            views.setViewVisibility(R.id.widgetMonitorUpdate, View.VISIBLE)
            views.setViewVisibility(R.id.widgetMonitorStop, View.GONE)
            views.setViewVisibility(R.id.widgetMonitorProgressBar, View.GONE)
        }

        @JvmStatic

        fun showLoading(views: RemoteViews) {
            // While loading, only Stop and the progress bar are visible, so Start and Update
            // cannot be pressed again mid-fetch.
            views.setViewVisibility(R.id.widgetMonitorStart, View.GONE)
            views.setViewVisibility(R.id.widgetMonitorUpdate, View.GONE)
            views.setViewVisibility(R.id.widgetMonitorStop, View.VISIBLE)
            views.setViewVisibility(R.id.widgetMonitorProgressBar, View.VISIBLE)
        }

        @JvmStatic

        fun bindButtons(context: Context, appWidgetId: Int, views: RemoteViews) {
            // The configure activity reads the widget id from EXTRA_APPWIDGET_ID.
            val configIntent = Intent(context, MonitorSmallWidgetConfigureActivity::class.java)
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            configIntent.data = Uri.withAppendedPath(Uri.parse("abc://widget/id/"), appWidgetId.toString())
            val configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // These literals must equal actionStart, actionStop and actionUpdate, or onReceive
            // will not match the click.
            views.setOnClickPendingIntent(R.id.widgetMonitorStart, createActionIntent(context, "buttonStart", appWidgetId))
            views.setOnClickPendingIntent(R.id.widgetMonitorStop, createActionIntent(context, "buttonStop", appWidgetId))
            views.setOnClickPendingIntent(R.id.widgetMonitorUpdate, createActionIntent(context, "buttonUpdate", appWidgetId))
            views.setOnClickPendingIntent(R.id.widgetMonitorSettings, configPendingIntent)
        }

        @JvmStatic

        fun createActionIntent(context: Context, action: String, mAppWidgetId: Int): PendingIntent {
            val intent = Intent(context, MonitorSmallWidget::class.java)
            // Appending the id makes the action unique per widget and button. That keeps the
            // PendingIntents apart even though all use request code 0.
            intent.action = action + mAppWidgetId
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }

        // RemoteViewsFactory related realization

        @JvmStatic

        fun bindRemoteAdapter(appWidgetManager: AppWidgetManager, context: Context, appWidgetId: Int, views: RemoteViews) {
            // The list's rows come from SmallWidgetRemoteViewService, which gets the widget id as
            // an extra.
            val adapter = Intent(context, SmallWidgetRemoteViewService::class.java)
            adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Setting the data to the intent's own URI form, including the id extra, makes intents
            // for different widgets compare as unequal. Without it, the system could reuse one
            // factory for all widgets.
            adapter.data = Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME))
            views.setRemoteAdapter(R.id.smallWidgetList, adapter)
            // Tells the system that the list data changed, so the service's factory reloads it for
            // this widget.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.smallWidgetList)
        }
    }
}
