/*
 * Holds no fields; an instance carries meaning only through its type.
 */
package me.syvavik.ftpbot.events;

public class ExitActivityAttemptEvent {
    public ExitActivityAttemptEvent() {
    }
}
