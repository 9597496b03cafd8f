/*
 * Starts a connection for a dialog session when run, and hands the outcome to a FileCallback2 that
 * carries the reconnect flag. The connect call is made only while the weakly referenced context is
 * still reachable; otherwise run does nothing.
 */
package app.ui.hosts;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.callback.Completable;

public final class ConnectionCallback implements Completable {
    public final ConfirmDialog.Session session;
    public final WeakReference contextRef;
    public final Context context;
    public final boolean reconnect;

    public ConnectionCallback(ConfirmDialog.Session session, WeakReference contextRef, Context context, boolean reconnect) {

        this.session = session;
        this.contextRef = contextRef;
        this.context = context;
        this.reconnect = reconnect;
    }

    @Override
    public final void run() {
        ConfirmDialog.Session session = this.session;
        WeakReference contextRef = this.contextRef;
        Context context = this.context;
        boolean reconnect = this.reconnect;

        // The weak reference serves only as a liveness check: connect receives the separately held
        // context field, not this dereferenced value.
        Context ref = (Context) contextRef.get();
        if (ref != null) {
            session.getOwner().connector.connect(context, null, null, new FileCallback2(session, reconnect));
        }
    }
}
