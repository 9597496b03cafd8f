/*
 * Immutable holder of an int progress value and an isTotal flag, both fixed at construction.
 */
package me.syvavik.common.messages;

public class MessageUploadResponse {
    public final int progress;
    public final boolean isTotal;

    public MessageUploadResponse(int progress, boolean isTotal) {
        this.progress = progress;
        this.isTotal = isTotal;
    }
}
