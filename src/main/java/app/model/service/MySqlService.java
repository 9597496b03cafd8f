/*
 * Holds the database name and credentials for a service stored under the MySQLServiceViewModel
 * type. It produces output through writeXml, which encrypts login and password with Crypto and
 * keeps the database name in clear. GroupList.parseService rebuilds an instance from the same
 * element names.
 */
package app.model.service;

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

public class MySqlService implements ServiceSettings, Serializable, Cloneable {
    public String database;
    public String login;
    public String password;

    @Override
    public String toLogString(String cryptKey) {
        return null;
    }

    @Override
    public ServiceSettings cloneSettings() throws CloneNotSupportedException {
        return (ServiceSettings) super.clone();
    }

    @Override
    public String toText(String cryptKey) {
        return null;
    }

    @Override
    public String toHtml(String cryptKey) {
        return null;
    }

    @Override
    public void writeXml(XmlSerializer serializer, String cryptKey) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        serializer.attribute(null, "xsi:type", "MySQLServiceViewModel");
        // A missing Database element comes back from GroupList.parseService as null.
        if (database != null) {
            serializer.startTag(null, "Database").text(database).endTag(null, "Database");
        }
        if (login != null) {
            // Only null skips the element; an empty login is still encrypted.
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
        // Disabled, so Host.getValidServices and Host.findService never return an entry holding
        // these settings.
        return false;
    }
}
