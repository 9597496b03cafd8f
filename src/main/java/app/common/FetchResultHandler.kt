/*
 * Passes a background result to a HostsListener on the handler's thread: what 1 carries a
 * GroupList, and what 2 carries an Exception.
 */
package app.common

import android.os.Handler
import android.os.Message
import app.common.HostsRepository.HostsListener
import app.model2.GroupList

class FetchResultHandler(private val listener: HostsListener) : Handler() {
  override fun handleMessage(msg: Message) {
    when (msg.what) {
      1 -> listener.onSuccess(msg.obj as GroupList)
      2 -> listener.onFailure(msg.obj as Exception)
    }
  }
}
