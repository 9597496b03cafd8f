/*
 * Single-method callback invoked once hosts have been restored.
 */
package com.alsarex.adminhands.listeners;

public interface RestoreHostsListener {
    void restoredHosts();
}
