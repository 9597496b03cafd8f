package com.trilead.ssh2.userauth.keyprovider;

import java.io.IOException;

/**
 * Layer for providers that import keys from files.
 */
public interface FileKeyProvider extends KeyProvider {

    /** Request if the resource is encrypted. Encrypted resource need first to be initialized with a password. */
    boolean needsPassword() throws IOException;
}
