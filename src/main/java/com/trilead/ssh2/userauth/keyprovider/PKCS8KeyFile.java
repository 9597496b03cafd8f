package com.trilead.ssh2.userauth.keyprovider;

import net.schmizz.sshj.userauth.password.PasswordUtils;

import java.io.IOException;
import java.security.KeyPair;

/**
 * Reads PKCS#8 and OpenSSH PEM private keys (encrypted or not) through sshj's key file of the
 * same name; subclasses for other formats hand over another sshj key file.
 */
public class PKCS8KeyFile extends BaseFileKeyProvider {

    /** The sshj reader for this format. */
    protected net.schmizz.sshj.userauth.keyprovider.FileKeyProvider reader() {
        return new net.schmizz.sshj.userauth.keyprovider.PKCS8KeyFile();
    }

    @Override
    public KeyPair readKeyPair() throws IOException {
        net.schmizz.sshj.userauth.keyprovider.FileKeyProvider reader = reader();
        if (password == null) {
            reader.init(resource.getReader());
        } else {
            reader.init(resource.getReader(), PasswordUtils.createOneOff(password.toCharArray()));
        }
        return new KeyPair(reader.getPublic(), reader.getPrivate());
    }

    public static class Factory implements net.schmizz.sshj.common.Factory.Named {
        @Override public String getName() { return "PKCS8"; }
        @Override public Object create() { return new PKCS8KeyFile(); }
    }
}
