/*
 * Single-method callback invoked once identities have been restored.
 */
package com.alsarex.adminhands.listeners;

public interface RestoreIdentitiesListener {
    void restoredIdentities();
}
