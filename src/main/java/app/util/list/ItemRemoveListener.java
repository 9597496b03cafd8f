package app.util.list;

/**
 * Told which row to drop once the session shown in it has been disconnected.
 */
public interface ItemRemoveListener {
    void removeTerminal(int position);
}
