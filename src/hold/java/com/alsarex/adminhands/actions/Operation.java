package com.alsarex.adminhands.actions;

/**
 * Type of executable operation
 */
public enum Operation {
    // Execute a command line
    EXECUTE,
    // Upload files
    UPLOAD,
    // Download the file
    DOWNLOAD
}
