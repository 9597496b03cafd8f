package eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus (Otto). Transfer callbacks may post from worker threads.
 */
public final class EventBus {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private EventBus() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
