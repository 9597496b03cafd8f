/*
 * Callback interface that receives an int reason when a host disconnects.
 */
package me.syvavik.common.messages;

public interface HostDisconnectListener {
    void disconnect(int reason);
}
