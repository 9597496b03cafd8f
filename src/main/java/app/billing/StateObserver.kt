/*
 * Ids come from a companion counter incremented on each construction; LoadingState matches
 * observers by id.
 */
package app.billing

abstract class StateObserver {
    val id: Int
    abstract fun onStateChanged(state: Int)

    companion object {
        var nextId: Int = 0
    }

    init {
        this.id = nextId++
    }
}
