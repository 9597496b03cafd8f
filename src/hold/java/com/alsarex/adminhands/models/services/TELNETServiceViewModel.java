/*
 * Holds the Telnet settings of one service entry (login, password and prompt). It converts them
 * between an XML element, with login and password encrypted under a key the caller supplies,
 * export text, HTML and CSV rows, and JSON tagged with type "TELNET". It uses the same element and
 * row layout as the SSH model, with fewer fields, and counts as available whatever its contents.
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

public class TELNETServiceViewModel implements SelectedServiceObject, Serializable, Cloneable {

    private static final String TAG_LOGIN = "Login";
    private static final String TAG_ENCRYPTED_PASSWORD = "EncryptedPassword";
    private static final String TAG_PROMPT = "Prompt";

    private String login;
    private String password;
    private String prompt;

    /**
     * Uses the same loop as the SSH parser: it starts on the enclosing start tag, handles one
     * child per pass and ends at the first END_TAG that next() returns. It relies on readTag and
     * skipTag consuming each child through its end tag. A repeated tag keeps the last value, and
     * unknown tags are skipped.
     */
    public static TELNETServiceViewModel parse(XmlPullParser xpp, String encryptionKey) throws Exception {
        TELNETServiceViewModel serviceObject = new TELNETServiceViewModel();
        while (xpp.next() != XmlPullParser.END_TAG) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xpp.getName();
            if (name.equals(TAG_LOGIN)) {
                // Login and EncryptedPassword are decrypted with the key passed in, while Prompt
                // is stored as plain text.
                serviceObject.setLogin(CryptoHelper.decrypt(HostsXmlParser.readTag(xpp, TAG_LOGIN), encryptionKey));
            } else if (name.equals(TAG_ENCRYPTED_PASSWORD)) {
                serviceObject.setPassword(CryptoHelper.decrypt(HostsXmlParser.readTag(xpp, TAG_ENCRYPTED_PASSWORD), encryptionKey));
            } else if (name.equals(TAG_PROMPT)) {
                serviceObject.setPrompt(HostsXmlParser.readTag(xpp, TAG_PROMPT));
            } else {
                HostsXmlParser.skipTag(xpp);
            }
        }
        return serviceObject;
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

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    @Override
    public void serialize(XmlSerializer xs, String encryptionKey) throws Exception {
        // Must directly follow the caller's startTag, since XmlSerializer takes attributes only
        // before any child content. Null fields are omitted below, but empty strings are still
        // written and encrypted.
        xs.attribute(null, "xsi:type", "TELNETServiceViewModel");
        if (this.getLogin() != null) {
            xs.startTag(null, TAG_LOGIN).text(CryptoHelper.encrypt(this.getLogin(), encryptionKey)).endTag(null, TAG_LOGIN);
        }
        if (this.getPassword() != null) {
            xs.startTag(null, TAG_ENCRYPTED_PASSWORD).text(CryptoHelper.encrypt(this.getPassword(), encryptionKey)).endTag(null, TAG_ENCRYPTED_PASSWORD);
        }
        if (this.getPrompt() != null) {
            xs.startTag(null, TAG_PROMPT).text(this.getPrompt()).endTag(null, TAG_PROMPT);
        }
    }

    @Override
    public String toTXT(String encryptionKey) throws Exception {
        // Writes one eight-space-indented line per non-empty field; for example, prompt "$" gives
        // "        Prompt: $\n". An object whose fields are all null or empty returns "".
        StringBuilder sb = new StringBuilder();
        if (this.getLogin() != null && !this.getLogin().isEmpty()) {
            sb.append("        ").append("Login: ").append(this.getLogin()).append("\n");
        }
        if (this.getPassword() != null && !this.getPassword().isEmpty()) {
            sb.append("        ").append("Password: ").append(this.getPassword()).append("\n");
        }
        if (this.getPrompt() != null && !this.getPrompt().isEmpty()) {
            sb.append("        ").append("Prompt: ").append(this.getPrompt()).append("\n");
        }
        return sb.toString();
    }

    @Override
    public String toHTML(String encryptionKey) throws Exception {
        // Each row has three empty cells joined by colspan, then the fixed label and the
        // HTML-escaped value, so "a&b" appears as "a&amp;b".
        StringBuilder sb = new StringBuilder();
        if (this.getLogin() != null && !this.getLogin().isEmpty()) {
            sb.append("<tr><td colspan=\"3\"></td><td>Login:</td><td>").append(TextUtils.htmlEncode(this.getLogin())).append("</td></tr>\n");
        }
        if (this.getPassword() != null && !this.getPassword().isEmpty()) {
            sb.append("<tr><td colspan=\"3\"></td><td>Password:</td><td>").append(TextUtils.htmlEncode(this.getPassword())).append("</td></tr>\n");
        }
        if (this.getPrompt() != null && !this.getPrompt().isEmpty()) {
            sb.append("<tr><td colspan=\"3\"></td><td>Prompt:</td><td>").append(TextUtils.htmlEncode(this.getPrompt())).append("</td></tr>\n");
        }
        return sb.toString();
    }

    @Override
    public String toCSV(String encryptionKey) throws Exception {
        // Uses the same column layout as the HTML rows: three empty columns, then the quoted label
        // and value, for example ,,,"Login","admin" followed by a newline.
        StringBuilder sb = new StringBuilder();
        if (this.getLogin() != null && !this.getLogin().isEmpty()) {
            sb.append(",,,\"Login\",").append("\"").append(this.getLogin()).append("\"\n");
        }
        if (this.getPassword() != null && !this.getPassword().isEmpty()) {
            sb.append(",,,\"Password\",").append("\"").append(this.getPassword()).append("\"\n");
        }
        if (this.getPrompt() != null && !this.getPrompt().isEmpty()) {
            sb.append(",,,\"Prompt\",").append("\"").append(this.getPrompt()).append("\"\n");
        }
        return sb.toString();
    }

    @Override
    public boolean isAvailable() {
        // Always available, even with no login, unlike the SSH model, which requires a non-empty
        // login.
        return true;
    }

    @Override
    public SelectedServiceObject clone() throws CloneNotSupportedException {
        // Makes a shallow copy; all three fields are immutable Strings, so the copy and the
        // original share nothing that can change.
        return (SelectedServiceObject) super.clone();
    }

    @Override
    public String getJSONString() throws JSONException {
        JSONObject jso = new JSONObject();
        // org.json's put removes a key whose value is null, so null fields are absent from the
        // output rather than written as JSON null.
        jso.put("type", "TELNET");
        jso.put("login", this.login);
        jso.put("password", this.password);
        jso.put("prompt", this.prompt);
        return jso.toString();
    }

    /**
     * A missing key reads back as null, matching a field that was null when written.
     */
    @Override
    public void parseJSONObject(JSONObject jso) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // gives a null field. The "type" key is not read here.
        this.login = jso.isNull("login") ? null : jso.getString("login");
        this.password = jso.isNull("password") ? null : jso.getString("password");
        this.prompt = jso.isNull("prompt") ? null : jso.getString("prompt");
    }
}
