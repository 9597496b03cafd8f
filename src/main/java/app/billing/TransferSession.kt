package app.billing

import android.content.Context

abstract class TransferSession(
    var context: Context,
    var keepAlive: Boolean
) {
    var connected = false
    var finished = false
    var name = ""
    var index = -1
    var startTime = 0L
    var lastTimestamp = 0L
    var flags = 0
    lateinit var transport: TransferClient
    lateinit var loadingState: LoadingState

    /**
     * Calls repeating the current index are ignored, so observers hear state 3 once per file.
     * loadingState must be set before the first call.
     */
    fun setCurrentFile(index: Int, name: String) {
        if (this.index != index) {
            this.name = name
            this.index = index
            loadingState.currentName = name
            loadingState.progress = index
            loadingState.setState(3)
        }
    }
}
