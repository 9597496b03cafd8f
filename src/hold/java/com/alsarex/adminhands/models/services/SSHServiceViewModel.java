/*
 * Holds the SSH settings of one service entry (auth method, login, password, key path and key
 * passphrase) and converts them between several forms. The forms are an XML element read by parse
 * and written by serialize, indented text, HTML table rows and CSV rows for export, and a JSON
 * object. In the XML form, login, password and key passphrase are encrypted under a key the caller
 * supplies. parse reads the same tag names that serialize writes, but an empty key passphrase is
 * not written, so it comes back as null.
 */
package com.alsarex.adminhands.models.services;

import android.text.TextUtils;

import com.alsarex.adminhands.helpers.HostsXmlParser;

import java.io.Serializable;

import me.syvavik.common.CryptoHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SSHServiceViewModel implements SelectedServiceObject, Serializable, Cloneable {

    private static final String TAG = "SSHServiceViewModel";
    private static final String TAG_SELECTED_AUTH_METHOD = "SelectedAuthMethod";
    private static final String TAG_LOGIN = "Login";
    private static final String TAG_ENCRYPTED_PASSWORD = "EncryptedPassword";
    private static final String TAG_PUBLIC_KEY_PATH = "PublicKeyPath";
    private static final String TAG_KEY_PASS = "KeyPass";

    private String selectedAuthMethod;
    private String login;
    private String password;
    private String publicKeyPath;
    private String mKeyPass;

    /**
     * Expects the parser to sit on the start tag of the enclosing element. Each pass of the loop
     * handles one child element, and the loop ends at the first END_TAG that next() returns.
     * readTag and skipTag must therefore consume each child through its own end tag, or the loop
     * would stop early. Children may come in any order, and a repeated tag overwrites the earlier
     * value.
     */
    public static SSHServiceViewModel parse(XmlPullParser xpp, String encryptionKey) throws Exception {
        SSHServiceViewModel serviceObject = new SSHServiceViewModel();
        while (xpp.next() != XmlPullParser.END_TAG) {
            // Text and whitespace events between child elements are passed over.
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xpp.getName();
            if (name.equals(TAG_SELECTED_AUTH_METHOD)) {
                serviceObject.setSelectedAuthMethod(HostsXmlParser.readTag(xpp, TAG_SELECTED_AUTH_METHOD));
            } else if (name.equals(TAG_LOGIN)) {
                // Login, EncryptedPassword and KeyPass hold ciphertext and are decrypted with the
                // key passed in, the same one serialize used. SelectedAuthMethod and PublicKeyPath
                // are kept as plain text.
                serviceObject.setLogin(CryptoHelper.decrypt(HostsXmlParser.readTag(xpp, TAG_LOGIN), encryptionKey));
            } else if (name.equals(TAG_ENCRYPTED_PASSWORD)) {
                serviceObject.setPassword(CryptoHelper.decrypt(HostsXmlParser.readTag(xpp, TAG_ENCRYPTED_PASSWORD), encryptionKey));
            } else if (name.equals(TAG_PUBLIC_KEY_PATH)) {
                serviceObject.setPublicKeyPath(HostsXmlParser.readTag(xpp, TAG_PUBLIC_KEY_PATH));
            } else if (name.equals(TAG_KEY_PASS)) {
                serviceObject.setKeyPass(CryptoHelper.decrypt(HostsXmlParser.readTag(xpp, TAG_KEY_PASS), encryptionKey));
            } else {
                // Unknown child elements are skipped whole, so extra tags do not stop parsing.
                HostsXmlParser.skipTag(xpp);
            }
        }
        return serviceObject;
    }

    public String getSelectedAuthMethod() {
        return selectedAuthMethod;
    }

    public void setSelectedAuthMethod(String selectedAuthMethod) {
        this.selectedAuthMethod = selectedAuthMethod;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPublicKeyPath() {
        return publicKeyPath;
    }

    public void setPublicKeyPath(String publicKeyPath) {
        this.publicKeyPath = publicKeyPath;
    }

    @Override
    public void serialize(XmlSerializer xs, String encryptionKey) throws Exception {
        // XmlSerializer accepts attributes only right after a startTag, so the caller must have
        // just opened the enclosing element, and this line must stay before the child tags. The
        // xsi:type value names the concrete class.
        xs.attribute(null, "xsi:type", "SSHServiceViewModel");
        // Null fields are left out entirely, but an empty string is still written, unlike the key
        // passphrase below.
        if (this.getSelectedAuthMethod() != null) {
            xs.startTag(null, TAG_SELECTED_AUTH_METHOD).text(this.getSelectedAuthMethod()).endTag(null, TAG_SELECTED_AUTH_METHOD);
        }
        if (this.getLogin() != null) {
            xs.startTag(null, TAG_LOGIN).text(CryptoHelper.encrypt(this.getLogin(), encryptionKey)).endTag(null, TAG_LOGIN);
        }
        if (this.getPassword() != null) {
            xs.startTag(null, TAG_ENCRYPTED_PASSWORD).text(CryptoHelper.encrypt(this.getPassword(), encryptionKey)).endTag(null, TAG_ENCRYPTED_PASSWORD);
        }
        if (this.getPublicKeyPath() != null) {
            xs.startTag(null, TAG_PUBLIC_KEY_PATH).text(this.getPublicKeyPath()).endTag(null, TAG_PUBLIC_KEY_PATH);
        }
        // TextUtils.isEmpty also skips an empty passphrase, so "" is never written and parse
        // leaves the field null.
        if (!TextUtils.isEmpty(getKeyPass())) {
            xs.startTag(null, TAG_KEY_PASS).text(CryptoHelper.encrypt(this.getKeyPass(), encryptionKey)).endTag(null, TAG_KEY_PASS);
        }
    }

    @Override
    public String toTXT(String encryptionKey) throws Exception {
        // Writes one line per non-empty field, indented eight spaces; for example, login "root"
        // gives "        Login: root\n". Null and empty fields produce nothing, so an object with
        // no values returns "".
        StringBuilder sb = new StringBuilder();
        if (this.getSelectedAuthMethod() != null && !this.getSelectedAuthMethod().isEmpty()) {
            sb.append("        ").append("Selected auth method: ").append(this.getSelectedAuthMethod()).append("\n");
        }
        if (this.getLogin() != null && !this.getLogin().isEmpty()) {
            sb.append("        ").append("Login: ").append(this.getLogin()).append("\n");
        }
        if (this.getPassword() != null && !this.getPassword().isEmpty()) {
            sb.append("        ").append("Password: ").append(this.getPassword()).append("\n");
        }
        if (this.getPublicKeyPath() != null && !this.getPublicKeyPath().isEmpty()) {
            sb.append("        ").append("Public key path: ").append(this.getPublicKeyPath()).append("\n");
        }
        if (!TextUtils.isEmpty(getKeyPass())) {
            sb.append("        ").append("Key password: ").append(this.getKeyPass()).append("\n");
        }
        return sb.toString();
    }

    @Override
    public String toHTML(String encryptionKey) throws Exception {
        // Each row starts with three empty cells joined by colspan, so the label and value land in
        // the fourth and fifth columns. Values are HTML-escaped, for example "a<b" becomes
        // "a&lt;b", while the labels are fixed text.
        StringBuilder sb = new StringBuilder();
        if (this.getSelectedAuthMethod() != null && !this.getSelectedAuthMethod().isEmpty()) {
            sb.append("<tr><td colspan=\"3\"></td><td>Selected auth method:</td><td>").append(TextUtils.htmlEncode(this.getSelectedAuthMethod())).append("</td></tr>\n");
        }
        if (this.getLogin() != null && !this.getLogin().isEmpty()) {
            sb.append("<tr><td colspan=\"3\"></td><td>Login:</td><td>").append(TextUtils.htmlEncode(this.getLogin())).append("</td></tr>\n");
        }
        if (this.getPassword() != null && !this.getPassword().isEmpty()) {
            sb.append("<tr><td colspan=\"3\"></td><td>Password:</td><td>").append(TextUtils.htmlEncode(this.getPassword())).append("</td></tr>\n");
        }
        if (this.getPublicKeyPath() != null && !this.getPublicKeyPath().isEmpty()) {
            sb.append("<tr><td colspan=\"3\"></td><td>Public key path:</td><td>").append(TextUtils.htmlEncode(this.getPublicKeyPath())).append("</td></tr>\n");
        }
        if (!TextUtils.isEmpty(getKeyPass())) {
            sb.append("<tr><td colspan=\"3\"></td><td>Key password:</td><td>").append(TextUtils.htmlEncode(this.getKeyPass())).append("</td></tr>\n");
        }
        return sb.toString();
    }

    @Override
    public String toCSV(String encryptionKey) throws Exception {
        // Each row leaves the first three columns empty, then quotes the label and the value. For
        // example, login root gives ,,,"Login","root" followed by a newline. The value goes
        // between the quotes as is.
        StringBuilder sb = new StringBuilder();
        if (this.getSelectedAuthMethod() != null && !this.getSelectedAuthMethod().isEmpty()) {
            sb.append(",,,\"Selected auth method\",").append("\"").append(this.getSelectedAuthMethod()).append("\"\n");
        }
        if (this.getLogin() != null && !this.getLogin().isEmpty()) {
            sb.append(",,,\"Login\",").append("\"").append(this.getLogin()).append("\"\n");
        }
        if (this.getPassword() != null && !this.getPassword().isEmpty()) {
            sb.append(",,,\"Password\",").append("\"").append(this.getPassword()).append("\"\n");
        }
        if (this.getPublicKeyPath() != null && !this.getPublicKeyPath().isEmpty()) {
            sb.append(",,,\"Public key path\",").append("\"").append(this.getPublicKeyPath()).append("\"\n");
        }
        if (!TextUtils.isEmpty(getKeyPass())) {
            sb.append(",,,\"Key password\",").append("\"").append(this.getKeyPass()).append("\"\n");
        }
        return sb.toString();
    }

    @Override
    public boolean isAvailable() {
        // Only a non-empty login counts; the password and key settings have no effect on
        // availability.
        return this.getLogin() != null && !this.getLogin().isEmpty();
    }

    @Override
    public SelectedServiceObject clone() throws CloneNotSupportedException {
        // Object.clone copies the field references, and every field is an immutable String, so the
        // clone shares no mutable state with the original.
        return (SelectedServiceObject) super.clone();
    }

    @Override
    public String getJSONString() throws JSONException {
        JSONObject jso = new JSONObject();
        // The "type" key tags the JSON with the service kind. Unlike the XML form, login, password
        // and key passphrase go in as plain text, and the JSON keys differ from the XML tag names.
        jso.put("type", "SSH");
        jso.put("selectedAuthMethod", this.selectedAuthMethod);
        jso.put("login", this.login);
        jso.put("password", this.password);
        jso.put("publicKeyPath", this.publicKeyPath);
        jso.put("keyPass", getKeyPass());
        return jso.toString();
    }

    /**
     * A missing key is read back as null, matching the null fields that getJSONString() leaves
     * out.
     */
    @Override
    public void parseJSONObject(JSONObject jso) throws JSONException {
        // The "type" key is not read here; only the five value keys are.
        this.login = jso.optString("login", null);
        this.password = jso.optString("password", null);
        this.selectedAuthMethod = jso.optString("selectedAuthMethod", null);
        this.publicKeyPath = jso.optString("publicKeyPath", null);
        this.setKeyPass(jso.optString("keyPass", null));
    }

    public String getKeyPass() {
        return mKeyPass;
    }

    public void setKeyPass(String keyPass) {
        mKeyPass = keyPass;
    }
}
