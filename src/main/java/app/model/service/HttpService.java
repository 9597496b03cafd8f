/*
 * Holds the settings of a service stored under the HTTPServiceViewModel type: whether requests use
 * POST, whether they authenticate, and the credentials. It renders them as CSV rows for
 * GroupList.toCSV, indented text for GroupList.toTXT, HTML table rows for GroupList.toHTML and an
 * XML element body for GroupList.serialize. Both flags appear in every form. Login and password
 * appear in text only when non-empty, but in XML whenever they are non-null, encrypted with
 * Crypto.
 */
package app.model.service;

import android.text.TextUtils;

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

public class HttpService implements ServiceSettings, Serializable, Cloneable {
    private static final String INDENT = "        ";

    public boolean isAuth;
    public boolean isPost;
    public String login;
    public String password;

    @Override
    public String toLogString(String cryptKey) {
        StringBuilder res = new StringBuilder();
        // The flags come first and are unquoted. Each row has three empty columns so that label
        // and value fill columns four and five, e.g. ,,,"Is auth?",true.
        res.append(",,,\"").append("Is POST instead of GET?").append("\",").append(isPost ? "true" : "false").append("\n");
        res.append(",,,\"").append("Is auth?").append("\",").append(isAuth ? "true" : "false").append("\n");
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
        // Makes a field-by-field copy. Since the fields are only booleans and strings, reassigning
        // a field on the copy does not touch the original.
        return (ServiceSettings) super.clone();
    }

    @Override
    public String toText(String cryptKey) {
        StringBuilder res = new StringBuilder();
        // The eight-space indent matches the Port line that GroupList.toTXT writes above these
        // lines.
        res.append(INDENT).append("Is POST instead of GET? ").append(isPost ? "true" : "false").append("\n");
        res.append(INDENT).append("Is auth? ").append(isAuth ? "true" : "false").append("\n");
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
        // Three empty cells put label and value in the last two columns of GroupList.toHTML's
        // five-column table.
        res.append("<tr><td colspan=\"3\"></td><td>").append("Is POST instead of GET?").append("</td><td>")
                .append(isPost ? "true" : "false").append("</td></tr>\n");
        res.append("<tr><td colspan=\"3\"></td><td>").append("Is auth?").append("</td><td>")
                .append(isAuth ? "true" : "false").append("</td></tr>\n");
        if (login != null && !login.isEmpty()) {
            // Credentials are HTML-encoded, so characters such as < or & show as text.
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
        serializer.attribute(null, "xsi:type", "HTTPServiceViewModel");
        // Both flags are always written. GroupList.parseService reads a missing value, or any
        // value other than true, as false.
        serializer.startTag(null, "IsAuth").text(isAuth ? "true" : "false").endTag(null, "IsAuth");
        serializer.startTag(null, "IsPost").text(isPost ? "true" : "false").endTag(null, "IsPost");
        // Only null skips the element, so an empty login is still encrypted and stored.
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
        // Always enabled, so Host.getValidServices and Host.findService can return this service
        // when the host has an address.
        return true;
    }
}
