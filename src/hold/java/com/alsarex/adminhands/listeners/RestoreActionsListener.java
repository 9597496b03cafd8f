/*
 * Single-method callback invoked once actions have been restored.
 */
package com.alsarex.adminhands.listeners;

public interface RestoreActionsListener {
    void restoredActions();
}
