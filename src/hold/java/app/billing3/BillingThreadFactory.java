/*
 * Thread factory that wraps the platform default factory and renames each thread it makes, using a
 * counter shared by all its calls.
 */
package app.billing3;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        // Threads keep the default factory's group and non-daemon setting; only the name is
        // overwritten afterwards.
        Thread thread = this.defaultFactory.newThread(runnable);
        // getAndIncrement hands out the old value, so threads are named PlayBillingLibrary-1, then
        // PlayBillingLibrary-2, and so on, even when threads are created concurrently.
        int threadNumber = this.threadCount.getAndIncrement();
        StringBuilder nameBuilder = new StringBuilder(30);
        nameBuilder.append("PlayBillingLibrary-");
        nameBuilder.append(threadNumber);
        thread.setName(nameBuilder.toString());
        return thread;
    }

    public BillingThreadFactory(BillingClientImpl billingClientImpl) {
    }
}
