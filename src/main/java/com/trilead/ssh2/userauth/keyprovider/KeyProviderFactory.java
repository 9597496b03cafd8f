package com.trilead.ssh2.userauth.keyprovider;

import java.security.NoSuchAlgorithmException;

/**
 * Gives the key file reader for a detected key format.
 */
public final class KeyProviderFactory {
    private KeyProviderFactory() {
    }

    public static FileKeyProvider create(KeyFormat format) throws NoSuchAlgorithmException {
        switch (format) {
            case PKCS5:
                return new PKCS5KeyFile();
            case PKCS8:
                return new PKCS8KeyFile();
            case OpenSSH:
                return new OpenSSHKeyFile();
            case OpenSSHv1:
                return new PKCS8KeyFile() {
                    @Override
                    protected net.schmizz.sshj.userauth.keyprovider.FileKeyProvider reader() {
                        return new com.hierynomus.sshj.userauth.keyprovider.OpenSSHKeyV1KeyFile();
                    }
                };
            case PuTTY:
                return new PKCS8KeyFile() {
                    @Override
                    protected net.schmizz.sshj.userauth.keyprovider.FileKeyProvider reader() {
                        return new net.schmizz.sshj.userauth.keyprovider.PuTTYKeyFile();
                    }
                };
            default:
                throw new NoSuchAlgorithmException("No reader for key format " + format);
        }
    }
}
