package app.model.service;

import android.text.TextUtils;

import app.billing.Credentials2;
import app.util3.Crypto;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlSerializer;

/**
 * SSH settings: login, password, an optional key pair with its passphrase, and whether commands
 * run through exec. Empty fields are left out of output.
 */
public class SshServiceModel implements ServiceSettings, Serializable, Cloneable {
    private static final String INDENT = "        ";

    public String login;
    public String password;
    public Credentials2 keyPair = new Credentials2();
    public boolean checkExec;

    public Credentials2 getKeyPair() {
        return keyPair;
    }

    @Override
    public String toLogString(String cryptKey) {
        StringBuilder res = new StringBuilder();
        if (login != null && !login.isEmpty()) {
            res.append(",,,\"").append("Login").append("\",\"").append(login).append("\"\n");
        }
        if (password != null && !password.isEmpty()) {
            res.append(",,,\"").append("Password").append("\",\"").append(password).append("\"\n");
        }
        if (!TextUtils.isEmpty(keyPair.privateName)) {
            res.append(",,,\"").append("Key").append("\",\"").append(keyPair.privateName).append("\"\n");
        }
        return res.toString();
    }

    @Override
    public ServiceSettings cloneSettings() throws CloneNotSupportedException {
        return (ServiceSettings) super.clone();
    }

    @Override
    public String toText(String cryptKey) {
        StringBuilder res = new StringBuilder();
        if (login != null && !login.isEmpty()) {
            res.append(INDENT).append("Login: ").append(login).append("\n");
        }
        if (password != null && !password.isEmpty()) {
            res.append(INDENT).append("Password: ").append(password).append("\n");
        }
        if (!TextUtils.isEmpty(keyPair.privateName)) {
            res.append(INDENT).append("Key: ").append(keyPair.privateName).append("\n");
        }
        return res.toString();
    }

    @Override
    public String toHtml(String cryptKey) {
        StringBuilder res = new StringBuilder();
        if (login != null && !login.isEmpty()) {
            res.append("<tr><td colspan=\"3\"></td><td>").append("Login").append(":</td><td>").append(TextUtils.htmlEncode(login)).append("</td></tr>\n");
        }
        if (password != null && !password.isEmpty()) {
            res.append("<tr><td colspan=\"3\"></td><td>").append("Password").append(":</td><td>").append(TextUtils.htmlEncode(password)).append("</td></tr>\n");
        }
        if (!TextUtils.isEmpty(keyPair.privateName)) {
            res.append("<tr><td colspan=\"3\"></td><td>").append("Key").append(":</td><td>").append(TextUtils.htmlEncode(keyPair.privateName)).append("</td></tr>\n");
        }
        return res.toString();
    }

    /**
     * The key tags are named as in the identities file.
     */
    @Override
    public void writeXml(XmlSerializer serializer, String cryptKey) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        serializer.attribute(null, "xsi:type", "SSHServiceViewModel");
        if (login != null) {
            serializer.startTag(null, "Login").text(Crypto.encrypt(login, cryptKey)).endTag(null, "Login");
        }
        if (password != null) {
            serializer.startTag(null, "EncryptedPassword").text(Crypto.encrypt(password, cryptKey)).endTag(null, "EncryptedPassword");
        }
        if (!TextUtils.isEmpty(keyPair.privatePart)) {
            serializer.startTag(null, "PrivateKeyName").text(keyPair.privateName).endTag(null, "PrivateKeyName");
            serializer.startTag(null, "EncryptedPrivateKey").text(Crypto.encrypt(keyPair.privatePart, cryptKey)).endTag(null, "EncryptedPrivateKey");
        }
        if (!TextUtils.isEmpty(keyPair.publicPart)) {
            serializer.startTag(null, "PublicKeyName").text(keyPair.publicName).endTag(null, "PublicKeyName");
            serializer.startTag(null, "EncryptedPublicKey").text(Crypto.encrypt(keyPair.publicPart, cryptKey)).endTag(null, "EncryptedPublicKey");
        }
        if (!TextUtils.isEmpty(keyPair.passPhrase)) {
            serializer.startTag(null, "KeyPass").text(Crypto.encrypt(keyPair.passPhrase, cryptKey)).endTag(null, "KeyPass");
        }
        serializer.startTag(null, "CheckExec").text(checkExec ? "true" : "false").endTag(null, "CheckExec");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
