/*
 * A one-method callback contract: implementers supply dismiss(), which takes no arguments and
 * returns nothing.
 */
package app.callback;

public interface Dismissable {
    void dismiss();
}
