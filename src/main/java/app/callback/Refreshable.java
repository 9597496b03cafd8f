/*
 * A one-method callback contract: implementers supply refresh(), which takes no arguments and
 * returns nothing.
 */
package app.callback;

public interface Refreshable {
    void refresh();
}
