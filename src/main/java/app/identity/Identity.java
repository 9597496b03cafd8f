package app.identity;

import java.io.Serializable;

import app.billing.Credentials2;

/**
 * One saved SSH identity, as IdentityXmlParser reads it and IdentityStore writes it: an alias, the
 * login and password, and keyPair with the private key text, its file name and its passphrase.
 */
public class Identity implements Serializable {
    /** Negative until the store hands out an id. */
    public long recordId = -1;
    public String alias = "";
    public String login = "";
    public String password = "";
    public Credentials2 keyPair = new Credentials2();
    /** Key path of files written by older versions (Key); read only. */
    public String privateKeyPath;
    /** Public key path of files written by older versions (PublicKey); read only. */
    public String publicKeyPath;
}
