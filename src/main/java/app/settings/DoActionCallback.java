/*
 * Adapts a Kotlin no-argument function into a Completable, so running the callback invokes the
 * wrapped function and discards its return value.
 */
package app.settings;

import app.callback.Completable;

import kotlin.jvm.functions.Function0;

public final class DoActionCallback implements Completable {

    public final Function0 doAction;

    public DoActionCallback(Function0 doAction) {
        this.doAction = doAction;
    }

    @Override
    public final void run() {
        doAction.invoke();
    }
}
