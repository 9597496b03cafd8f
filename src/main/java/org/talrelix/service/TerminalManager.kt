/*
 * Runs as a long-lived Android service that owns the terminal bridges, the in-memory key cache and
 * the notifications for sessions and file transfers. openBridge creates and registers each
 * TerminalBridge in a list and two weak-reference maps, and the disconnect listener removes it
 * again; disconnectAll, requestReconnect and reconnectPending act on those bridges when
 * connectivity changes. onCreate must run first, since it loads preferences, startup keys, the
 * bell player, the connectivity receiver, the keep-alive timer and the LoadingState the transfer
 * observer watches. Unbinding stops the service at once or after an idle timeout, and
 * showNotification cancels that timeout.
 */
package org.talrelix.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.content.res.Configuration
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Vibrator
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import app.billing.ConnectionRegistry
import app.billing.DirectoryListing
import app.billing.ListenerRegistry
import app.billing.LoadingState
import app.billing.StateObserver
import app.billing.TransferClient
import app.transfer.listener.ConnectionCallback

import com.alsarex.adminhands.R

import com.trilead.ssh2.crypto.keys.Ed25519PublicKey
import com.trilead.ssh2.signature.DSASHA1Verify
import com.trilead.ssh2.signature.ECDSASHA2Verify
import com.trilead.ssh2.signature.Ed25519Verify
import com.trilead.ssh2.signature.RSASHA1Verify

import org.talrelix.CancelLoadingReceiver
import org.talrelix.CloseServiceReceiver
import org.talrelix.bean.HostBean
import org.talrelix.bean.PubkeyBean
import org.talrelix.transport.TransportFactory
import org.talrelix.util.HostDatabase
import org.talrelix.util.PubkeyDatabase
import org.talrelix.util.PubkeyUtils

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.KeyFactory
import java.security.KeyPair
import java.security.interfaces.DSAPublicKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays
import java.util.LinkedList
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Bound clients reach this instance through TerminalBinder; the companion's startService starts
 * it, as a foreground service on Android O and later.
 */
class TerminalManager : Service() {
    /**
     * @return Application context
     */
    var context: Context? = null
        /**
         * Set to the application context in onCreate, so it is null before then; intents and
         * pending intents built from it depend on that.
         */
        private set

    /**
     * Whether the hardware keyboard is hidden.
     */
    var hardKeyboardHidden: Boolean = false
        /**
         * Read once in onCreate from the resource configuration: true only when the hardware
         * keyboard is reported as hidden.
         */
        private set

    /**
     * Weak references, so a bridge queued here can still be garbage collected; reconnectPending
     * skips any that were.
     */
    private val pendingReconnects = LinkedList<WeakReference<TerminalBridge>>()

    /**
     * Created by startKeepAliveTimer, which cancels the previous timer first, so at most one
     * keep-alive schedule runs at a time.
     */
    private lateinit var keepAliveTimer: Timer

    /**
     * Throttle for progress notifications: cleared when one is posted and set back by a timer
     * after DELAY_FOR_SHOW_NOTIFY, so progress events in that window post nothing.
     */
    private val notifyAllowed = AtomicBoolean(ALLOW_NOTIFY)
    /**
     * Shared by the progress threads and the end-state thread; built on the first progress update
     * of a transfer and reset to null when the transfer ends.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null

    /**
     * Starts a file transfer whose progress is shown in the service notification.
     */
    fun startFileTransfer(
            transport: TransferClient,
            toDir: File,
            files: List<DirectoryListing.FileEntry>
    ) {
        // The observer is added before the operation starts, so no early state change is missed;
        // it removes itself at the end state.
        registerLoadingListener()
        // Kept so the notification's tap intent can reopen the files screen for this transport.
        transportId = transport.uniqueId
        NetworkOperationsManager.newFileTransferOperation(transport, toDir, files, loadingStateInfo)
    }

