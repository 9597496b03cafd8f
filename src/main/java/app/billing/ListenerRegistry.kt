/*
 * Keeps one process-wide list of listeners and calls each one's onChanged whenever notifyChange
 * runs.
 */
package app.billing

/**
 * Simple registry of change listeners.
 */
object ListenerRegistry {
    private val listeners = mutableListOf<Listener>()

    @JvmStatic
    fun addListener(listener: ListenerRegistry.Listener) {
        // There is no duplicate check, so a listener added twice is notified twice and needs two
        // removals.
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: ListenerRegistry.Listener) {
        // Removes only the first equal entry; a listener that is not registered is ignored.
        val index = listeners.indexOf(listener)
        if (index >= 0) {
            listeners.removeAt(index)
        }
    }

    /** Tells every listener, on a copy of the list, so one may remove itself meanwhile. */
    fun notifyChange() {
        for (listener in ArrayList(listeners)) {
            listener.onChanged()
        }
    }

    /**
     * Basic callback interface for listeners.
     */
    interface Listener {
        fun onChanged()
    }
}
