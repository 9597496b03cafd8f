/*
 * Static helpers that work out a private key file's format from its first non-blank line and then,
 * for most formats, get a provider from KeyProviderFactory, call init on it and read the key
 * through it. detectFormat is the first step of loadKeyPair, getKeyType, checkKeyIntegrity and
 * isFileEncrypted. loadKeyPair, checkKeyIntegrity and isFileEncrypted stop on SSHv1 and Unknown
 * before any provider is created. loadKeyPair and isFileEncrypted pass failures on as exceptions,
 * while getKeyType turns every outcome, including failed decryption, into a display string.
 */
package com.trilead.ssh2.userauth.keyprovider;

import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.common.KeyType;
import com.trilead.ssh2.signature.DSASHA1Verify;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import org.bouncycastle.openssl.PasswordException;

public class KeyProviderUtil {

    /**
     * Opens the key file, determines its format and returns a {@link KeyFormat} instance as appropriate or
     * {@link KeyFormat#Unknown} if it cannot be determined.
     *
     * @param keyFile The file to read.
     * @return The format of the key.
     * @throws IOException on error opening or reading the file, or if the file is empty.
     */
    public static KeyFormat detectFormat(File keyFile) throws IOException {
        final FileReader reader = new FileReader(keyFile);
        // The sibling check looks for "<path>.pub" or "<path>-cert.pub". It only matters for PEM
        // headers that are neither OPENSSH nor PKCS8. For example, "-----BEGIN RSA PRIVATE
        // KEY-----" becomes OpenSSH when id_rsa.pub exists next to the key, and PKCS5 when it does
        // not.
        final boolean sshj = new File(keyFile + ".pub").exists() || new File(keyFile + "-cert.pub").exists();
        String header = null;
        final BufferedReader br = new BufferedReader(reader);
        try {
            // Leading blank or whitespace-only lines are skipped, so header ends up as the first
            // non-blank trimmed line. It stays null only when the file has no such line.
            while ((header = br.readLine()) != null) {
                header = header.trim();
                if (!header.isEmpty()) {
                    break;
                }
            }
        } finally {
            IOUtils.closeQuietly(br);
        }

        if (header == null) {
            throw new IOException("Empty file");
        }

        KeyFormat format = KeyFormat.Unknown;
        // A PEM header must both start with the BEGIN marker and end with "PRIVATE KEY-----". Any
        // other first line drops through to the PuTTY and SSHv1 checks, or stays Unknown.
        if (header.startsWith("-----BEGIN") && header.endsWith("PRIVATE KEY-----")) {
            // The OPENSSH check comes first, so a new-format OpenSSH key is never classed as PKCS8
            // or PKCS5, whatever .pub files exist.
            if (header.contains("OPENSSH PRIVATE KEY-----")) {
                format = KeyFormat.OpenSSHv1;
            } else if (sshj) {
                if (header.contains("BEGIN PRIVATE KEY") || header.contains("BEGIN ENCRYPTED PRIVATE KEY")) {
                    format = KeyFormat.PKCS8;
                } else {
                    format = KeyFormat.OpenSSH;
                }
            } else {
                if (header.contains("BEGIN PRIVATE KEY") || header.contains("BEGIN ENCRYPTED PRIVATE KEY")) {
                    format = KeyFormat.PKCS8;
                } else {
                    format = KeyFormat.PKCS5;
                }
            }
        } else if (header.startsWith("PuTTY-User-Key-File-")) {
            format = KeyFormat.PuTTY;
        } else if (header.startsWith("SSH PRIVATE KEY FILE FORMAT 1.1")) {
            format = KeyFormat.SSHv1;
        }

        return format;
    }


    /**
     * Loads a key pair from the file and returns it.
     *
     * @param privateKeyFile the private key file.
     * @param passphrase the private key passphrase, if required.
     * @param publicKeyFile the public key file, if any.
     * @return The contents of privateKeyFile.
     * @throws IOException if the file could not be read or its format is obsolete.
     */
    public static KeyPair loadKeyPair(File privateKeyFile, String passphrase, File publicKeyFile)
            throws IOException {
        final KeyFormat format = detectFormat(privateKeyFile);
        if (format == KeyFormat.SSHv1)
            throw new IOException("Key file format is obsolete.");
        if (format == KeyFormat.Unknown)
            throw new IllegalArgumentException("Unknown key format");

        FileKeyProvider base;
        try {
            base = KeyProviderFactory.create(format);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unknown key format");
        }

        // The cast assumes every provider the factory returns extends BaseFileKeyProvider, because
        // init and the kp field live there.
        BaseFileKeyProvider fileKeyProvider = (BaseFileKeyProvider) base;

        fileKeyProvider.init(privateKeyFile, passphrase, publicKeyFile);

        // Reading only when nothing is cached means the getPrivateKey call below reuses this same
        // pair instead of parsing the file a second time.
        KeyPair keyPair = fileKeyProvider.kp;
        if (keyPair == null) {
            keyPair = fileKeyProvider.readKeyPair();
            fileKeyProvider.kp = keyPair;
        }

        return new KeyPair(keyPair.getPublic(), fileKeyProvider.getPrivateKey());
    }

