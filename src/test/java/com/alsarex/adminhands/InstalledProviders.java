package com.alsarex.adminhands;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.spi.FileSystemProvider;

/**
 * Loads the JVM's file system providers once, outside Robolectric's sandbox, before the first test.
 * Robolectric's native runtime copies its fonts and ICU data out of its jar through a zip file
 * system, and the JDK then loads every installed provider; sshd-sftp's fails when its classes come
 * from the sandbox's class loader, and the copy would stop half done.
 */
public class InstalledProviders extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        FileSystemProvider.installedProviders();
    }
}
