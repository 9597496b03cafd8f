package app.callback;

/**
 * Receives an action to run once its precondition is met.
 */
public interface CompletionListener {
    void onCompleted(Completable completable);
}
