/*
 * Holds MySQL settings (a database name, a login and a password) as the SelectedServiceObject
 * variant chosen by xsi:type "MySQLServiceViewModel" in XML or type "MySQL" in JSON. The XML form
 * writes the database name as plain text and passes the login and password through CryptoHelper
 * with the caller's passwordForEncrypt, while the JSON form writes all three as they are. It
 * reports itself unavailable, so a ServiceViewModel holding it answers false from isAvailable.
 */
package com.alsarex.adminhands.models.services;

import com.alsarex.adminhands.helpers.HostsXmlParser;

import java.io.Serializable;

import me.syvavik.common.CryptoHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class MySQLServiceViewModel implements SelectedServiceObject, Serializable, Cloneable {
    private String database;
    private String login;
    private String password;

    /**
     * Entered on the SelectedServiceObject start tag, it stops at that element's end tag; an
     * absent element leaves its field null.
     */
    public static MySQLServiceViewModel parse(XmlPullParser parser, String passwordForEncrypt) throws Exception {
        MySQLServiceViewModel mSQLSVM = new MySQLServiceViewModel();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Database")) {
                // The database name is read as is, unlike the login and password, which go through
                // CryptoHelper.decrypt.
                mSQLSVM.setDatabase(HostsXmlParser.readTag(parser, "Database"));
            } else if (name.equals("Login")) {
                mSQLSVM.setLogin(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, "Login"), passwordForEncrypt));
            } else if (name.equals("EncryptedPassword")) {
                mSQLSVM.setPassword(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, "EncryptedPassword"), passwordForEncrypt));
            } else {
                HostsXmlParser.skipTag(parser);
            }
        }
        return mSQLSVM;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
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
        // Always false, which makes ServiceViewModel.isAvailable false for any service holding a
        // MySQL object.
        return false;
    }

    @Override
    public void serialize(XmlSerializer xmlSerializer, String passwordForEncrypt) throws Exception {
        // Must come before the child elements, since XmlSerializer accepts attributes only right
        // after the caller's startTag.
        xmlSerializer.attribute(null, "xsi:type", "MySQLServiceViewModel");
        // Each field is written only when non-null, so parse reads a missing element back as null.
        if (getDatabase() != null) {
            xmlSerializer.startTag(null, "Database").text(getDatabase()).endTag(null, "Database");
        }
        if (getLogin() != null) {
            xmlSerializer.startTag(null, "Login").text(CryptoHelper.encrypt(getLogin(), passwordForEncrypt)).endTag(null, "Login");
        }
        if (getPassword() != null) {
            xmlSerializer.startTag(null, "EncryptedPassword").text(CryptoHelper.encrypt(getPassword(), passwordForEncrypt)).endTag(null, "EncryptedPassword");
        }
    }

    @Override
    public String toTXT(String passwordForEncrypt) throws Exception {
        return null;
    }

    @Override
    public String toHTML(String passwordForEncrypt) throws Exception {
        return null;
    }

    @Override
    public String toCSV(String passwordForEncrypt) throws Exception {
        return null;
    }

    @Override
    public SelectedServiceObject clone() throws CloneNotSupportedException {
        // Object.clone copies the three string references; sharing them is fine because strings
        // are immutable.
        return (SelectedServiceObject) super.clone();
    }

    @Override
    public String getJSONString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // ServiceViewModel.parseJSONObject matches this exact value, case included, to build this
        // class.
        jsonObject.put("type", "MySQL");
        jsonObject.put("database", database);
        jsonObject.put("login", login);
        jsonObject.put("password", password);
        return jsonObject.toString();
    }

    /**
     * A null database, login or password was dropped by getJSONString, so a missing key is read
     * back as null.
     */
    @Override
    public void parseJSONObject(JSONObject jsonObject) throws JSONException {
        database = jsonObject.optString("database", null);
        login = jsonObject.optString("login", null);
        password = jsonObject.optString("password", null);
    }
}
