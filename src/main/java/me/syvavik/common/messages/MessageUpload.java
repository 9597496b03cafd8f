/*
 * Immutable holder of a file path and a file name, both fixed at construction.
 */
package me.syvavik.common.messages;

public class MessageUpload {
    public final String filePath;
    public final String fileName;

    public MessageUpload(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }
}
