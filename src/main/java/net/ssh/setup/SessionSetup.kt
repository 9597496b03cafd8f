package net.ssh.setup

import com.alsarex.adminhands.App
import app.billing.writeTextFile
import app.model.service.SshServiceModel
import app.model2.Host
import app.ssh.SshSession
import java.io.IOException

/**
 * Connects and signs in an SshSession with the host's SSH service: its port and login, its key
 * pair (written to private files for the library) and its password.
 */
object SessionSetup {
    @JvmStatic
    @Throws(IOException::class)
    fun connect(session: SshSession, host: Host) {
        val entry = host.findService(SshServiceModel::class.java) ?: throw IOException("No SSH service")
        val settings = entry.settings as SshServiceModel
        session.connect(host.address, entry.port.toInt())
        session.username = settings.login ?: ""
        val keyPair = settings.keyPair
        if (keyPair != null && keyPair.privatePart.isNotEmpty()) {
            val privatePath = writeTextFile(App.app, keyPair.privatePart, "cache_key").absolutePath
            val publicPath = if (keyPair.publicPart.isNotEmpty())
                writeTextFile(App.app, keyPair.publicPart, "cache_key_pub").absolutePath else null
            session.setKeyAuth(privatePath, keyPair.passPhrase.ifEmpty { null }, publicPath)
        }
        session.setPassword(settings.password)
        session.authenticate()
    }
}
