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
 * SSH settings: login, password and an optional key pair; empty fields are left out of output.
 */
public class SshServiceModel implements ServiceSettings, Serializable, Cloneable {
    private static final String INDENT = "        ";

    public String login;
    public String password;
    public Credentials2 keyPair;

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
        return res.toString();
    }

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
