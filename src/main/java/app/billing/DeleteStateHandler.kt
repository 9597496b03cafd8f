/*
 * Observes a delete run's state. State 5 sets the cancel flag that FileDeleter and DeleteCallback
 * check, then moves the state to 6; on 5, 6 or 7 the handler unregisters itself.
 */
package app.billing

/**
 * Cancels a delete operation on request and stops observing its state once it reaches state 6 or 7.
 */
class DeleteStateHandler(
    private val deleter: FileDeleter,
) : StateObserver() {

    override fun onStateChanged(value: Int) {
        when (value) {
            5 -> {
                deleter.cancelled = true
                deleter.deletingStateInfo.setState(6)
                deleter.deletingStateInfo.removeObserver(this)
            }

            6, 7 -> {
                deleter.deletingStateInfo.removeObserver(this)
            }
        }
    }
}
