/*
 * Keeps the hosts model in memory and moves it between hosts.xml in app storage and callers. Loads
 * and saves each run a task on a new thread. The task reports back through a Handler made on the
 * calling thread, which sends what 1 with a GroupList or what 2 with an Exception to a
 * HostsListener. ModelCallbackAdapter stores a loaded model in cachedModel, which findEntryById
 * searches and importGroups extends. The password sits encrypted in preferences and is decrypted
 * when a load starts.
 */
package app.common

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.provider.Settings
import app.callback.Dismissable
import app.model2.GroupList
import app.model2.Host
import app.util3.Crypto
import app.util3.DialogHelper
import java.io.File
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicLong
import me.syvavik.common.logger.Logger

object HostsRepository {
  @JvmField
  var cachedModel: GroupList? = null
  val idCounter = AtomicLong()

  @JvmStatic
  @Synchronized
  fun nextId(): Long {
    // Increment and read are separate steps, and @Synchronized keeps them paired against other
    // nextId calls, so a fresh counter's first id is 1.
    idCounter.getAndIncrement()
    return idCounter.get()
  }

  @JvmStatic
  fun findEntryById(id: Long): Host? {
    // Scans every group and host of the cached model in turn, and returns the first host with the
    // id, or null when nothing is loaded or nothing matches.
    cachedModel?.let { model ->
      model.groups?.forEach { group ->
        group.hosts?.forEach { host ->
          if (id == host.id) {
            return host
          }
        }
      }
    }
    return null
  }

  class ModelCallbackAdapter(private val dismissable: Dismissable) : HostsListener {
    override fun onSuccess(model: GroupList) {
      cachedModel = model
      dismissable.dismiss()
    }

    override fun onFailure(e: Exception) {
      // A failed load leaves an empty model instead of null, so cachedModel is set once loading
      // ends either way.
      cachedModel = GroupList(arrayListOf())
      dismissable.dismiss()
    }
  }

  fun exportHostsTo(context: Context, dest: Uri) {
    val hostsFileName = "${context.filesDir.absolutePath}/hosts.xml"
    val source = File(hostsFileName).inputStream()
    try {
      // If the resolver gives no stream for dest, nothing is copied and no error is raised; the
      // source is closed in finally either way.
      context.contentResolver.openOutputStream(dest).use {
        it?.let { output ->
          source.copyTo(output, 8192)
        }
      }
    } finally {
      source.close()
    }
  }

  @Throws(java.io.IOException::class)
  fun copyHostsTo(context: Context, destPath: String) {
    val hostsFileName = "${context.filesDir.absolutePath}/hosts.xml"
    val source = File(hostsFileName).inputStream().channel
    var destination: FileChannel? = null
    try {
      destination = File(destPath).outputStream().channel
      // Copies the whole source, sized before the transfer, into the destination starting at
      // position 0.
      destination.transferFrom(source, 0, source.size())
    } finally {
      source.close()
      destination?.close()
    }
  }

  fun getPassword(context: Context): String {
    return Crypto.decryptWithAndroidId(context, DialogHelper.getStringPreference(context, "password"))
  }

  fun loadHosts(context: Context, listener: HostsListener) {
    val filename = context.filesDir.absolutePath + "/hosts.xml"
    val password = getPassword(context)
    loadModelFrom(context, filename, password, listener)
  }

  fun loadHosts(context: Context?, listener: Dismissable) {
    // A null context ends the call silently, and the Dismissable is never dismissed.
    context ?: return
    loadHosts(context, ModelCallbackAdapter(listener))
  }

  fun storePassword(context: Context, password: String) {
    val p = try {
      Crypto.encrypt(password, Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
    } catch (e: Exception) {
      Logger.error("Exception in encryptInternal (should never happen): $e")
      // On encryption failure p is null and is still passed to putStringPreference.
      null
    }
    DialogHelper.putStringPreference(context, "password", p)
  }

  fun loadModelFrom(context: Context, filename: String, password: String, listener: HostsListener) {
    // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
    // thread that has one, and the listener runs there.
    val handler: Handler = ListenerHandler(listener)
    Thread(LoadFileTask(filename, password, context, handler)).start()
  }

  fun saveHosts(context: Context, model: GroupList, listener: HostsListener?) {
    // The listener may be null here, and NullSafeResultHandler then drops the result.
    val handler: Handler = NullSafeResultHandler(listener)
    val filename = context.filesDir.absolutePath + "/hosts.xml"
    Thread(SaveFileTask(context, filename, handler, model)).start()
  }

  /**
   * Adds imported groups to the loaded model, each host under a fresh id so none clashes with a
   * host already there, and saves the result; the listener gets the merged model.
   */
  fun importGroups(context: Context, imported: GroupList, listener: HostsListener) {
    // When cachedModel is present it is changed in place, so imported hosts are visible to
    // findEntryById before the save finishes.
    val model = cachedModel ?: GroupList(arrayListOf())
    imported.groups?.forEach { group ->
      group.hosts?.forEach { host -> host.id = nextId() }
      model.groups.add(group)
    }
    saveHosts(context, model, listener)
  }

  class ListenerHandler(private val listener: HostsListener) : Handler() {
    override fun handleMessage(msg: Message) {
      when (msg.what) {
        1 -> listener.onSuccess(msg.obj as GroupList)
        2 -> listener.onFailure(msg.obj as Exception)
      }
    }
  }

  interface HostsListener {
    fun onSuccess(model: GroupList)
    fun onFailure(e: Exception)
  }
}
