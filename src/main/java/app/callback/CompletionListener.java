package app.callback;

/**
 * Decides when to run a piece of work, e.g. after a permission is granted.
 */
public interface CompletionListener {
    void onCompleted(Completable completable);
}
