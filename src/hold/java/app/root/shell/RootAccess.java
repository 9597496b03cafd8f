/*
 * Keeps one static shell shared by the whole process, with changes made under a single lock.
 * hasRoot opens a shell when none exists or it lacks root, trying rooted first then unrooted, and
 * tells listeners on open and close; close discards it only while refCount is zero.
 */
package app.root.shell;

import java.util.HashSet;
import java.util.Set;

public class RootAccess {
    public static volatile Shell shell = null;
    public static volatile Integer refCount = 0;
    public static final Object lock = new Object();
    public static Set<ShellListener> listeners = new HashSet<>();

    public static Boolean hasRoot() {
        synchronized (lock) {
            if (shell == null || !shell.rooted) {
                if (shell != null) {
                    shell.close();
                }
                refCount = 0;
                shell = new Shell(true);
                if (!shell.rooted) {
                    shell.close();
                    shell = new Shell(false);
                }
                shell.callbacks.add(new Shell.ShellCallback() {
                    public void onClosed() {
                        for (ShellListener l : listeners) {
                            l.onClosed();
                        }
                    }
                });
                for (ShellListener l : listeners) {
                    l.onOpen();
                }
            }
            // After a fallback, shell stays non-null but unrooted, so this returns false and the
            // next call tries root again.
            return shell.rooted;
        }
    }

    public static void close() {
        synchronized (lock) {
            if (refCount == 0) {
                refCount = 0;
                shell.close();
                shell = null;
            }
        }
    }

    public static interface ShellListener extends Shell.ShellCallback {
        void onOpen();
    }
}
