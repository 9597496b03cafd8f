/*
 * A one-method callback contract: implementers supply finish2(), which takes no arguments and
 * returns nothing.
 */
package app.callback;

public interface Finishable {
    void finish2();
}
