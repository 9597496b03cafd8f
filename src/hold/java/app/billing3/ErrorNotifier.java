/*
 * Runnable that reports the fixed ResponseCode.ERROR result to one listener when run; the listener
 * must be non-null.
 */
package app.billing3;

public final class ErrorNotifier implements Runnable {
    public final BillingResponseListener listener;

    @Override
    public final void run() {
        this.listener.onBillingResponse(ResponseCode.ERROR);
    }

    public ErrorNotifier(BillingResponseListener billingResponseListener) {
        this.listener = billingResponseListener;
    }
}
