/*
 * Models one host: a display name, an address, UI flags, status-check settings and a list of
 * services, with XML, JSON, text, HTML and CSV output. Within this class, the address is the only
 * field that goes through CryptoHelper: it is decrypted with secretKey in parse and encrypted in
 * serialize and getJSONString, while the text, HTML and CSV exports write it in plain form. When
 * parse finds no id, or when a host is cloned, the ID comes from HostsProvider; serialize instead
 * fills a negative id from the current time. partEqual compares the editable fields, and
 * getAvailableServices and getServiceModel filter services by ServiceViewModel.isAvailable.
 */
package com.alsarex.adminhands.models;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alsarex.adminhands.HostsProvider;
import com.alsarex.adminhands.helpers.HostsXmlParser;
import com.alsarex.adminhands.models.services.SelectedServiceObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.syvavik.common.CryptoHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class HostViewModel implements Serializable {

    public static final String TAG_HOSTVIEWMODEL = "HostViewModel";

    /**
     * IsLocal is written only when it is true. A missing tag leaves the default value of false.
     */
    public static final String TAG_ISLOCAL = "IsLocal";
    public static final String TAG_LOCAL_NICKNAME = "LocalNickname";
    public static final String TAG_STATUS_UPDATE_TELNET_PORT = "StatusUpdateTelnetPort";

    /**
     * -1 means no id yet. parse replaces it with HostsProvider.createID, and serialize replaces
     * any negative value with System.currentTimeMillis.
     */
    private long id = -1L;
    private String hostName;
    private String address;
    private boolean isSelected;
    private boolean isChecked;
    /**
     * Null until set. parse makes it non-null, which clone, getServiceModel and getJSONString rely
     * on, since they iterate it without a null check.
     */
    private List<ServiceViewModel> services;
    /**
     * Not stored in XML and not copied by clone. parse sets it to UNDEF, while a host made with
     * the constructor has null until set.
     */
    private PingStatus pingStatus;
    private boolean isStatusUpdateTelnet;
    private String statusUpdateTelnetPort;
    private boolean isLocal = false;

    /**
     * The copy gets a new id from HostsProvider.createID, not the source id. It is marked local
     * whatever the source says, and pingStatus is not copied. Services are deep-copied through
     * ServiceViewModel.clone, so host.getServices() must be non-null.
     */
    public static HostViewModel clone(HostViewModel host) {
        HostViewModel hostClone = new HostViewModel();
        List<ServiceViewModel> servicesListClone = new ArrayList<>();
        hostClone.setId(HostsProvider.createID());
        hostClone.setHostName(host.getHostName());
        hostClone.setAddress(host.getAddress());
        hostClone.setSelected(host.isSelected());
        hostClone.setChecked(host.isChecked());
        hostClone.setStatusUpdateTelnet(host.isStatusUpdateTelnet());
        hostClone.setStatusUpdateTelnetPort(host.getStatusUpdateTelnetPort());

        for (ServiceViewModel service : host.getServices()) {
            servicesListClone.add(ServiceViewModel.clone(service));
        }

        hostClone.setIsLocal(true);
        hostClone.setServices(servicesListClone);

        return hostClone;
    }

    /**
     * Compares host name, address and status port as case-sensitive strings, with null and ""
     * counted as equal through TextUtils.isEmpty. It also compares the three flags, and ignores
     * id, services, pingStatus and isLocal. For example, a null name here against "" in host1
     * passes, but "srv" against "SRV" fails.
     */
    public boolean partEqual(HostViewModel host1) {
        if (host1 == null) return false;

        // Hostname
        if (!TextUtils.isEmpty(host1.getHostName())) {
            if (TextUtils.isEmpty(this.getHostName()))
                return false;
            if (!host1.getHostName().equals(this.getHostName()))
                return false;
        } else if (!TextUtils.isEmpty(this.getHostName())) {
            return false;
        }

        // Address
        if (!TextUtils.isEmpty(host1.getAddress())) {
            if (TextUtils.isEmpty(this.getAddress())) return false;

            if (!host1.getAddress().equals(this.getAddress())) return false;
        } else if (!TextUtils.isEmpty(this.getAddress())) {
            return false;
        }

        // isSelected
        if (this.isSelected() != host1.isSelected()) return false;

        // isChecked
        if (this.isChecked() != host1.isChecked()) return false;

        // isStatusUpdateTelnet
        if (this.isStatusUpdateTelnet() != host1.isStatusUpdateTelnet()) return false;

        // statusUpdateTelnetPort
        if (!TextUtils.isEmpty(host1.getStatusUpdateTelnetPort())) {
            if (TextUtils.isEmpty(this.getStatusUpdateTelnetPort())) return false;
            if (!host1.getStatusUpdateTelnetPort().equals(this.getStatusUpdateTelnetPort()))
                return false;
        } else if (!TextUtils.isEmpty(this.getStatusUpdateTelnetPort())) {
            return false;
        }

        return true;
    }

    public static HostViewModel parse(XmlPullParser parser, String secretKey) throws Exception {

        // The parser must be on a HostViewModel start tag. Children may come in any order, and
        // unknown tags are skipped.
        parser.require(XmlPullParser.START_TAG, null, "HostViewModel");
        HostViewModel HostViewModel = new HostViewModel();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Id":
                    HostViewModel.setId(Long.parseLong(HostsXmlParser.readTag(parser, "Id")));
                    break;
                case "HostName":
                    HostViewModel.setHostName(HostsXmlParser.readTag(parser, "HostName"));
                    break;
                case "Address":
                    // The XML holds the address in encrypted form, so reading it needs the same
                    // secretKey that serialize used.
                    HostViewModel.setAddress(CryptoHelper.decrypt(HostsXmlParser.readTag(parser, "Address"), secretKey));
                    break;
                case "IsSelected":
                    // The plain flags need the exact text "true", so "TRUE" reads as false.
                    HostViewModel.setSelected(HostsXmlParser.readTag(parser, "IsSelected").equals("true"));
                    break;
                case "IsChecked":
                    HostViewModel.setChecked(HostsXmlParser.readTag(parser, "IsChecked").equals("true"));
                    break;
                case "ServiceTypes":
                    HostViewModel.setServices(parseServices(parser, secretKey));
                    break;
                case "IsStatusUpdateTelnet":
                    HostViewModel.setStatusUpdateTelnet(HostsXmlParser.readTag(parser, "IsStatusUpdateTelnet").equals("true"));
                    break;
                case "StatusUpdateTelnetPort":
                    HostViewModel.setStatusUpdateTelnetPort(HostsXmlParser.readTag(parser, "StatusUpdateTelnetPort"));
                    break;
                case TAG_ISLOCAL: {
                    // Boolean.parseBoolean ignores case, unlike the other flags: "TRUE" sets
                    // isLocal but would not set IsSelected.
                    HostViewModel.setIsLocal(Boolean.parseBoolean(HostsXmlParser.readTag(parser, TAG_ISLOCAL)));
                    break;
                }
                default:
                    HostsXmlParser.skipTag(parser);
                    break;
            }
        }
        // A missing Id, or one written as -1, gets a new ID here. GroupViewModel writes LastId
        // before Hosts so the counter is restored before this call.
        if (HostViewModel.getId() == -1) HostViewModel.setId(HostsProvider.createID());
        // Keeps services non-null when the ServiceTypes element is absent.
        if (HostViewModel.getServices() == null) HostViewModel.setServices(new ArrayList<>());
        // Ping status is not stored, so every load starts at UNDEF.
        HostViewModel.setPingStatus(PingStatus.UNDEF);
        return HostViewModel;
    }

    /**
     * Reads a ServiceTypes element into a list and skips any child that is not ServiceViewModel.
     * If the tag is missing from the XML, parse sets services to an empty list.
     */
    public static List<ServiceViewModel> parseServices(XmlPullParser parser, String secretKey) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "ServiceTypes");
        List<ServiceViewModel> services = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("ServiceViewModel")) {
                services.add(ServiceViewModel.parse(parser, secretKey));
            } else {
                HostsXmlParser.skipTag(parser);
            }
        }

        return services;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHostName() {
        return this.hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public List<ServiceViewModel> getServices() {
        return this.services;
    }

    public void setServices(List<ServiceViewModel> services) {
        this.services = services;
    }

    public PingStatus getPingStatus() {
        return this.pingStatus;
    }

    public void setPingStatus(PingStatus pingStatus) {
        this.pingStatus = pingStatus;
    }

    public boolean isStatusUpdateTelnet() {
        return isStatusUpdateTelnet;
    }

    public void setStatusUpdateTelnet(boolean statusUpdateTelnet) {
        isStatusUpdateTelnet = statusUpdateTelnet;
    }

    public String getStatusUpdateTelnetPort() {
        return statusUpdateTelnetPort;
    }

    public void setStatusUpdateTelnetPort(String statusUpdateTelnetPort) {
        this.statusUpdateTelnetPort = statusUpdateTelnetPort;
    }

    public boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    @NonNull
    public List<ServiceViewModel> getAvailableServices() {
        List<ServiceViewModel> allServices = new ArrayList<>();

        // Returns a new list, which is empty when there are no services or the address is null or
        // empty. A host with no address therefore offers no services, even if they report
        // themselves available.
        if (this.getServices() == null || this.getServices().size() <= 0 || this.getAddress() == null || this.getAddress().isEmpty())
            return allServices;

        for (ServiceViewModel service : this.getServices()) {
            if (service.isAvailable()) allServices.add(service);
        }
        return allServices;
    }

    public void serialize(XmlSerializer xmlSerializer, String secretKey) throws Exception {
        xmlSerializer.startTag(null, TAG_HOSTVIEWMODEL);
        // ServiceTypes is written first and left out when the list is empty. On reading, an absent
        // element becomes an empty list.
        if ((this.getServices() != null) && (this.getServices().size() > 0)) {
            xmlSerializer.startTag(null, "ServiceTypes");
            for (ServiceViewModel service : this.getServices()) {
                service.serialize(xmlSerializer, secretKey);
            }
            xmlSerializer.endTag(null, "ServiceTypes");
        }

        // serialize changes the object itself: a negative id is replaced with the current time in
        // milliseconds before it is written.
        if (this.getId() < 0) this.setId(System.currentTimeMillis());
        xmlSerializer.startTag(null, "Id").text(Long.toString(this.getId())).endTag(null, "Id");

        if (this.getHostName() != null)
            xmlSerializer.startTag(null, "HostName").text(this.getHostName()).endTag(null, "HostName");
        if (this.getAddress() != null)
            xmlSerializer.startTag(null, "Address").text(CryptoHelper.encrypt(this.getAddress(), secretKey)).endTag(null, "Address");
        xmlSerializer.startTag(null, "IsSelected").text(this.isSelected() ? "true" : "false").endTag(null, "IsSelected");
        xmlSerializer.startTag(null, "IsChecked").text(this.isChecked() ? "true" : "false").endTag(null, "IsChecked");
        xmlSerializer.startTag(null, "IsStatusUpdateTelnet").text(this.isStatusUpdateTelnet() ? "true" : "false").endTag(null, "IsStatusUpdateTelnet");
        // The port is written only while the telnet flag is on. A port kept with the flag off
        // comes back null after a write and read.
        if (this.getStatusUpdateTelnetPort() != null && this.isStatusUpdateTelnet())
            xmlSerializer.startTag(null, "StatusUpdateTelnetPort").text(this.getStatusUpdateTelnetPort()).endTag(null, "StatusUpdateTelnetPort");
        // Only true is written. false is left out and reads back as the default value.
        if (this.getIsLocal())
            xmlSerializer.startTag(null, TAG_ISLOCAL).text(Boolean.toString(this.getIsLocal())).endTag(null, TAG_ISLOCAL);

        xmlSerializer.endTag(null, TAG_HOSTVIEWMODEL);
    }

    /**
     * Returns the first service that is available and has a selected object that is an instance of
     * the given class, with subclasses matching through Class.isInstance. The address check sits
     * inside the loop, so a null or empty address always leads to null. Null also means no service
     * matched.
     */
    public ServiceViewModel getServiceModel(Class<? extends SelectedServiceObject> object) {
        for (ServiceViewModel service : this.getServices()) {
            // verification availability of a service to the host
            if (service.isAvailable() && (service.getSelectedServiceObject() != null) && object.isInstance(service.getSelectedServiceObject())) {
                if (this.getAddress() != null && !this.getAddress().isEmpty()) {
                    return service;
                }
            }
        }
        return null;
    }

    public String toTXT(String secretKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("  Model: ").append(this.getHostName());
        if (this.getAddress() != null && !this.getAddress().isEmpty()) {
            sb.append(" (").append(this.getAddress()).append(" )");
        }
        sb.append('\n');

        if ((this.getStatusUpdateTelnetPort() != null) && (!this.getStatusUpdateTelnetPort().isEmpty()) && this.isStatusUpdateTelnet()) {
            sb.append("  (refreshing status via TELNET, port ").append(this.getStatusUpdateTelnetPort()).append(")\n");
        }

        if ((this.getServices() != null) && (this.getServices().size() > 0)) {
            for (ServiceViewModel serviceViewModel : this.getServices()) {
                sb.append(serviceViewModel.toTXT(secretKey));
            }
        }
        return sb.toString();
    }

    public String toHTML(String secretKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Writes five cells: a blank indent, the name, the address, the check method and a blank
        // cell. These line up with the group row's colspan of 5.
        sb.append("<tr><td></td><td>").append(this.getHostName()).append("</td><td>");
        if (this.getAddress() != null && !this.getAddress().isEmpty()) {
            sb.append(this.getAddress());
        }
        sb.append("</td><td>");
        // Shows "TELNET <port>" only when the telnet flag is on and the port is non-empty.
        // Otherwise it shows "ICMP", which includes the case where the flag is on but the port is
        // empty.
        if ((this.getStatusUpdateTelnetPort() != null) && (!this.getStatusUpdateTelnetPort().isEmpty()) && this.isStatusUpdateTelnet()) {
            sb.append("TELNET ").append(this.getStatusUpdateTelnetPort());
        } else {
            sb.append("ICMP");
        }

        sb.append("</td><td></td></tr>\n");

        if ((this.getServices() != null) && (this.getServices().size() > 0)) {
            for (ServiceViewModel serviceViewModel : this.getServices()) {
                sb.append(serviceViewModel.toHTML(secretKey));
            }
        }
        return sb.toString();
    }

    public String toCSV(String secretKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(',').append('\"').append(this.getHostName()).append("\",");
        if (this.getAddress() != null && !this.getAddress().isEmpty()) {
            sb.append('\"').append(this.getAddress()).append('\"');
        }
        sb.append(',');
        if ((this.getStatusUpdateTelnetPort() != null) && (!this.getStatusUpdateTelnetPort().isEmpty()) && this.isStatusUpdateTelnet()) {
            sb.append("TELNET ").append(this.getStatusUpdateTelnetPort());
        } else {
            sb.append("ICMP");
        }

        sb.append(",\n");

        if ((this.getServices() != null) && (this.getServices().size() > 0)) {
            for (ServiceViewModel serviceViewModel : this.getServices()) {
                sb.append(serviceViewModel.toCSV(secretKey));
            }
        }
        return sb.toString();
    }

    /**
     * Builds a JSON string with the address encrypted and each service from getJSONObject. isLocal
     * is not included, and services must be non-null.
     */
    public String getJSONString(String secretKey) throws JSONException, Exception {
        JSONObject host = new JSONObject();

        host.put("id", this.id);
        host.put("hostName", this.hostName);
        host.put("address", CryptoHelper.encrypt(this.address, secretKey));
        host.put("isSelected", this.isSelected);
        host.put("isChecked", this.isChecked);
        host.put("isStatusUpdateTelnet", this.isStatusUpdateTelnet);
        host.put("statusUpdateTelnetPort", this.statusUpdateTelnetPort);
        host.put("pingStatus", this.pingStatus);

        JSONArray services = new JSONArray();
        for (int i = 0; i < this.services.size(); i++) {
            services.put(this.services.get(i).getJSONObject());
        }
        host.put("services", services);

        return host.toString();
    }

    public enum PingStatus {
        UNDEF, SUCCESS, FAIL
    }
}
