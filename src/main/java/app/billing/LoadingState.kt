/*
 * Holds transfer progress fields and fans integer state changes out to StateObserver instances.
 * start resets the counters and then reports state 1.
 */
package app.billing

import java.util.concurrent.CopyOnWriteArrayList

class LoadingState {
    @JvmField
    var state = 0
    val observers = CopyOnWriteArrayList<StateObserver>()
    val pendingStates = ArrayDeque<Int>()
    var totalFiles: Int = 0
    var fileCount: Int = 0
    var totalBytes: Long = 0
    var bytesDone: Long = 0
    var currentName = ""
    var errorMessage = ""
    var progress: Int = 0

    fun addObserver(observer: StateObserver) {
        observers.add(observer)
    }

    /**
     * Matches by id, so any observer sharing that id is removed, not only this instance.
     */
    fun removeObserver(observer: StateObserver) {
        observers.removeAll{
            i -> i.id == observer.id
        }
    }

    // States set while observers are being notified are queued and delivered in order
    fun setState(state: Int) {
        this.state = state
        // An empty queue means no delivery is running, so this call drains the queue itself. A
        // call made by an observer during delivery finds the queue nonempty and only appends.
        if (pendingStates.isEmpty()) {
            pendingStates.addLast(state)
            synchronized(this) {
                while (!pendingStates.isEmpty()) {
                    var state2 = pendingStates.first()
                    for (observer in observers) {
                        observer.onStateChanged(state2)
                    }
                    // The state is removed only after all observers have run, which keeps the
                    // queue nonempty throughout delivery.
                    pendingStates.removeFirst()
                }
            }
        } else {
            pendingStates.addLast(state)
        }
    }

    fun start(totalBytes: Long, fileCount: Int, totalFiles: Int) {
        this.totalBytes = totalBytes
        this.fileCount = fileCount
        currentName = ""
        progress = 0
        bytesDone = 0
        errorMessage = ""
        this.totalFiles = totalFiles
        setState(1)
    }
}
