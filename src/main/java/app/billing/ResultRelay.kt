package app.billing

import java.lang.ref.WeakReference

object ResultRelay {
    /**
     * Weak references so the relay does not keep listeners alive.
     */
    @JvmField
    var progressListenerRef: WeakReference<ProgressCallback>? = null
    var answerListenerRef: WeakReference<AnswerCallback>? = null
    
    interface ProgressCallback {
        fun onProgress(value: Int)
    }
    
    interface AnswerCallback {
        fun onAnswer(result: String)
    }
    
    /**
     * The answer is dropped silently when no listener is set or it has been collected.
     */
    @JvmStatic
    fun deliverAnswer(answer: String) {
        answerListenerRef?.get()?.onAnswer(answer)
    }
}
