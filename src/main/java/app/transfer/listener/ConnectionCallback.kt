/*
 * Callbacks that mark a connection's start, finish and failure.
 */
package app.transfer.listener

interface ConnectionCallback {
    fun onStarted()

    fun onFinished()

    fun onError()
}
