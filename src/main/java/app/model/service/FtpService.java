/*
 * Holds the settings of a service stored under the FTPServiceViewModel type: passive mode, login,
 * password and default path. It renders them four ways: CSV rows for GroupList.toCSV, indented
 * text for GroupList.toTXT, HTML table rows for GroupList.toHTML and an XML element body for
 * GroupList.serialize. Passive mode appears in every form. The text forms skip empty values, while
 * writeXml leaves out a credential only when it is null, so an empty login is still stored. In
 * XML, login and password go through Crypto.encrypt, and GroupList.parseService reads them back by
 * matching the type written here.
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

public class FtpService implements ServiceSettings, Serializable, Cloneable {
    private static final String INDENT = "        ";

    /**
     * Written to XML only when non-empty, so an empty path comes back from GroupList.parseService
     * as null.
     */
    public String defaultPath;
    public String login;
    public String password;
    public boolean passiveMode;

    @Override
    public String toLogString(String cryptKey) {
        // Each row starts with three empty columns, so label and value fill the fourth and fifth
        // of GroupList.toCSV's five columns; for example, login bob gives ,,,"Login","bob".
        StringBuilder res = new StringBuilder();
        // StringBuilder appends the boolean as true or false, and the value is left unquoted.
        res.append(",,,\"").append("Passive mode").append("\",").append(passiveMode).append("\n");
        if (login != null && !login.isEmpty()) {
            res.append(",,,\"").append("Login").append("\",\"").append(login).append("\"\n");
        }
        if (password != null && !password.isEmpty()) {
            res.append(",,,\"").append("Password").append("\",\"").append(password).append("\"\n");
        }
        if (!TextUtils.isEmpty(defaultPath)) {
            res.append(",,,\"").append("DefaultPath").append("\",\"").append(defaultPath).append("\"\n");
        }
        return res.toString();
    }

    @Override
    public ServiceSettings cloneSettings() throws CloneNotSupportedException {
        // Object.clone copies each field. All fields are strings or a boolean, so reassigning a
        // field on the copy leaves the original unchanged.
        return (ServiceSettings) super.clone();
    }

    @Override
    public String toText(String cryptKey) {
        StringBuilder res = new StringBuilder();
        // The eight-space INDENT lines these rows up under the Port line that GroupList.toTXT
        // writes at the same depth.
        res.append(INDENT).append("Passive mode: ").append(passiveMode ? "true" : "false").append("\n");
        if (login != null && !login.isEmpty()) {
            res.append(INDENT).append("Login: ").append(login).append("\n");
        }
        if (password != null && !password.isEmpty()) {
            res.append(INDENT).append("Password: ").append(password).append("\n");
        }
        if (!TextUtils.isEmpty(defaultPath)) {
            res.append(INDENT).append("DefaultPath: ").append(defaultPath).append("\n");
        }
        return res.toString();
    }

    @Override
    public String toHtml(String cryptKey) {
        StringBuilder res = new StringBuilder();
        // Three empty cells push label and value into the last two columns of the five-column
        // table built by GroupList.toHTML.
        res.append("<tr><td colspan=\"3\"></td><td>").append("Passive mode").append(":</td><td>").append(passiveMode).append("</td></tr>\n");
        if (login != null && !login.isEmpty()) {
            res.append("<tr><td colspan=\"3\"></td><td>").append("Login").append(":</td><td>").append(TextUtils.htmlEncode(login)).append("</td></tr>\n");
        }
        if (password != null && !password.isEmpty()) {
            res.append("<tr><td colspan=\"3\"></td><td>").append("Password").append(":</td><td>").append(TextUtils.htmlEncode(password)).append("</td></tr>\n");
        }
        if (!TextUtils.isEmpty(defaultPath)) {
            res.append("<tr><td colspan=\"3\"></td><td>").append("DefaultPath").append(":</td><td>").append(TextUtils.htmlEncode(defaultPath)).append("</td></tr>\n");
        }
        return res.toString();
    }

    @Override
    public void writeXml(XmlSerializer serializer, String cryptKey) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The attribute must come before any child element, because XmlSerializer accepts
        // attributes only straight after startTag. GroupList.parseService picks the settings class
        // from this value.
        serializer.attribute(null, "xsi:type", "FTPServiceViewModel");
        serializer.startTag(null, "PassiveMode").text(passiveMode ? "true" : "false").endTag(null, "PassiveMode");
        // Only null skips the element, so an empty login is still encrypted and written.
        if (login != null) {
            serializer.startTag(null, "Login").text(Crypto.encrypt(login, cryptKey)).endTag(null, "Login");
        }
        if (password != null) {
            serializer.startTag(null, "EncryptedPassword").text(Crypto.encrypt(password, cryptKey)).endTag(null, "EncryptedPassword");
        }
        if (!TextUtils.isEmpty(defaultPath)) {
            // The path is stored in clear, unlike the two credentials.
            serializer.startTag(null, "DefaultPath").text(defaultPath).endTag(null, "DefaultPath");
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
