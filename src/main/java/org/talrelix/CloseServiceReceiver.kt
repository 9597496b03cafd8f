package org.talrelix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.talrelix.service.TerminalManager

/** "Close all sessions": asks the terminal service to close every session. */
class CloseServiceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val service = Intent(context, TerminalManager::class.java)
        service.putExtra("stop_the_service", true)
        context.startService(service)
    }
}
