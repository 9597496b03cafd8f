/*
 * A one-method callback contract: implementers supply stop(), which takes no arguments and returns
 * nothing.
 */
package app.callback;

public interface Stoppable {
    void stop();
}
