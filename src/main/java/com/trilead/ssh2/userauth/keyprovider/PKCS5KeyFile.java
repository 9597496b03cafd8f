/*
 * Loads a PEM private key by reading the whole resource set by init and handing the text, with the
 * stored password, to PEMDecoder. Its nested Factory lets it be created under the name "PKCS5".
 */
package com.trilead.ssh2.userauth.keyprovider;

import com.trilead.ssh2.crypto.PEMDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.KeyPair;

public class PKCS5KeyFile extends BaseFileKeyProvider {

    @Override
    public KeyPair readKeyPair() throws IOException {
        StringBuilder pem = new StringBuilder();

        // readLine strips line endings, so each line gets a "\n" added back to keep the PEM
        // block's line structure intact for the decoder. Try-with-resources closes the reader even
        // when reading fails.
        try (BufferedReader br = new BufferedReader(resource.getReader())) {
            String line;
            while ((line = br.readLine()) != null) {
                pem.append(line);
                pem.append("\n");
            }
        }

        // The password can be null, as when KeyProviderUtil calls init without a passphrase. For
        // an encrypted PEM the decoder's failure is then passed on to the caller.
        KeyPair kp = PEMDecoder.decode(pem.toString().toCharArray(), password);
        return kp;
    }

    public static class DecryptException extends IOException {
    }

    public static class FormatException extends IOException {
    }

    public static class ASN1Data {

    }

    /** Factory for {@link PKCS5KeyFile}. */
    public static class Factory implements net.schmizz.sshj.common.Factory.Named {
        @Override public String getName() { return "PKCS5"; }
        @Override public Object create() { return new PKCS5KeyFile(); }
    }

    @Override
    public String toString() {
        // Only the resource is shown, so the password never appears in the string.
        return "PKCS5KeyFile{" +
                "resource=" + resource +
                '}';
    }
}
