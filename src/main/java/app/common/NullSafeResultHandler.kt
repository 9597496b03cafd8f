/*
 * Passes a background result to an optional HostsListener: what 1 carries a GroupList, what 2 an
 * Exception, and a null listener drops both.
 */
package app.common

import android.os.Handler
import android.os.Message
import app.common.HostsRepository.HostsListener
import app.model2.GroupList

class NullSafeResultHandler(private val listener: HostsListener?) : Handler() {
  override fun handleMessage(msg: Message) {
    when (msg.what) {
      1 -> listener?.onSuccess(msg.obj as GroupList)
      2 -> listener?.onFailure(msg.obj as Exception)
    }
  }
}
