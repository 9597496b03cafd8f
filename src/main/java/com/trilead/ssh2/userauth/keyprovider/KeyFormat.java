package com.trilead.ssh2.userauth.keyprovider;

/**
 * Represents the various formats of key files that can be loaded.
 */
public enum KeyFormat { PKCS5, PKCS8, OpenSSH, OpenSSHv1, PuTTY, SSHv1, Unknown }
