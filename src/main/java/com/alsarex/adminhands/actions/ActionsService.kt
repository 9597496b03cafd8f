package com.alsarex.adminhands.actions

import android.app.IntentService
import android.content.Intent
import android.net.Uri
import app.actions.http.BaseTransferComponent
import app.actions.http.DispatchTargetTask
import app.actions.http.DispatchTask
import app.actions.http.FtpTransferComponent
import app.actions.http.HttpTransferComponent
import app.actions.http.SftpTransferTask
import app.actions.http.TelnetComponent
import app.documents.ActionOperation
import app.documents.ActionStack
import app.documents.ContentResolverOpener
import app.documents.Protocol
import app.util3.DialogHelper
import java.util.concurrent.Executors

/**
 * IntentService handles one intent at a time on a worker thread; the transfers themselves run on
 * each component's own executor, so this returns before they finish.
 */
class ActionsService : IntentService("ActionsService") {

    companion object {
        @JvmField
        val runningActions = HashMap<Long, BaseTransferComponent>()
    }

    private val helperLazy by lazy {
        ContentResolverOpener(this@ActionsService)
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return

        if (intent.hasExtra("disconnect")) {
            // force disconnect

            val actionId = intent.getLongExtra("actionId", 0L)
            // A missing or unknown actionId finds nothing, and the disconnect is ignored.
            val action = runningActions[actionId]

            if (action != null) {
                val position = intent.getIntExtra("position", -1)
                // Position -1 means no single host was given, so every host is flagged and the
                // pool is interrupted.
                if (position == -1) {
                    // Disconnect all

                    for (i in 0 until action.session.hosts.size) {
                        // Tasks are expected to poll this flag; a task already running is not
                        // stopped by the flag alone.
                        action.cancelled[i] = true
                    }

                    action.executor.shutdownNow()
                } else {
                    // Disconnect only one
                    action.cancelled[position] = true
                }
                // Removed only when every host was cancelled, so a later disconnect for the
                // same action still finds it after a single host was cancelled.
                if (position == -1) runningActions.remove(actionId)
            }
        } else {
            val action =
                ActionStack.INSTANCE.getAction(intent.getLongExtra("actionId", 0L)) ?: return
            // Any missing required extra silently drops the request.
            val protocol = intent.getSerializableExtra("protocol") as? Protocol ?: return
            val operation =
                intent.getSerializableExtra("operation") as? ActionOperation
                    ?: return
            val command = intent.getStringExtra("command") ?: return
            val selectedFileName = intent.getStringExtra("selectedFile")
            // An empty or absent URI string means no content URI, so the plain file-name path is
            // used below.
            val selectedFile = intent.getStringExtra("selectedFileUri").let {
                if (it.isNullOrEmpty()) null
                else Uri.parse(it)
            }
            // Same extra as in the disconnect branch: -1 runs every host, any other value runs
            // only that host index.
            val pendingCount = intent.getIntExtra("position", -1)
            val component = when (protocol) {
                Protocol.SSH -> SftpTransferTask(
                    action
                )
                Protocol.TELNET -> TelnetComponent(
                    action
                )
                Protocol.FTP -> FtpTransferComponent(
                    action
                )
                else -> HttpTransferComponent(
                    action
                )
            }
            component.pendingCount = pendingCount
            val threadCount = DialogHelper.getIntPreference(
                applicationContext,
                "threads",
                10
            )
            // Both branches first size cancelled and lastUpdateTimes to the host count, because
            // tasks and disconnects index them by host position.
            if (selectedFile != null) {
                // file selected through a content URI

                contentResolver.takePersistableUriPermission(
                    selectedFile,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )

                val helper = helperLazy

                component.cancelled = ArrayList()
                component.lastUpdateTimes = ArrayList()

                for (i in 0 until component.session.hosts.size) {
                    component.cancelled.add(false)
                    component.lastUpdateTimes.add(0L)
                }

                // Pool size comes from the "threads" preference, default 10; with 25 hosts, 10 run
                // at once and 15 wait.
                component.executor = Executors.newFixedThreadPool(threadCount)

                // A position outside the host list is not checked here.
                if (component.pendingCount > -1) {
                    val position = component.pendingCount
                    val task =
                        DispatchTask(
                            component, operation, position, command, helper, selectedFile
                        )
                    component.executor.submit(task)
                } else {
                    for (i in 0 until component.session.hosts.size) {
                        val task =
                            DispatchTask(
                                component,
                                operation,
                                i,
                                command,
                                helper,
                                selectedFile
                            )
                        component.executor.submit(task)
                    }
                }
            } else {
                component.cancelled = ArrayList()
                component.lastUpdateTimes = ArrayList()

                for (i in 0 until component.session.hosts.size) {
                    component.cancelled.add(false)
                    component.lastUpdateTimes.add(0L)
                }

                component.executor = Executors.newFixedThreadPool(threadCount)

                if (component.pendingCount > -1) {
                    val position = component.pendingCount
                    val task =
                        DispatchTargetTask(
                            component,
                            operation,
                            position,
                            command,
                            selectedFileName
                        )
                    component.executor.submit(task)
                } else {
                    for (i in 0 until component.session.hosts.size) {

                        val task =
                            DispatchTargetTask(
                                component,
                                operation,
                                i,
                                command,
                                selectedFileName
                            )
                        component.executor.submit(task)
                    }
                }
            }

            // The pool takes no more tasks, so its threads end once the submitted ones finish.
            component.executor.shutdown()
            // Registered only after all tasks are submitted, so a disconnect arriving earlier
            // finds nothing to cancel.
            runningActions[action.number] = component
        }
    }
}