    // Updates the progress notification as the loading state changes
    private val loadingStateObserver: StateObserver = object : StateObserver() {
        // The observer treats states 6 and 7 alike, as the end of a transfer.
        private val endStates = Arrays.asList(6, 7)

        // Called for each state change of loadingStateInfo; any state not matched below is
        // ignored.
        override fun onStateChanged(newState: Int) {
            when (newState) {
                // Progress update: reads the byte counters now, then posts at most one
                // notification per throttle window.
                2 -> {
                    val current = loadingStateInfo.bytesDone
                    val total = loadingStateInfo.totalBytes
                    if (notifyAllowed.get()) {
                        notifyAllowed.set(false)
                        // totalFiles chooses the mode passed to showLoadProgress, which uses it to
                        // pick the download, upload or delete text; any other value posts nothing
                        // but still starts the throttle.
                        when (loadingStateInfo.totalFiles) {
                            2 -> showLoadProgress(current, total, 2)
                            3 -> showLoadProgress(current, total, 3)
                            1 -> showLoadProgress(current, total, 1)
                        }
                        // A new Timer per posted update restores the flag after 350 ms; a burst of
                        // updates 100 ms apart therefore posts roughly every fourth one.
                        val timer = Timer()
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                notifyAllowed.set(ALLOW_NOTIFY)
                            }
                        }, DELAY_FOR_SHOW_NOTIFY)
                    }
                }
                // The state that a "cancel" extra sets in onStartCommand: the current progress bar
                // becomes indeterminate, on a background thread.
                5 -> {
                    object : Thread() {
                        override fun run() {
                            val notificationManager = NotificationManagerCompat.from(this@TerminalManager)
                            val builder = notificationBuilder
                            // Nothing to update when no progress notification was built for this
                            // transfer.
                            if (builder != null) {
                                builder.setProgress(0, 0, true)
                                notificationManager.notify(NET_OP_NOTIFY_ID, builder.build())
                            }
                        }
                    }.start()
                }
                in endStates -> {
                    // Replaces the transfer notification with a plain one that opens the hosts
                    // list and offers the close-all action.
                    object : Thread() {
                        override fun run() {
                            try {
                                // Waits 200 ms before replacing the progress notification; an
                                // interrupt only cuts the pause short.
                                sleep(200)
                            } catch (e: Exception) {
                            }
                            val notificationManager = NotificationManagerCompat.from(this@TerminalManager)
                            val res = resources
                            val builder = NotificationCompat.Builder(this@TerminalManager, NOTIFY_CHANNEL)

                            builder.setContentTitle(res.getString(R.string.open_host_list))
                            builder.setContentText("")
                            builder.setSmallIcon(R.drawable.notification_icon)
                            builder.setPriority(NotificationCompat.PRIORITY_MIN)

                            // The activity class is looked up by name; if it cannot be found, the
                            // exception is logged and the notification is not replaced.
                            try {
                                val resultIntent = Intent(
                                        context,
                                        Class.forName("com.alsarex.adminhands.ui.activities.HostsActivity")
                                )
                                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

                                val pendingResultIntent = PendingIntent.getActivity(
                                        this@TerminalManager,
                                        0, resultIntent, PendingIntent.FLAG_IMMUTABLE
                                )

                                builder.setContentIntent(pendingResultIntent)
                                // A zero maximum with indeterminate false removes the progress bar
                                // that the builder would otherwise show.
                                builder.setProgress(0, 0, false)
                                addCloseAction(builder)
                                notificationManager.notify(
                                        NET_OP_NOTIFY_ID, builder.build()
                                )
                            } catch (e: Exception) {
                                Log.e("TerminalManager", e.toString())
                            }
                            // Resetting the builder and transport id makes the next transfer build
                            // a fresh notification with its own id.
                            notificationBuilder = null
                            transportId = -1
                        }
                    }.start()
                    // Unregisters at the end state, so a later transfer must call
                    // registerLoadingListener again.
                    loadingStateInfo.removeObserver(this)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Adds an action that broadcasts "stop_the_service" to CloseServiceReceiver, used by both the
     * foreground and the end-of-transfer notification.
     */
    fun addCloseAction(builder: NotificationCompat.Builder) {
        val closeServiceIntent = Intent(context, CloseServiceReceiver::class.java)
        closeServiceIntent.action = "stop_the_service"
        // Request code 0 with an identical intent means every call yields the same pending intent.
        val closeActionIntent = PendingIntent.getBroadcast(context, 0, closeServiceIntent, PendingIntent.FLAG_IMMUTABLE)
        val closeText = getString(R.string.close_all_sessions)
        val closeAction = NotificationCompat.Action(R.drawable.button, closeText, closeActionIntent)
        builder.addAction(closeAction)
    }

    /**
     * Disconnect all currently connected bridges.
     */
    fun disconnectAll(immediate: Boolean, excludeLocal: Boolean) {
        // Holds the class-wide bridgeLock, the same lock startKeepAliveTimer takes, not the lock
        // on bridges that openBridge and the disconnect listener use.
        synchronized(bridgeLock) {
            if (!bridges.isEmpty()) {
                // Iterating over a copy lets bridges change, for example through the disconnect
                // listener, while the loop runs.
                val cloneBridgeList = ArrayList(bridges)
                var i = 0
                val len = cloneBridgeList.size
                while (i < len) {
                    // With excludeLocal false every bridge is disconnected; with it true only
                    // bridges that use the network, as ConnectivityLostThread asks for.
                    if (!excludeLocal || cloneBridgeList[i].isUsingNetwork()) {
                        cloneBridgeList[i].dispatchDisconnect(immediate, null, 0)
                    }
                    i++
                }
            }
        }
    }

    /**
     * Open a new session for the given URI.
     */
    fun openBridge(uri: Uri, extras: Bundle?, selectionId: Long, preferredId: Long): TerminalBridge {
        // A saved host that matches the URI is reused; otherwise the transport for the URI scheme
        // builds a new HostBean from it.
        val manager = hostDatabase
        var host = TransportFactory.findHost(manager, uri)
        // Remembered so reconnectPending can restart bridges with the same extras.
        connectExtras = extras

        if (host == null) {
            host = TransportFactory.getTransport(uri.scheme).createHost(uri)
        }

        // Only a non-negative preferredId that still maps to a live bridge is refused; -1 skips
        // the check.
        if (preferredId != -1L && getBridgeById(preferredId) != null) {
            throw IllegalArgumentException("Connection already open for that nickname")
        }

        // Create a TerminalBridge with this host and start it up
        val bridge = TerminalBridge(this, host, selectionId)

        // Make sure we hear about disconnects
        bridge.disconnectListener = disconnectListener

        connectExtras = extras
        // The connection is started before the bridge is registered in the lists below.
        bridge.startConnection(extras)

        // The list keeps a strong reference, while both maps hold weak ones; a bridge whose id is
        // -1 is reachable by host only.
        synchronized(bridges) {
            bridges.add(bridge)
            val bridgeRef = WeakReference(bridge)
            bridgesByHost[bridge.host] = bridgeRef
            val bridgeId = bridge.id
            if (bridgeId != -1L) {
                bridgesById[bridgeId] = bridgeRef
            }
        }

        // A host that is open again is taken out of the recent-hosts list.
        synchronized(recentHosts) {
            recentHosts.remove(bridge.host)
        }

        // Counts network bridges in the connectivity receiver and lets it decide on the Wi-Fi
        // lock, under its own lock.
        if (bridge.isUsingNetwork()) {
            synchronized(connectivityManager.lock) {
                connectivityManager.networkRef++
                connectivityManager.updateWifiLock()
            }
        }

        // Saves the host, including one created from the URI above, before the bridge is returned.
        hostDatabase.updateHost(host)
        return bridge
    }

    /**
     * Both databases open on first use and are closed in onDestroy.
     */
    val hostDatabase by lazy {
        HostDatabase(this)
    }

    val pubkeyDatabase by lazy {
        PubkeyDatabase(this)
    }

    /**
     * @return Terminal manager preferences
     */
    lateinit var prefs: SharedPreferences
        /**
         * Assigned in onCreate, so reading it earlier throws.
         */
        private set

    /**
     * Exposed as a plain field; openBridge and the disconnect listener change it while holding its
     * own monitor.
     */
    @JvmField
    val bridges = ArrayList<TerminalBridge>()
    private val bridgesById = HashMap<Long, WeakReference<TerminalBridge>>()
    private val bridgesByHost = HashMap<HostBean, WeakReference<TerminalBridge>>()
    /**
     * Hosts of closed sessions; openBridge removes a host from it when that host is opened again.
     */
    private val recentHosts = LinkedList<HostBean>()

    // Extras handed to bridges when they are (re)connected
    private var connectExtras: Bundle? = null

    /**
     * Negative ids are never registered, so they return null without a lookup; a registered bridge
     * that was collected also yields null.
     */
    fun getBridgeById(id: Long): TerminalBridge? {
        if (id < 0) {
            return null
        }
        val cr = bridgesById[id] ?: return null
        return cr.get()
    }

    /**
     * Relies on HostBean equality and hashing to find the entry; returns null if none is stored or
     * the bridge was collected.
     */
    fun getBridgeByHost(host: HostBean): TerminalBridge? {
        return bridgesByHost[host]?.get()
    }

    /**
     * In-memory key cache by nickname, filled by addKey and emptied by removeKey or a key's
     * lifetime timer.
     */
    internal val keyHolders = HashMap<String, KeyHolder>()

    /**
     * Null both for an unknown nickname and for a holder without a key pair.
     */
    fun getKeyPair(nickname: String): KeyPair? {
        return if (keyHolders.containsKey(nickname)) keyHolders[nickname]?.pair else null
    }

    var serviceBound = true
    var useSecondSession: Boolean = false
    // Synchronized on this
    private var idleTimer: Timer? = null

    /**
     * Created in onCreate from the "wifilock" preference; openBridge updates its reference count
     * and onDestroy unregisters it.
     */
    internal lateinit var connectivityManager: ConnectivityReceiver
    private lateinit var res: Resources
    private lateinit var mediaPlayer: MediaPlayer

    // Flag for whether we should trigger vibration on keypress
    var keyboardVibration = false
        private set

    private var closingAllSessions: Boolean = false
    /**
     * Keeps the cached preference values current; a "bellVolume" change rebuilds the bell player
     * through setupBell, and other keys are ignored.
     */
    private val prefsListener = OnSharedPreferenceChangeListener { sharedPreferences, key ->
        if ("memkeys" == key) {
            memoryKeys = sharedPreferences.getBoolean("memkeys", true)
        } else if ("bumpyarrows" == key) {
            bumpyArrows = sharedPreferences.getBoolean("bumpyarrows", true)
        } else if ("keyboardVibration" == key) {
            keyboardVibration = sharedPreferences.getBoolean("keyboardVibration", true)
        } else if ("bellVolume" == key) {
            setupBell()
        }
    }

    /**
     * Created at the end of onCreate; the transfer observer and onStartCommand's "cancel" handling
     * read and set its state.
     */
    lateinit var loadingStateInfo: LoadingState
    /**
     * When false, addKey stores keys only when forced.
     */
    private var memoryKeys: Boolean = false

    @Volatile
    var bumpyArrows: Boolean = false
        private set

    private lateinit var vibrator: Vibrator
    private var handler: Handler? = null
    private lateinit var pubkeyTimer: Timer

    /**
     * Returned from onBind to every client.
     */
    private val binder = TerminalBinder()

    @JvmField
    var transportId: Long = -1

    /** Drops a bridge from the bridge lists once it has disconnected. */
    private val disconnectListener = BridgeDisconnectedListener { bridge ->
        synchronized(bridges) {
            bridges.remove(bridge)
            bridgesByHost.remove(bridge.host)
            bridgesById.remove(bridge.id)
        }
    }

    /**
     * Removes the foreground notification when nothing is open; it does not stop the service.
     */
    fun stopIfIdle() {
        if (isIdle) {
            stopForegroundNotification()
        }
    }

    fun stopForegroundNotification() {
        // On O and later the foreground state is dropped together with its notification; before
        // that the notification was posted with notify, so it is cancelled by id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @Suppress("DEPRECATION")
            stopForeground(true)
        } else {
            val notificationManager = NotificationManagerCompat.from(this)
            notificationManager.cancel(NET_OP_NOTIFY_ID)
        }
    }

