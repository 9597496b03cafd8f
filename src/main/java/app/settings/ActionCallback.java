/*
 * Adapts a Kotlin no-argument function to the Completable interface, so running the callback
 * invokes the function and discards whatever it returns.
 */
package app.settings;

import app.callback.Completable;

import kotlin.jvm.functions.Function0;

public final class ActionCallback implements Completable {
    public final Function0<?> doAction;

    public ActionCallback(Function0<?> doAction) {
        this.doAction = doAction;
    }

    @Override // app.callback.Completable
    public final void run() {
        this.doAction.invoke();
    }
}
