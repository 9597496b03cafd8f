package app.util3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the protected screens that listen for the app's lock.
 */
public final class LockMonitor {
    private static final LockMonitor instance = new LockMonitor();

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static LockMonitor getInstance() {
        return instance;
    }

    public interface Listener {
        void onUnlocked();

        void onLockRequired();
    }
}
