/*
 * Holds HTTP request settings (whether authentication is used, whether POST replaces GET, and an
 * optional login and password) as the SelectedServiceObject variant chosen by xsi:type
 * "HTTPServiceViewModel" in XML or type "HTTP" in JSON. Its XML form writes both flags every time
 * and passes the login and password through CryptoHelper with the caller's passwordForEncrypt. The
 * text, HTML and CSV exports list the POST flag before the auth flag and skip empty credentials,
 * producing rows in the layout ServiceViewModel uses for the service name and port.
 */
package com.alsarex.adminhands.models.services;

import com.alsarex.adminhands.helpers.HostsXmlParser;

import java.io.Serializable;

import me.syvavik.common.CryptoHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class HTTPServiceViewModel implements SelectedServiceObject, Serializable, Cloneable {
    /**
     * Backing field for isAuth(); both flags default to false when their elements never appear in
     * the XML.
     */
    private boolean isAuth;
    private boolean isPost;
    private String login;
    private String password;

    /**
     * Entered on the SelectedServiceObject start tag; the loop reads children until that element's
     * end tag, so unknown children are skipped whole to keep the depth right.
     */
    public static HTTPServiceViewModel parse(XmlPullParser parser, String passwordForEncrypt) throws Exception {
        HTTPServiceViewModel hSVM = new HTTPServiceViewModel();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("IsAuth")) {
                // A flag is true only for the exact text "true"; any other content, including
                // "True", sets false.
                hSVM.setAuth(HostsXmlParser.readTag(parser, "IsAuth").equals("true"));
            } else if (name.equals("IsPost")) {
                hSVM.setPost(HostsXmlParser.readTag(parser, "IsPost").equals("true"));
            } else if (name.equals("Login")) {
                // Credentials are passed through CryptoHelper.decrypt with passwordForEncrypt, the
                // counterpart of the encrypt calls in serialize.
                hSVM.setLogin(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, "Login"), passwordForEncrypt));
            } else if (name.equals("EncryptedPassword")) {
                hSVM.setPassword(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, "EncryptedPassword"), passwordForEncrypt));
            } else {
                HostsXmlParser.skipTag(parser);
            }
        }
        return hSVM;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public void setAuth(boolean auth) {
        isAuth = auth;
    }

    public boolean isPost() {
        return isPost;
    }

    public void setPost(boolean post) {
        isPost = post;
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

    @Override
    public boolean isAvailable() {
        // Always true, so ServiceViewModel.isAvailable reports true whenever an HTTP object is
        // attached.
        return true;
    }

    @Override
    public void serialize(XmlSerializer xmlSerializer, String passwordForEncrypt) throws Exception {
        // Written first because XmlSerializer accepts attributes only directly after the caller's
        // startTag.
        xmlSerializer.attribute(null, "xsi:type", "HTTPServiceViewModel");
        // IsAuth and IsPost are always written as "true" or "false", so parse sees both; login and
        // password appear only when non-null.
        xmlSerializer.startTag(null, "IsAuth").text(isAuth() ? "true" : "false").endTag(null, "IsAuth");
        xmlSerializer.startTag(null, "IsPost").text(isPost() ? "true" : "false").endTag(null, "IsPost");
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
        // The exports put the POST flag before the auth flag, the reverse of the XML order; for a
        // POST request with auth off the text reads "Is POST instead of GET? true" and then "Is
        // auth? false".
        stringBuilder.append("        ").append("Is POST instead of GET? ").append(isPost() ? "true" : "false").append("\n");
        stringBuilder.append("        ").append("Is auth? ").append(isAuth() ? "true" : "false").append("\n");
        // Null and empty login or password are both omitted here, although serialize writes an
        // empty value.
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
        stringBuilder.append("<tr><td colspan=\"3\"></td><td>").append("Is POST instead of GET?").append("</td><td>").append(isPost() ? "true" : "false").append("</td></tr>\n");
        stringBuilder.append("<tr><td colspan=\"3\"></td><td>").append("Is auth?").append("</td><td>").append(isAuth() ? "true" : "false").append("</td></tr>\n");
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
        // Flags are written unquoted, while labels and string values are quoted, as in the other
        // services' CSV rows.
        stringBuilder.append(",,,\"Is POST instead of GET?\",").append(isPost() ? "true" : "false").append("\n");
        stringBuilder.append(",,,\"Is auth?\",").append(isAuth() ? "true" : "false").append("\n");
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
        // Object.clone copies both flags and the two string references; sharing the strings is
        // fine because they are immutable.
        return (SelectedServiceObject) super.clone();
    }

    /**
     * Null credentials drop their keys from the JSON, and parseJSONObject then reads them back as
     * null.
     */
    @Override
    public String getJSONString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "HTTP");
        jsonObject.put("isAuth", isAuth);
        jsonObject.put("isPost", isPost);
        jsonObject.put("login", login);
        jsonObject.put("password", password);
        return jsonObject.toString();
    }

    @Override
    public void parseJSONObject(JSONObject jsonObject) throws JSONException {
        // getBoolean throws JSONException if either flag key is absent, which getJSONString never
        // causes because it always writes both primitives.
        isAuth = jsonObject.getBoolean("isAuth");
        isPost = jsonObject.getBoolean("isPost");
        login = jsonObject.isNull("login") ? null : jsonObject.getString("login");
        password = jsonObject.isNull("password") ? null : jsonObject.getString("password");
    }
}
