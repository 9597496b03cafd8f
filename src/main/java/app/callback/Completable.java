package app.callback;

/**
 * An action held back until something else (a permission, a confirmation) is done.
 */
public interface Completable {
    void run();
}
