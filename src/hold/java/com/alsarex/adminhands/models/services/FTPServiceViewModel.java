/*
 * Holds FTP connection settings (a passive mode flag, a login and a password) as the
 * SelectedServiceObject variant that ServiceViewModel creates for xsi:type "FTPServiceViewModel"
 * in XML or type "FTP" in JSON. When written to or read from XML, the credentials pass through
 * CryptoHelper with the caller's passwordForEncrypt, while the JSON and the text exports carry
 * them as the plain field values. Each export method emits rows aligned with the layout
 * ServiceViewModel uses for its own name and port rows.
 */
package com.alsarex.adminhands.models.services;

import com.alsarex.adminhands.helpers.HostsXmlParser;

import java.io.Serializable;

import me.syvavik.common.CryptoHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class FTPServiceViewModel implements SelectedServiceObject, Serializable, Cloneable {
    private boolean passiveMode;
    private String login;
    private String password;

    /**
     * Called with the parser on the SelectedServiceObject start tag, it reads child elements until
     * that element's end tag. Elements absent from the XML leave login and password null and
     * passive mode false.
     */
    public static FTPServiceViewModel parse(XmlPullParser parser, String passwordForEncrypt) throws Exception {
        FTPServiceViewModel fSVM = new FTPServiceViewModel();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("PassiveMode")) {
                // Only the exact text "true" sets passive mode; "True", "1" or an empty element
                // all give false.
                fSVM.setPassiveMode(HostsXmlParser.readTag(parser, "PassiveMode").equals("true"));
            } else if (name.equals("Login")) {
                // Login and password are passed through CryptoHelper.decrypt with
                // passwordForEncrypt, the counterpart of the encrypt calls in serialize.
                fSVM.setLogin(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, "Login"), passwordForEncrypt));
            } else if (name.equals("EncryptedPassword")) {
                fSVM.setPassword(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, "EncryptedPassword"), passwordForEncrypt));
            } else {
                HostsXmlParser.skipTag(parser);
            }
        }
        return fSVM;
    }

    public boolean getPassiveMode() {
        return passiveMode;
    }

    public void setPassiveMode(boolean passiveMode) {
        this.passiveMode = passiveMode;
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

    /**
     * FTP services always report available, so ServiceViewModel.isAvailable is true whenever one
     * is attached.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void serialize(XmlSerializer xmlSerializer, String passwordForEncrypt) throws Exception {
        // Must be the first write after the caller's startTag, since XmlSerializer accepts
        // attributes only before any text or child element.
        xmlSerializer.attribute(null, "xsi:type", "FTPServiceViewModel");
        // Passive mode is always written, while login and password are written only when non-null;
        // an empty string is still written and round-trips as empty.
        xmlSerializer.startTag(null, "PassiveMode").text(getPassiveMode() ? "true" : "false").endTag(null, "PassiveMode");
        if (getLogin() != null) {
            xmlSerializer.startTag(null, "Login").text(CryptoHelper.encrypt(getLogin(), passwordForEncrypt)).endTag(null, "Login");
        }
        if (getPassword() != null) {
            xmlSerializer.startTag(null, "EncryptedPassword").text(CryptoHelper.encrypt(getPassword(), passwordForEncrypt)).endTag(null, "EncryptedPassword");
        }
    }

    @Override
    public String toTXT(String passwordForEncrypt) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("        ").append("Passive mode: ").append(getPassiveMode() ? "true" : "false").append("\n");
        // Null and empty credentials are both left out of the text, HTML and CSV exports, unlike
        // serialize, which writes empty ones.
        if (getLogin() != null && !getLogin().isEmpty()) {
            stringBuilder.append("        ").append("Login: ").append(getLogin()).append("\n");
        }
        if (getPassword() != null && !getPassword().isEmpty()) {
            stringBuilder.append("        ").append("Password: ").append(getPassword()).append("\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public String toHTML(String passwordForEncrypt) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<tr><td colspan=\"3\"></td><td>").append("Passive mode:").append("</td><td>").append(getPassiveMode()).append("</td></tr>\n");
        if (getLogin() != null && !getLogin().isEmpty()) {
            stringBuilder.append("<tr><td colspan=\"3\"></td><td>").append("Login:").append("</td><td>").append(getLogin()).append("</td></tr>\n");
        }
        if (getPassword() != null && !getPassword().isEmpty()) {
            stringBuilder.append("<tr><td colspan=\"3\"></td><td>").append("Password:").append("</td><td>").append(getPassword()).append("</td></tr>\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public String toCSV(String passwordForEncrypt) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        // The boolean is appended unquoted as true or false, while labels and text values are
        // wrapped in quotes.
        stringBuilder.append(",,,\"Passive mode\",").append(getPassiveMode()).append("\n");
        if (getLogin() != null && !getLogin().isEmpty()) {
            stringBuilder.append(",,,\"Login\",\"").append(getLogin()).append("\"\n");
        }
        if (getPassword() != null && !getPassword().isEmpty()) {
            stringBuilder.append(",,,\"Password\",\"").append(getPassword()).append("\"\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public SelectedServiceObject clone() throws CloneNotSupportedException {
        // Object.clone copies the three fields; the strings are shared, which is enough because
        // they are immutable.
        return (SelectedServiceObject) super.clone();
    }

    @Override
    public String getJSONString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The "type" key tells ServiceViewModel.parseJSONObject which class to build; org.json's
        // put with a null value removes the key, so a null login or password is left out.
        jsonObject.put("type", "FTP");
        jsonObject.put("passiveMode", passiveMode);
        jsonObject.put("login", login);
        jsonObject.put("password", password);
        return jsonObject.toString();
    }

    @Override
    public void parseJSONObject(JSONObject jsonObject) throws JSONException {
        // getBoolean throws if passiveMode is missing, but getJSONString always writes it; the
        // has() checks map a key dropped for null back to null.
        passiveMode = jsonObject.getBoolean("passiveMode");
        login = jsonObject.has("login") ? jsonObject.getString("login") : null;
        password = jsonObject.has("password") ? jsonObject.getString("password") : null;
    }
}