    public static String getKeyType(File keyFile){
        KeyFormat format = null;
        try {
            format = KeyProviderUtil.detectFormat(keyFile);
            if (format == KeyFormat.Unknown) {
                return "Unknown key type";
            } else if (format == KeyFormat.PKCS8) {
                return format.toString();
            }

            FileKeyProvider base;
            try {
                // The factory is called before the PuTTY branch, so a PuTTY file whose provider
                // cannot be created reports "Unsupported key format" rather than its PuTTY type.
                base = KeyProviderFactory.create(format);
            } catch (NoSuchAlgorithmException e) {
                return "Unsupported key format";
            }

            if (format == KeyFormat.PuTTY) {
                try {
                    return KeyProviderUtil.getPuttyKeyType(keyFile);
                } catch (Exception e) {
                    return "Unknown key type";
                }
            }

            BaseFileKeyProvider fileKeyProvider = (BaseFileKeyProvider) base;

            // No passphrase is given, so an encrypted key fails while it is read, and the catch
            // clauses below map that failure to "Encrypted Key".
            fileKeyProvider.init(keyFile, null, null);
            return KeyType.fromKey(fileKeyProvider.getPrivateKey()).toString();
        } catch (PasswordException e) {
            return "Encrypted Key";
        } catch (IOException e) {
            // Only these two exact messages are treated as an encrypted key; any other I/O
            // failure, or a null message, gives "Unknown key type".
            boolean ret = (e.getMessage() != null) &&
                    (e.getMessage().equals("The checkInts differed, the key was not correctly decoded.") ||
                    e.getMessage().equals("PEM is encrypted, but no password was specified"));
            return ret ? "Encrypted Key" : "Unknown key type";
        } catch (Exception e) {
            return "Unknown key type";
        }
    }

    public static String readKeyHeader(File keyFile){
            String line1 = "";
            try
            {
                FileInputStream fstream = new FileInputStream(keyFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
                // Only the first space-separated token of the first line is returned. For example,
                // "PuTTY-User-Key-File-2: ssh-rsa" yields "PuTTY-User-Key-File-2:". An empty file
                // makes readLine return null, and the catch then leaves the result as "".
                String[] tok = br.readLine().split(" ");
                String first = tok.length > 0 ? tok[0] : "";
                br.close();
                line1 = first;
            }catch (Exception e){
            }
            return line1;
    }

    public static String getPuttyKeyType(File keyFile) throws IOException{
        FileInputStream fstream = new FileInputStream(keyFile);
        BufferedInputStream bis = new BufferedInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(bis));
        try {
            String line1 = br.readLine(); // Putty-User-Key-File-2: ssh-rsa
            String line2 = br.readLine(); // Encryption: aes256-cbc
            // This takes the second space-separated token of each of the first two lines.
            // "ssh-rsa" becomes "PuTTY ssh-rsa", and any encryption value other than "none"
            // appends " encrypted". A missing line or token throws, and getKeyType maps that to
            // "Unknown key type".
            String type = line1.split(" ")[1];
            type = "PuTTY " + type;
            if(!line2.split(" ")[1].equals("none"))
                type = type + " encrypted";
            return type;
        } finally {
            IOUtils.closeQuietly(br);
        }
    }

    /** Returns true only when loading or signing with the key fails with a "valueN must be" error. */
    public static boolean checkKeyIntegrity(File keyFile){
        try {
            KeyFormat format = KeyProviderUtil.detectFormat(keyFile);
            if (format == KeyFormat.SSHv1)
                return false;
            if (format == KeyFormat.Unknown)
                return false;

            FileKeyProvider base;
            try {
                base = KeyProviderFactory.create(format);
            }catch (NoSuchAlgorithmException e) {
                return false;
            }

            BaseFileKeyProvider fileKeyProvider = (BaseFileKeyProvider) base;

            fileKeyProvider.init(keyFile, null, null);
            PrivateKey key = fileKeyProvider.getPrivateKey();
            // A DSA key is also used to sign a fixed test payload and the signature is thrown
            // away. This lets a problem with the key values surface as an exception that the catch
            // below inspects.
            if(KeyType.fromKey(key) == KeyType.DSA){
                byte[] t = "test".getBytes();
                DSASHA1Verify.get().generateSignature(t, key, new SecureRandom());
            }
            // Reaching here means loading, and signing for DSA, succeeded without an error.
            return false;
        }catch (Exception e) {
            return (e.getMessage() != null) &&
                (e.getMessage().contains("valueN must be"));
        }
    }

    public static boolean isFileEncrypted(File keyFile) throws IOException{
            final KeyFormat format = KeyProviderUtil.detectFormat(keyFile);
        if (format == KeyFormat.SSHv1)
            throw new IOException("Key file format is obsolete.");
        if (format == KeyFormat.Unknown)
            throw new IllegalArgumentException("Unknown key format");

        FileKeyProvider base;
        try {
            base = KeyProviderFactory.create(format);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unknown key format");
        }

        BaseFileKeyProvider fileKeyProvider = (BaseFileKeyProvider) base;
        fileKeyProvider.init(keyFile, null, null);

        // The answer comes from the provider's needsPassword. BaseFileKeyProvider returns true
        // there, so a provider that does not override it reports every file as encrypted.
        return fileKeyProvider.needsPassword();
    }
}
