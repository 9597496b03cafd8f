package org.talrelix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.talrelix.service.TerminalManager

/** The transfer notification's cancel action: asks the terminal service to cancel the transfer. */
class CancelLoadingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val service = Intent(context, TerminalManager::class.java)
        service.putExtra("cancel", true)
        context.startService(service)
    }
}
