/*
 * Callback told when service setup finishes and when the service disconnects.
 */
package app.billing3;

public abstract interface ServiceConnectionListener {
    public abstract void onSetupFinished(BillingResult result);

    public abstract void onServiceDisconnected();
}
