package me.syvavik.ftpbot.events;

/**
 * Event for close connection
 */
public class CloseConnectionEvent {
    /**
     * Carries no data; its type alone is the signal.
     */
    public CloseConnectionEvent() {
    }
}
