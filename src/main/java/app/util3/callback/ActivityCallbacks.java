package app.util3.callback;

import app.util.list.ItemRemoveListener;

/**
 * A screen that lists connections and drops the row of one that a bridge has disconnected.
 */
public interface ActivityCallbacks extends ItemRemoveListener {
    void removeConnection(int position);

    @Override
    default void removeTerminal(int position) {
        removeConnection(position);
    }
}
