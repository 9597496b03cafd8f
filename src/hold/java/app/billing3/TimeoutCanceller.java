/*
 * Watchdog Runnable that cancels a future still in progress, logs the timeout, and then runs an
 * optional follow-up action; once the future has finished it does nothing.
 */
package app.billing3;

import com.google.android.gms.internal.play_billing.zza;

import java.util.concurrent.Future;

public final class TimeoutCanceller implements Runnable {
    public final Future future;
    public final Runnable timeoutAction;

    @Override
    public final void run() {
        if (!this.future.isDone() && !this.future.isCancelled()) {
            // cancel(true) interrupts the worker if it is running; the follow-up runs only on this
            // path and is skipped when null.
            this.future.cancel(true);
            zza.zzb("BillingClient", "Async task is taking too long, cancel it!");
            Runnable runnable = this.timeoutAction;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public TimeoutCanceller(Future future, Runnable runnable) {
        this.future = future;
        this.timeoutAction = runnable;
    }
}
