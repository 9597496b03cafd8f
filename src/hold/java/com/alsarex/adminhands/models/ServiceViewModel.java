/*
 * Holds one configured service for a host: a name, a port string and an optional
 * SelectedServiceObject that carries the protocol-specific settings. parse and serialize read and
 * write it as a ServiceViewModel XML element, and hand the nested SelectedServiceObject element to
 * the concrete class named by its xsi:type attribute. getJSONObject and parseJSONObject do the
 * same round trip through JSON, choosing the class by a "type" key. toTXT, toHTML and toCSV emit
 * one export row each for the name and port, then append whatever the nested object produces at
 * the same indent or column. clone gives a copy whose nested object is cloned rather than shared.
 */
package com.alsarex.adminhands.models;

import com.alsarex.adminhands.helpers.HostsXmlParser;
import com.alsarex.adminhands.models.services.FTPServiceViewModel;
import com.alsarex.adminhands.models.services.HTTPServiceViewModel;
import com.alsarex.adminhands.models.services.MySQLServiceViewModel;
import com.alsarex.adminhands.models.services.SSHServiceViewModel;
import com.alsarex.adminhands.models.services.SelectedServiceObject;
import com.alsarex.adminhands.models.services.TELNETServiceViewModel;

import java.io.Serializable;

import me.syvavik.common.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ServiceViewModel implements Serializable {
    /**
     * Free-form display name; the text, HTML and CSV exports write nothing at all for this service
     * when it is null.
     */
    private String selectedServiceName;
    /**
     * Kept as text and written out unchanged; nothing here checks that it is numeric.
     */
    private String port;
    /**
     * Null when no protocol settings are attached, in which case isAvailable returns false.
     */
    private SelectedServiceObject selectedServiceObject;

    private static final String TAG_SELECTED_SERVICE_NAME = "selectedServiceName";
    private static final String TAG_PORT = "port";
    private static final String TAG_SELECTED_SERVICE_OBJECT = "selectedServiceObject";

    /**
     * Name and port strings are shared, which is harmless because String is immutable; the nested
     * object is copied through its own clone, which for the shown service classes is Object.clone,
     * a shallow field copy.
     */
    public static ServiceViewModel clone(ServiceViewModel serviceViewModel) {
        ServiceViewModel sMW = new ServiceViewModel();
        sMW.setSelectedServiceName(serviceViewModel.getSelectedServiceName());
        sMW.setPort(serviceViewModel.getPort());
        try {
            if (serviceViewModel.getSelectedServiceObject() != null) {
                sMW.setSelectedServiceObject(serviceViewModel.getSelectedServiceObject().clone());
            }
        } catch (CloneNotSupportedException e) {
            Logger.error("Cloning exception: " + e);
        }
        return sMW;
    }

    /**
     * Expects the parser to be on the ServiceViewModel start tag (require throws otherwise) and
     * returns once it reaches the matching end tag.
     */
    public static ServiceViewModel parse(XmlPullParser parser, String passwordForEncrypt) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "ServiceViewModel");
        ServiceViewModel sMW = new ServiceViewModel();
        // The loop stops at the first END_TAG that next() returns, so every child must be consumed
        // through its own end tag by readTag, skipTag or a nested parse; otherwise a child's end
        // tag would end this element early.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("SelectedServiceName")) {
                sMW.setSelectedServiceName(HostsXmlParser.readTag(parser, "SelectedServiceName"));
            } else if (name.equals("Port")) {
                sMW.setPort(HostsXmlParser.readTag(parser, "Port"));
            } else if (name.equals("SelectedServiceObject")) {
                // The attribute is looked up by the literal name "xsi:type" with no namespace,
                // which is how each service's serialize writes it.
                String type = parser.getAttributeValue(null, "xsi:type");
                if (type.equals("SSHServiceViewModel")) {
                    // Each nested parse starts on the SelectedServiceObject start tag and reads
                    // its children up to that element's end tag, so this loop resumes at the next
                    // sibling.
                    sMW.setSelectedServiceObject(SSHServiceViewModel.parse(parser, passwordForEncrypt));
                } else if (type.equals("TELNETServiceViewModel")) {
                    sMW.setSelectedServiceObject(TELNETServiceViewModel.parse(parser, passwordForEncrypt));
                } else if (type.equals("FTPServiceViewModel")) {
                    sMW.setSelectedServiceObject(FTPServiceViewModel.parse(parser, passwordForEncrypt));
                } else if (type.equals("MySQLServiceViewModel")) {
                    sMW.setSelectedServiceObject(MySQLServiceViewModel.parse(parser, passwordForEncrypt));
                } else if (type.equals("HTTPServiceViewModel")) {
                    sMW.setSelectedServiceObject(HTTPServiceViewModel.parse(parser, passwordForEncrypt));
                } else {
                    HostsXmlParser.skipTag(parser);
                }
            } else {
                HostsXmlParser.skipTag(parser);
            }
        }
        return sMW;
    }

    public String getSelectedServiceName() {
        return selectedServiceName;
    }

    public void setSelectedServiceName(String selectedServiceName) {
        this.selectedServiceName = selectedServiceName;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public SelectedServiceObject getSelectedServiceObject() {
        return selectedServiceObject;
    }

    public void setSelectedServiceObject(SelectedServiceObject selectedServiceObject) {
        this.selectedServiceObject = selectedServiceObject;
    }

    /**
     * A null name or port omits its element, and parse then leaves that field null, so nulls
     * survive a round trip.
     */
    public void serialize(XmlSerializer xmlSerializer, String passwordForEncrypt) throws Exception {
        xmlSerializer.startTag(null, "ServiceViewModel");
        if (getSelectedServiceName() != null) {
            xmlSerializer.startTag(null, "SelectedServiceName").text(getSelectedServiceName()).endTag(null, "SelectedServiceName");
        }
        if (getPort() != null) {
            xmlSerializer.startTag(null, "Port").text(getPort()).endTag(null, "Port");
        }
        if (getSelectedServiceObject() != null) {
            // The nested serialize writes the xsi:type attribute first; XmlSerializer accepts
            // attributes only directly after startTag, so no text or child may be written between
            // these two calls.
            xmlSerializer.startTag(null, "SelectedServiceObject");
            getSelectedServiceObject().serialize(xmlSerializer, passwordForEncrypt);
            xmlSerializer.endTag(null, "SelectedServiceObject");
        }
        xmlSerializer.endTag(null, "ServiceViewModel");
    }

    /**
     * Example: name "FTP" and port "21" give "    FTP:\n        Port: 21\n", followed by the
     * nested lines at the same eight-space indent. A null name yields an empty string even when a
     * port and service object are set.
     */
    public String toTXT(String passwordForEncrypt) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        String modelName = getSelectedServiceName();
        if (getSelectedServiceName() != null) {
            stringBuilder.append("    ").append(modelName).append(":\n");
            if (getPort() != null) {
                stringBuilder.append("        ").append("Port: ").append(getPort()).append("\n");
            }
            if (getSelectedServiceObject() != null) {
                stringBuilder.append(getSelectedServiceObject().toTXT(passwordForEncrypt));
            }
        }
        return stringBuilder.toString();
    }

    public String toHTML(String passwordForEncrypt) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        String modelName = getSelectedServiceName();
        if (getSelectedServiceName() != null) {
            // Rows form a five-column table: the name fills columns three to five after two empty
            // ones, and the port label and value take columns four and five, the layout the nested
            // services also use.
            stringBuilder.append("<tr><td colspan=\"2\"></td><td colspan=\"3\">").append(modelName).append("</td></tr>\n");
            if (getPort() != null) {
                stringBuilder.append("<tr><td colspan=\"3\"></td><td>").append("Port:").append("</td><td>").append(getPort()).append("</td></tr>\n");
            }
            if (getSelectedServiceObject() != null) {
                stringBuilder.append(getSelectedServiceObject().toHTML(passwordForEncrypt));
            }
        }
        return stringBuilder.toString();
    }

    public String toCSV(String passwordForEncrypt) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        String modelName = getSelectedServiceName();
        if (getSelectedServiceName() != null) {
            // With name "FTP" and port "21" this gives ,,"FTP",, and then ,,,"Port","21", putting
            // the name in column three and the label and value in columns four and five.
            stringBuilder.append(",,\"").append(modelName).append("\",,\n");
            if (getPort() != null) {
                stringBuilder.append(",,,\"Port\",\"").append(getPort()).append("\"\n");
            }
            if (getSelectedServiceObject() != null) {
                stringBuilder.append(getSelectedServiceObject().toCSV(passwordForEncrypt));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * True only when a service object exists and reports itself available; among the shown classes
     * FTP and HTTP return true and MySQL returns false.
     */
    public boolean isAvailable() {
        return getSelectedServiceObject() != null && getSelectedServiceObject().isAvailable();
    }

    /**
     * The nested object is stored as its JSON text, a string value inside this object, so
     * parseJSONObject has to parse it a second time.
     */
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(TAG_SELECTED_SERVICE_NAME, selectedServiceName);
        jsonObject.put(TAG_PORT, port);
        jsonObject.put(TAG_SELECTED_SERVICE_OBJECT, selectedServiceObject.getJSONString());
        return jsonObject.toString();
    }

    public void parseJSONObject(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // getString throws JSONException when a key is absent, so both name and port must be
        // present in the input.
        selectedServiceName = jsonObject.getString(TAG_SELECTED_SERVICE_NAME);
        port = jsonObject.getString(TAG_PORT);
        String serializedSSWM = jsonObject.getString(TAG_SELECTED_SERVICE_OBJECT);
        JSONObject sSWMJsonObj = new JSONObject(serializedSSWM);
        // These type strings match the "type" values the service classes write in getJSONString;
        // the new object then fills its own fields from the same nested JSON.
        String type = sSWMJsonObj.getString("type");
        if (type.equals("SSH")) {
            selectedServiceObject = new SSHServiceViewModel();
        } else if (type.equals("TELNET")) {
            selectedServiceObject = new TELNETServiceViewModel();
        } else if (type.equals("FTP")) {
            selectedServiceObject = new FTPServiceViewModel();
        } else if (type.equals("MySQL")) {
            selectedServiceObject = new MySQLServiceViewModel();
        } else if (type.equals("HTTP")) {
            selectedServiceObject = new HTTPServiceViewModel();
        }
        if (selectedServiceObject != null) {
            selectedServiceObject.parseJSONObject(sSWMJsonObj);
        }
    }
}
