/*
 * Thread that writes one command to a shell session. It bumps the session's reference count, wakes
 * waiters on the supplied lock, and sends only when session.transition(0, -1) succeeds, doing the
 * send under the session's state lock.
 */
package app.root.shell;

import android.util.Log;

import java.io.IOException;

public class CommandWriter extends Thread {
    public final ShellSession session;
    public final Object lock;
    public final String command;

    @Override
    public void run() {
        synchronized (session.referenceCounter.lock) {
            ++session.referenceCounter.count;
        }
        synchronized (lock) {
            lock.notifyAll();
        }
        synchronized (session.stateLock) {
            if (session.transition(0, -1)) {
                session.callback.onStreamStart();
                // The echo line prints the marker with the command's exit status, so output
                // readers can find where this command ended.
                String toSend = command + "\n" +
                        "    echo " + session.marker + " $?\n";
                try {
                    session.stdin.write(toSend.getBytes());
                    if (session.stdin != null) {
                        session.stdin.flush();
                    }
                } catch (IOException x) {
                    Log.w(ShellSession.TAG, x.getMessage(), x);
                }
            }
        }
    }

    public CommandWriter(ShellSession s, Object o, String c) {
        session = s;
        lock = o;
        command = c;
    }
}
