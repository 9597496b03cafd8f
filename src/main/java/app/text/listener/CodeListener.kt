/*
 * Callback that receives a single integer result through onResult.
 */
package app.text.listener

interface CodeListener {
    fun onResult(result: Int)
}
