/*
 * Single-method callback that implementers use to react to a back press.
 */
package com.alsarex.adminhands.listeners;

public interface OnBackListener {
    void onBackPressed();
}
