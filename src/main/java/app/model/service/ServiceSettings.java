/*
 * The contract every service's settings class fulfils, letting GroupList store, copy and report
 * settings without knowing their type. writeXml fills the body of a SelectedServiceObject element.
 * Host.copy uses cloneSettings, and toText, toHtml and toLogString feed GroupList's text, HTML and
 * CSV exports.
 */
package app.model.service;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Additional settings of a host's service.
 */
public interface ServiceSettings {
    boolean isEnabled();

    /**
     * Called right after the caller's startTag, so implementations may add attributes before
     * writing child elements.
     */
    void writeXml(XmlSerializer serializer, String key) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException;

    ServiceSettings cloneSettings() throws CloneNotSupportedException;

    String toText(String cryptKey);

    String toHtml(String cryptKey);

    String toLogString(String cryptKey);
}
