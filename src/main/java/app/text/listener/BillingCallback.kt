/*
 * Callbacks for a billing connection's connect, disconnect and failure events.
 */
package app.text.listener

interface BillingCallback {
    fun onConnected()

    fun onDisconnected()

    fun onFailure(billingResponseCode: Int, billingResponseDescription: String)
}
