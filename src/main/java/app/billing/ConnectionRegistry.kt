/*
 * Keeps the process-wide list of TransferClient connections and per-connection name lists in
 * SparseArrays keyed by the id cut to Int. Registering disconnectAllListener at init makes each
 * onChanged call disconnect every client, ignoring any throwable, and then empty the list.
 */
package app.billing

import android.util.SparseArray
import java.util.concurrent.atomic.AtomicLong

object ConnectionRegistry {
    @JvmField
    val connections = ArrayList<TransferClient>()
    @JvmField
    val userNamesByConnection = SparseArray<List<String>>()
    @JvmField
    val groupNamesByConnection = SparseArray<List<String>>()
    @JvmField
    val nextId = AtomicLong()

    /**
     * Scans linearly by uniqueId and returns null when nothing matches.
     */
    fun findById(id: Long): TransferClient? {
        return connections.firstOrNull { it.uniqueId == id }
    }

    @JvmStatic
    fun setGroupNames(id: Long, groups: List<String>) {
        // toInt keeps only the low 32 bits, so ids that differ only above them share one slot.
        groupNamesByConnection.put(id.toInt(), groups)
    }

    fun remove(id: Long) {
        val client = findById(id)
        if (client != null) {
            connections.remove(client)
        }
    }

    val disconnectAllListener = object : ListenerRegistry.Listener {
        override fun onChanged() {
            for (client in connections) {
                try {
                    client.disconnect()
                } catch (ignored: Throwable) {
                }

            }
            connections.clear()
        }
    }

    init {
        ListenerRegistry.addListener(disconnectAllListener)
    }
}
