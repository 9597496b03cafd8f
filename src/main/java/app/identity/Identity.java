package app.identity;

import java.io.Serializable;

import app.billing.Credentials2;

/**
 * One saved SSH identity, as IdentityXmlParser reads it and IdentityStore writes it. The field
 * names follow the parser and the screens that show them: login holds the alias (the row title),
 * password holds the user name (the row subtitle and the host editor's spinner label), passphrase
 * holds the password, and keyPair holds the private key text, its file name and its passphrase.
 */
public class Identity implements Serializable {
    /** Negative until the store hands out an id. */
    public long recordId = -1;
    /** Alias shown as the row title; written as Alias. */
    public String login = "";
    /** User name; written as Login. */
    public String password = "";
    /** Password of the user; written encrypted as Password. */
    public String passphrase = "";
    public Credentials2 keyPair = new Credentials2();
    /** Key path of files written by older versions (Key); read only. */
    public String privateKeyPath;
    /** Public key path of files written by older versions (PublicKey); read only. */
    public String publicKeyPath;
}
