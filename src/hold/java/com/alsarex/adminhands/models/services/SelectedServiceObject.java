/*
 * Common contract for one protocol's service settings: XML writing with an encryption key, TXT,
 * HTML and CSV export, an availability test, cloning and a JSON round trip.
 */
package com.alsarex.adminhands.models.services;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public interface SelectedServiceObject {

    void serialize(XmlSerializer serializer, String encryptionKey) throws Exception;
    String toTXT(String encryptionKey) throws Exception;
    String toHTML(String encryptionKey) throws Exception;
    String toCSV(String encryptionKey) throws Exception;
    boolean isAvailable();
    /**
     * Declared public here so callers can clone through the interface, since Object.clone is
     * protected.
     */
    SelectedServiceObject clone() throws CloneNotSupportedException;

    String getJSONString() throws JSONException;
    void parseJSONObject(JSONObject jso) throws JSONException;
}
