package com.trilead.ssh2.userauth.keyprovider;

/**
 * KeyProvider implementation for OpenSSH private key files.
 */
public class OpenSSHKeyFile extends PKCS8KeyFile {

    /** Factory for {@link OpenSSHKeyFile}. */
    public static class Factory implements net.schmizz.sshj.common.Factory.Named {
        @Override public String getName() { return "OpenSSH"; }
        @Override public Object create() { return new OpenSSHKeyFile(); }
    }
}
