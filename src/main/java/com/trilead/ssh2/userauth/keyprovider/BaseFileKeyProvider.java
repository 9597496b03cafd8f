package com.trilead.ssh2.userauth.keyprovider;

import net.schmizz.sshj.userauth.password.PrivateKeyFileResource;
import net.schmizz.sshj.userauth.password.Resource;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;

/** Layer that reads private key files and provides the private key for client authentication. */
public abstract class BaseFileKeyProvider implements FileKeyProvider {

    public Resource<?> resource;
    public String password;
    public File publicKeyFile = null;

    /** Cache key pair information */
    public KeyPair kp;

    /** Read the key pair file and return the keypair that has been stored in it. */
    public abstract KeyPair readKeyPair() throws IOException;

    /** Set the private key resource, the password and the public key file. */
    public void init(File privateKeyFile, String password, File publicKeyFile) {
        resource = new PrivateKeyFileResource(privateKeyFile.getAbsoluteFile());
        this.publicKeyFile = publicKeyFile;
        this.password = password;
    }

    public PrivateKey getPrivateKey() throws IOException {
        if (kp == null) kp = readKeyPair();
        return kp.getPrivate();
    }

    /** @return always true. */
    @Override
    public boolean needsPassword() throws IOException {
        return true;
    }
}