    /**
     * True when no bridges and no connections are active.
     */
    val isIdle: Boolean
        get() {
            return bridges.isEmpty() && ConnectionRegistry.connections.isEmpty()
        }

    /**
     * Every bind returns the same binder, which gives clients this instance.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.i(TAG, "Someone bound to TerminalManager with " + bridges.size + " bridges active")
        serviceBound = true
        return binder
    }

    override fun onDestroy() {
        // Sets the loading state to -1 before anything is torn down.
        loadingStateInfo.setState(-1)
        Log.i(TAG, "Destroying service")
        // Immediate disconnect of every bridge, local ones included.
        disconnectAll(true, false)
        hostDatabase.close()
        pubkeyDatabase.close()
        // The idle timer is read and written under the instance lock elsewhere, so cancelling it
        // takes the same lock.
        synchronized(this) {
            if (idleTimer != null) idleTimer!!.cancel()
            pubkeyTimer.cancel()
        }
        connectivityManager.unregister()

        mediaPlayer.release()
        keepAliveTimer.cancel()
        Log.i(TAG, "Destroyed service")
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        Log.i(TAG, "Someone rebound to TerminalManager with " + bridges.size + " bridges active")
        serviceBound = true
    }

    /**
     * Handles the intents behind the notification actions; a null intent, as after a sticky
     * restart, does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // The flag blocks a second close-all request while this block runs; the disconnect
            // itself runs on a new thread, so the flag is cleared before that finishes.
            if (intent.hasExtra("stop_the_service") && !closingAllSessions) {
                Log.d(TAG, "starting close all sessions")
                closingAllSessions = true
                ListenerRegistry.notifyChange()
                Thread {
                    try {
                        // Immediate disconnect of network bridges only; errors are printed and not
                        // rethrown.
                        disconnectAll(true, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }.start()
                stopForegroundNotification()
                Log.d(TAG, "closed all sessions")
                closingAllSessions = false
            }
            if (intent.hasExtra("cancel")) {
                // Marks the running transfer cancelled; the observer then turns its progress bar
                // indeterminate.
                loadingStateInfo.setState(5)
            }
        }
        // Asks the system to recreate the service after it is killed, with a null intent.
        return START_STICKY
    }

    /**
     * Decides what happens when the last client unbinds; returning true makes later binds call
     * onRebind.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.i(TAG, "Someone unbound from TerminalManager with " + bridges.size + " bridges active")
        serviceBound = true
        if (isIdle) {
            // Stop right away when no keys are held and no connections remain
            if (keyHolders.isEmpty() && ConnectionRegistry.connections.isEmpty()) {
                Log.d(TAG, "Stopping service immediately")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    @Suppress("DEPRECATION")
                    stopForeground(true)
                }
                stopSelf()
                return true
            }
            // Otherwise stop after IDLE_TIMEOUT; the timer is daemon and created once, and
            // showNotification cancels it.
            synchronized(this) {
                if (idleTimer == null) idleTimer = Timer("idleTimer", true)
                idleTimer?.schedule(IdleTask(), IDLE_TIMEOUT)
            }
        } else
            for (tb in bridges)
                // With bridges still open, each bridge's UI handler is cleared, since no UI is
                // bound.
                tb.uiHelper.handler = null
        return true
    }

    /**
     * Stops the service when the idle timeout fires, but only if nothing was opened in the
     * meantime.
     */
    inner class IdleTask : TimerTask() {
        override fun run() {
            // IDLE_TIMEOUT is 1,200,000 ms, so the log reports 1200 seconds.
            Log.d(TAG, String.format("Stopping service after timeout of ~%d seconds", IDLE_TIMEOUT / 1000))
            if (isIdle) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    @Suppress("DEPRECATION")
                    stopForeground(true)
                }
                stopSelf()
            }
        }
    }

    /** Keeps a bridge whose network went away, to be restarted by reconnectPending. */
    fun requestReconnect(bridge: TerminalBridge) {
        // Adding the same bridge twice makes reconnectPending start it twice.
        synchronized(pendingReconnects) {
            pendingReconnects.add(WeakReference(bridge))
        }
    }

    /** Restarts the bridges that wait for a reconnect. */
    fun reconnectPending() {
        // Holds the queue lock while restarting, so requestReconnect calls wait until the pass
        // ends.
        synchronized(pendingReconnects) {
            for (ref in pendingReconnects) {
                val bridge = ref.get() ?: continue
                bridge.startConnection(connectExtras)
            }
            // The queue is emptied after every pass, including entries whose bridge was already
            // collected.
            pendingReconnects.clear()
        }
    }

    /** Sends keep-alives on the live connections */
    fun startKeepAliveTimer() {
        // Called from onCreate and from each showNotification, so the schedule restarts each time.
        synchronized(bridgeLock) {
            if (::keepAliveTimer.isInitialized) keepAliveTimer.cancel()
            keepAliveTimer = Timer("keepAliveTimer", true)
            // First run after 1 second, then every KEEP_ALIVE_INTERVAL (180,000 ms, three
            // minutes).
            keepAliveTimer.schedule(object : TimerTask() {
                override fun run() {
                    // A copy of the registry, so connections can be added or removed while
                    // keep-alives are sent.
                    val transports = ArrayList(
                            ConnectionRegistry.connections
                    )
                    for (transport in transports) {
                        // A failing transport is logged and skipped, so the rest still get their
                        // keep-alive.
                        try {
                            if (transport.isConnected)
                                transport.sendKeepAlive()
                        } catch (ignore: Exception) {
                            ignore.printStackTrace()
                            Log.d(TAG, "keep alive error: " + ignore.message)
                        }

                    }
                }
            }, 1000, KEEP_ALIVE_INTERVAL)
        }
    }

    /** Called once when the service is created  */
    override fun onCreate() {
        Log.i(TAG, "Starting service")
        // Network operations are set up before the preferences and the LoadingState below exist.
        initNetworkOperations(false)

        // Preferences must load before memoryKeys and the other cached flags are read, and res
        // must be set before setupBell uses it.
        prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        context = applicationContext
        res = resources

        // Daemon timer that unloads keys when their lifetime ends; addKey below already schedules
        // on it.
        pubkeyTimer = Timer("pubkeyTimer", true)

        memoryKeys = prefs.getBoolean("memkeys", true)

        // load all marked pubkeys into memory
        val pubkeyDb = pubkeyDatabase
        val db = pubkeyDb.readableDatabase

        // Only keys marked for startup and stored unencrypted can be loaded without a passphrase.
        val c = db.query("pubkeys", null, "startup = 1 AND encrypted = 0", null, null, null, null)
        val keys = LinkedList<PubkeyBean>()
        if (c != null) {
            val colId = c.getColumnIndexOrThrow("_id")
            val colNickname = c.getColumnIndexOrThrow("nickname")
            val colType = c.getColumnIndexOrThrow("type")
            val colPrivate = c.getColumnIndexOrThrow("private")
            val colPublic = c.getColumnIndexOrThrow("public")
            val colEncrypted = c.getColumnIndexOrThrow("encrypted")
            val colStartup = c.getColumnIndexOrThrow("startup")
            val colConfirmUse = c.getColumnIndexOrThrow("confirmuse")
            val colLifetime = c.getColumnIndexOrThrow("lifetime")

            // Each row becomes a PubkeyBean; integer columns count as true when greater than zero.
            while (c.moveToNext()) {
                val pubkey = PubkeyBean()
                pubkey.id = c.getLong(colId)
                pubkey.nickname = c.getString(colNickname)
                pubkey.type = c.getString(colType)
                pubkey.setPrivateKey(c.getBlob(colPrivate))
                pubkey.setPublicKey(c.getBlob(colPublic))
                pubkey.encrypted = c.getInt(colEncrypted) > 0
                pubkey.startup = c.getInt(colStartup) > 0
                pubkey.confirmUse = c.getInt(colConfirmUse) > 0
                pubkey.lifetime = c.getInt(colLifetime)

                keys.add(pubkey)
            }
            c.close()
        }

        // The rows are all copied out before the database is closed, so decoding below works
        // without it.
        db.close()

        // A key that fails to decode is logged and skipped; addKey also skips all of them when
        // "memkeys" is off.
        for (pubkey in keys) {
            try {
                val privKey = PubkeyUtils.decodePrivate(pubkey.privateKey, pubkey.type)
                val pubKey = KeyFactory.getInstance(pubkey.type)
                        .generatePublic(X509EncodedKeySpec(pubkey.publicKey))
                val pair = KeyPair(pubKey, privKey)
                addKey(pubkey, pair)
            } catch (e: Exception) {
                Log.d(TAG, String.format("Problem adding key '%s' to in-memory cache", pubkey.nickname), e)
            }
        }

        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        bumpyArrows = prefs.getBoolean("bumpyarrows", true)

        keyboardVibration = prefs.getBoolean("keyboardVibration", true)

        setupBell()

        // Only HARDKEYBOARDHIDDEN_YES counts as hidden; any other value leaves it false.
        hardKeyboardHidden = res.configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES

        val wifiLock = prefs.getBoolean("wifilock", true)

        // The "wifilock" preference, on by default, is handed to the receiver.
        connectivityManager =
                ConnectivityReceiver(this, wifiLock)

        startKeepAliveTimer()

        // Created last in onCreate.
        loadingStateInfo = LoadingState()
    }

    /** A short buzz for a key or line sent, when keyboard vibration is on. */
    fun tryKeyVibrate() {
        if (keyboardVibration) {
            @Suppress("DEPRECATION")
            vibrator.vibrate(VIBRATE_DURATION)
        }
    }

    /**
     * Prepare the bell sound (MediaPlayer) to be played later.
     */
    private fun setupBell() {
        // A new player is built on each call, so a "bellVolume" change takes effect for later
        // bells.
        mediaPlayer = MediaPlayer()

        // The same value is used for both stereo channels; the default is 0.25.
        val volume = prefs.getFloat("bellVolume", 0.25f)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.setAudioAttributes(AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
        } else {
            @Suppress("DEPRECATION")
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
        }

        // Rewinds after each play so the bell can sound again from the start.
        mediaPlayer.setOnCompletionListener(BeepListener())

        // The raw resource is read through its file descriptor with offset and length.
        val defaultFd = res.openRawResourceFd(R.raw.bell)

        try {
            mediaPlayer.setDataSource(defaultFd.fileDescriptor, defaultFd.startOffset, defaultFd.length)
            defaultFd.close()
            mediaPlayer.setVolume(volume, volume)
            // An IOException is logged and leaves the player unprepared.
            mediaPlayer.prepare()
        } catch (e: IOException) {
            Log.e(TAG, "Error setting up bell media player", e)
        }

    }

    /**
     * Puts the service in the foreground with the ongoing sessions notification.
     */
    fun showNotification() {
        // An active session means the idle timeout no longer applies.
        synchronized(this) {
            idleTimer?.cancel()
            idleTimer = null
        }
        startKeepAliveTimer()
        // In loading state 4 the keep-alive timer is restarted but no notification is built.
        if (loadingStateInfo.state == 4) return

        val res = resources

        val _context = getSystemService(Context.NOTIFICATION_SERVICE)
        var notificationManager: NotificationManager? = null
        if (_context != null && _context is NotificationManager) notificationManager =
            _context

        // The channel is created once, with low importance and no vibration; later calls find it
        // and skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            if (notificationManager.getNotificationChannel(NOTIFY_CHANNEL) == null) {
                val name = "Terminal"

                val notificationChannel =
                    NotificationChannel(NOTIFY_CHANNEL, name, NotificationManager.IMPORTANCE_LOW)
                notificationChannel.enableVibration(false)

                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        var builder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(this, NOTIFY_CHANNEL)
        } else {
            @Suppress("DEPRECATION")
            NotificationCompat.Builder(this)
        }
        builder.setSmallIcon(R.drawable.notification_icon)
        builder.setCategory("service")

        builder.setContentTitle(res.getString(R.string.open_host_list))
        builder.setPriority(NotificationCompat.PRIORITY_MIN)

        // Ongoing and not auto-cancelled, so the user cannot swipe it away while sessions are
        // open.
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        builder.setVibrate(null)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // The hosts activity is looked up by name; if missing, the notification simply has no tap
        // action.
        try {
            val resultIntent = Intent(
                    context, Class.forName("com.alsarex.adminhands.ui.activities.HostsActivity")
            )
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            val pendingResultIntent =
                    PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE)

            builder.setContentIntent(pendingResultIntent)
        } catch (e: ClassNotFoundException) {
            Log.e("TerminalManager", e.message ?: "")
        }

        addCloseAction(builder)

        val notification: Notification = builder.build()

        // O and later must call startForeground after startForegroundService; earlier versions
        // post an ordinary notification with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NET_OP_NOTIFY_ID, notification)
        } else {
            val notificationManager = NotificationManagerCompat.from(this)
            notificationManager.notify(NET_OP_NOTIFY_ID, notification)
        }
    }

    fun getActiveSession(): ConnectionCallback {
        // Throws IllegalStateException when no active session exists.
        return NetworkOperationsManager.getActiveSession() ?: throw IllegalStateException("asds")
    }

    fun getSessionFor(second: Boolean): ConnectionCallback {
        // Records which of the two sessions was asked for before looking it up; no session throws
        // IllegalStateException.
        useSecondSession = second
        return NetworkOperationsManager.getSessionFor(second) ?: throw IllegalStateException("asds")
    }

    fun initNetworkOperations(background: Boolean) {
        NetworkOperationsManager.initNetworkOperations(this, background)
    }

    fun registerLoadingListener() {
        loadingStateInfo.addObserver(loadingStateObserver)
    }

    /**
     * Returns true only when a holder with that nickname existed; the log line is written either
     * way.
     */
    private fun removeKey(nickname: String): Boolean {
        Log.d(TAG, String.format("Removed key '%s' to in-memory cache", nickname))
        return keyHolders.remove(nickname) != null
    }

    /**
     * Caches a decoded key pair for use without the database; force stores it even when "memkeys"
     * is off.
     */
    fun addKey(
            keybean: PubkeyBean,
            keypair: KeyPair,
            force: Boolean = false
    ) {
        if (!memoryKeys && !force) {
            return
        }
        val nickname = keybean.nickname
        // A key already cached under this nickname is replaced.
        removeKey(nickname)
        var pubKey: ByteArray?
        try {
            // generate the public blob for memory-only key verification
            val publicKey = keypair.public
            // The public blob is encoded by key type: RSA, DSA, EC or Ed25519; any other type
            // gives null.
            pubKey = when (publicKey) {
                is RSAPublicKey -> {
                    RSASHA1Verify.get().encodePublicKey(keypair.public as RSAPublicKey)
                }
                is DSAPublicKey -> {
                    DSASHA1Verify.get().encodePublicKey(keypair.public as DSAPublicKey)
                }
                is ECPublicKey -> {
                    ECDSASHA2Verify.getVerifierForKey(publicKey).encodePublicKey(publicKey)
                }
                is Ed25519PublicKey -> {
                    Ed25519Verify.get().encodePublicKey(publicKey)
                }
                else -> null
            }
        } catch (e: IOException) {
            pubKey = null
        }

        keyHolders[nickname] = KeyHolder(keybean, keypair, pubKey!!)
        // A positive lifetime, in seconds, unloads the key later: a lifetime of 300 schedules
        // removal after 300,000 ms; zero or less keeps it.
        if (keybean.lifetime > 0) {
            val x = pubkeyTimer
            x.schedule(object : TimerTask() {
                override fun run() {
                    Log.d(TAG, "Unloading from memory key: $nickname")
                    removeKey(nickname)
                }
            }, keybean.lifetime.toLong() * 1000)
        }
        Log.d(TAG, String.format("Added key '%s' to in-memory cache", keybean.nickname))
    }

    /**
     * Posts a progress notification on a new thread; mode 1, 2 or 3 picks the download, upload or
     * delete text.
     */
    fun showLoadProgress(readBytes: Long, totalBytes: Long, mode: Int) {
        object : Thread() {
            override fun run() {
                var title = 0
                when (mode) {
                    1 -> {
                        title = R.string.download_text
                    }
                    2 -> {
                        title = R.string.upload_text
                    }
                    3 -> {
                        title = R.string.delete_text
                    }
                }
                val notificationManager = NotificationManagerCompat.from(this@TerminalManager)

                // The builder, with its cancel action and tap intent, is built once per transfer
                // and then only its progress changes.
                if (notificationBuilder == null) {
                    notificationBuilder = NotificationCompat.Builder(this@TerminalManager, NOTIFY_CHANNEL)
                    notificationBuilder!!.setContentTitle(getString(R.string.app_name))
                    notificationBuilder!!.setContentText(getString(title))
                    notificationBuilder!!.setSmallIcon(R.drawable.notification_icon)
                    notificationBuilder!!.setPriority(NotificationCompat.PRIORITY_MIN)

                    val closeServiceIntent = Intent(this@TerminalManager, CancelLoadingReceiver::class.java)
                    closeServiceIntent.action = "cancel_loading"
                    // Request code 111 with FLAG_UPDATE_CURRENT keeps one cancel broadcast intent,
                    // refreshed on each transfer.
                    val closeActionIntent =
                            PendingIntent.getBroadcast(this@TerminalManager, 111, closeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    val cancelText = getString(com.alsarex.adminhands.R.string.cancel)
                    val cancelAction = NotificationCompat.Action.Builder(
                            com.alsarex.adminhands.R.drawable.ic_ac_stop, cancelText, closeActionIntent).build()
                    notificationBuilder!!.addAction(cancelAction)

                    val resultIntent = Intent(
                            this@TerminalManager,
                            Class.forName("com.alsarex.adminhands.ui.activities.FilesActivity")
                    )
                    // A random action makes each files-screen intent distinct, so an earlier
                    // pending intent's extras are not reused.
                    resultIntent.action = "open_files_screen" + Random().nextInt()
                    resultIntent.putExtra("transport_id", transportId)
                    resultIntent.putExtra("from_service", true)

                    // The task stack adds the activity's parent stack, so back navigation from the
                    // files screen leads up its hierarchy.
                    val stackBuilder = TaskStackBuilder.create(this@TerminalManager)
                    stackBuilder.addNextIntentWithParentStack(resultIntent)
                    val pendingContentIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    notificationBuilder!!.setContentIntent(pendingContentIntent)
                }
                if (notificationBuilder != null) {
                    // Percentage of bytes done: 250 of 1000 bytes gives 0.25 × 100 = 25.
                    notificationBuilder!!.setProgress(100,
                            (readBytes.toFloat() / totalBytes * 100.0f).toInt(),
                            false)
                    // Uses the same id as the foreground notification, so it replaces that
                    // notification while the transfer runs.
                    notificationManager.notify(NET_OP_NOTIFY_ID, notificationBuilder!!.build())
                }
            }
        }.start()
    }

    inner class TerminalBinder : Binder() {
        fun getService(): TerminalManager = this@TerminalManager
    }

    /**
     * Rewinds the player after each play so the next bell starts from the beginning.
     */
    class BeepListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            mp.seekTo(0)
        }
    }

    /**
     * A cached key with the key pair and its encoded public blob.
     */
    data class KeyHolder(
            var bean: PubkeyBean?,
            var pair: KeyPair?,
            var openSSHPubkey: ByteArray
    )

    companion object {
        private const val TAG = "CB.TerminalManager"

        private const val VIBRATE_DURATION: Long = 30

        /**
         * One lock shared by every instance, taken by disconnectAll and startKeepAliveTimer.
         */
        val bridgeLock = Object()

        /**
         * 1000 × 60 × 20 = 1,200,000 ms, twenty minutes.
         */
        private const val IDLE_TIMEOUT: Long = 1000 * 60 * 20

        private const val NOTIFY_CHANNEL = "serviceChannel"

        /**
         * One id for the foreground, progress and end-of-transfer notifications, so each replaces
         * the previous.
         */
        private const val NET_OP_NOTIFY_ID = 10001

        /** Interval between keep alive checks on active connections  */
        private const val KEEP_ALIVE_INTERVAL = 3 * 60 * 1000.toLong()

        @JvmStatic
        fun startService(context: Context) {
            val intent = Intent(context, TerminalManager::class.java)
            // On O and later the service must then call startForeground within the system's time
            // limit, which showNotification does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Minimum gap in milliseconds between two posted progress notifications.
         */
        private const val DELAY_FOR_SHOW_NOTIFY: Long = 350
        private const val ALLOW_NOTIFY = true
    }
}
