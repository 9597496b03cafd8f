package org.talrelix

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import app.util3.DialogHelper
import com.alsarex.adminhands.R
import me.syvavik.common.ui.ProtectedFragmentActivity
import me.syvavik.common.widgets.HeaderBar
import org.talrelix.service.TerminalBridge
import org.talrelix.service.TerminalManager

/**
 * The console: binds the terminal service, opens the session the intent names (data ssh://,
 * telnet:// or local; extras password, key_info, key_path, key_password, command) or, with
 * createNew false, reattaches to the open session terminalId; shows the session's text and sends
 * what is typed. Back leaves the session open; Disconnect ends it.
 */
class ConsoleActivity : ProtectedFragmentActivity() {
    var terminalManager: TerminalManager? = null
        private set
    var bridge: TerminalBridge? = null
        private set

    private lateinit var output: TextView
    private lateinit var scroll: ScrollView
    private lateinit var input: EditText
    private var bound = false

    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == TerminalBridge.MSG_CHANGED) showBuffer()
        true
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val manager = (service as TerminalManager.TerminalBinder).getService()
            terminalManager = manager
            manager.showNotification()
            attach(manager)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            terminalManager = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored style name is resolved at runtime and must be applied before setContentView.
        val theme = DialogHelper.getStringPreference(this, "AppTheme")
        if (theme == null) {
            setTheme(R.style.AppTheme)
        } else {
            setTheme(resources.getIdentifier(theme, "style", packageName))
        }
        setContentView(R.layout.activity_console)

        val header = findViewById<HeaderBar>(R.id.console_header)
        intent.getStringExtra("title")?.let { header.setTitle(it) }
        header.setOnBackClickListener { finish() }
        if (intent.getBooleanExtra("hide_back_button", false)) {
            header.backButton?.visibility = View.GONE
        }
        output = findViewById(R.id.console_output)
        scroll = findViewById(R.id.console_scroll)
        input = findViewById(R.id.console_input)
        // The terminal appearance settings, with the defaults that its screen shows.
        scroll.setBackgroundColor(DialogHelper.getIntPreference(this, "consoleBg", 0xFF000000.toInt()))
        output.setTextColor(DialogHelper.getIntPreference(this, "consoleFg", 0xFFCCCCCC.toInt()))
        output.textSize = DialogHelper.getIntPreference(this, "consoleFontSize", 10).toFloat()
        findViewById<View>(R.id.console_send).setOnClickListener { send() }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                send()
                true
            } else false
        }
        findViewById<View>(R.id.console_disconnect).setOnClickListener {
            bridge?.dispatchDisconnect(true, null, 0)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        TerminalManager.startService(this)
        bound = bindService(Intent(this, TerminalManager::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        bridge?.uiHelper?.handler = null
        if (bound) {
            unbindService(connection)
            bound = false
        }
        terminalManager = null
        super.onStop()
    }

    /** The session this screen shows: the one it had, the one asked for by id, or a new one. */
    private fun attach(manager: TerminalManager) {
        var b = bridge
        if (b == null && !intent.getBooleanExtra("createNew", true)) {
            b = manager.getBridgeById(intent.getLongExtra("terminalId", -1))
        }
        if (b == null) {
            val uri = intent.data
            if (uri == null) {
                finish()
                return
            }
            b = manager.openBridge(uri, intent.extras, intent.getLongExtra("hostId", -1), -1)
        }
        bridge = b
        b.uiHelper.handler = handler
        showBuffer()
    }

    private fun send() {
        val b = bridge ?: return
        b.write(input.text.toString() + "\n")
        input.setText("")
        terminalManager?.tryKeyVibrate()
    }

    private fun showBuffer() {
        val b = bridge ?: return
        output.text = b.buffer.getText()
        scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
    }
}
