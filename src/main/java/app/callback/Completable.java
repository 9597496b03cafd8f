package app.callback;

/**
 * A piece of work that a listener runs once its condition is met.
 */
public interface Completable {
    void run();
}
