/*
 * Runnable that rebuilds a BillingResult from a stored code and message and hands it to the
 * listener of the PurchaseHistoryTask that created it. That task posts it to the main thread.
 */
package app.billing3;

public final class ResponseNotifier implements Runnable {
    public final PurchaseHistoryTask task;
    public final int responseCode;
    public final String debugMessage;

    @Override
    public final void run() {
        PurchaseHistoryTask purchaseHistoryTask = this.task;
        int code = this.responseCode;
        String message = this.debugMessage;
        // A fresh result is built on each run, so code 7 with message "x" reaches the listener as
        // exactly those two fields.
        BillingResult billingResult = new BillingResult();
        billingResult.responseCode = code;
        billingResult.debugMessage = message;
        purchaseHistoryTask.listener.onBillingResponse(billingResult);
    }

    public ResponseNotifier(PurchaseHistoryTask purchaseHistoryTask, int responseCode, String debugMessage) {
        this.task = purchaseHistoryTask;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
