/*
 * Holds the list of host groups, converts it to and from an XML document, and exports it as plain
 * text, an HTML table or CSV. serialize walks groups, then hosts, then service entries, and hands
 * each service's settings body to its ServiceSettings.writeXml. parse mirrors that walk through
 * parseHost and parseService, rebuilding the settings class from the xsi:type attribute.
 * Addresses, logins, passwords and SSH key fields pass through Crypto with the same key in both
 * directions. Both directions also touch the shared id counter in HostsRepository: serialize
 * records its current value in every group, and parse sets it from each group it reads.
 */
package app.model2;

import android.text.TextUtils;

import app.common.HostsRepository;
import app.model.service.FtpService;
import app.model.service.HttpService;
import app.model.service.MySqlService;
import app.model.service.SshServiceModel;
import app.model.service.TelnetService;
import app.util3.Crypto;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import util.xml.parser.XmlParserUtils;

public final class GroupList implements Serializable {
    /**
     * serialize accepts null or empty and then writes just the empty root element. The three
     * exporters iterate the list directly and need it non-null.
     */
    public List<HostGroup> groups;

    public GroupList() {}

    /**
     * Any null group, host or service entry throws NullPointerException partway through, leaving
     * the serializer holding an unfinished document. Crypto failures propagate through the
     * declared exceptions in the same way.
     */
    public void serialize(XmlSerializer serializer, String cryptKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Declaring the xsi prefix on the root lets each settings element carry an xsi:type
        // attribute.
        serializer.startTag(null, "ArrayOfGroupViewModel").attribute(null, "xmlns:xsi",
                "http://www.w3.org/2001/XMLSchema-instance");

        if (groups != null && groups.size() > 0) {
            for (HostGroup group : groups) {
                Objects.requireNonNull(group);
                serializer.startTag(null, "GroupViewModel");
                // Every group repeats the same counter value, and the empty-string concatenation
                // turns the counter into text.
                serializer.startTag(null, "LastId").text(HostsRepository.INSTANCE.getIdCounter() + "").endTag(null, "LastId");
                if (group.hosts != null && group.hosts.size() > 0) {
                    serializer.startTag(null, "Hosts");
                    for (Host entry : group.hosts) {
                        Objects.requireNonNull(entry);
                        serializer.startTag(null, "HostViewModel");

                        // A null or empty service list leaves out ServiceTypes; parseHost then
                        // gives the host an empty list.
                        if (entry.services != null && entry.services.size() > 0) {
                            serializer.startTag(null, "ServiceTypes");
                            for (ServiceEntry service : entry.services) {
                                Objects.requireNonNull(service);
                                serializer.startTag(null, "ServiceViewModel");
                                if (service.selectedServiceName != null) {
                                    serializer.startTag(null, "SelectedServiceName").text(service.selectedServiceName).endTag(null, "SelectedServiceName");
                                }
                                if (service.port != null) {
                                    serializer.startTag(null, "Port").text(service.port).endTag(null, "Port");
                                }
                                if (service.settings != null) {
                                    // The settings object adds its own xsi:type attribute and
                                    // child elements inside this element.
                                    serializer.startTag(null, "SelectedServiceObject");
                                    service.settings.writeXml(serializer, cryptKey);
                                    serializer.endTag(null, "SelectedServiceObject");
                                }
                                serializer.endTag(null, "ServiceViewModel");
                            }
                            serializer.endTag(null, "ServiceTypes");
                        }
                        // A host without an id gets the current time as one.
                        if (entry.id < 0) {
                            // The new id is stored in the Host itself, so later saves keep the
                            // same value.
                            entry.id = System.currentTimeMillis();
                        }
                        serializer.startTag(null, "Id").text(Long.toString(entry.id)).endTag(null, "Id");
                        if (entry.hostName != null) {
                            serializer.startTag(null, "HostName").text(entry.hostName).endTag(null, "HostName");
                        }
                        if (entry.address != null) {
                            // Among the host fields only the address is encrypted; the host name
                            // stays in clear.
                            serializer.startTag(null, "Address").text(Crypto.encrypt(entry.address, cryptKey)).endTag(null, "Address");
                        }
                        serializer.startTag(null, "IsSelected").text(entry.selected ? "true" : "false").endTag(null, "IsSelected");
                        serializer.startTag(null, "IsChecked").text(entry.checked ? "true" : "false").endTag(null, "IsChecked");
                        serializer.startTag(null, "IsStatusUpdateTelnet").text(entry.statusUpdateTelnet ? "true" : "false").endTag(null, "IsStatusUpdateTelnet");
                        // The port is saved only while telnet status updates are on, so turning
                        // them off drops the port after the next save and load.
                        if (entry.telnetPort != null && entry.statusUpdateTelnet) {
                            serializer.startTag(null, "StatusUpdateTelnetPort").text(entry.telnetPort).endTag(null, "StatusUpdateTelnetPort");
                        }
                        // IsLocal is written only when true; a missing element reads back as the
                        // Host default of false.
                        if (entry.local) {
                            serializer.startTag(null, "IsLocal").text(Boolean.toString(entry.local)).endTag(null, "IsLocal");
                        }
                        serializer.endTag(null, "HostViewModel");
                    }
                    serializer.endTag(null, "Hosts");
                }
                if (group.name != null) {
                    serializer.startTag(null, "GroupName").text(group.name).endTag(null, "GroupName");
                }
                if (group.information != null) {
                    serializer.startTag(null, "GroupInformation").text(group.information).endTag(null, "GroupInformation");
                }
                serializer.startTag(null, "IsSelected").text(group.selected ? "true" : "false").endTag(null, "IsSelected");
                serializer.startTag(null, "IsExpanded").text(group.expanded ? "true" : "false").endTag(null, "IsExpanded");
                serializer.endTag(null, "GroupViewModel");
            }
        }
        serializer.endTag(null, "ArrayOfGroupViewModel");
    }

    public GroupList(List<HostGroup> list) {
        groups = list;
    }

    /**
     * Reads what serialize writes. A wrong key fails in Crypto.decrypt with BadPaddingException.
     */
    public static GroupList parse(XmlPullParser parser, String cryptKey) throws Exception {
        // Moves to the first start tag, past the XML declaration and whitespace. require throws
        // XmlPullParserException if the root has any other name.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "ArrayOfGroupViewModel");
        List<HostGroup> groups = new ArrayList<>();
        // nextTag returns END_TAG at the closing root tag, which ends the loop; the same pattern
        // closes every nested loop below.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (!parser.getName().equals("GroupViewModel")) {
                XmlParserUtils.skip(parser);
                continue;
            }
            HostGroup group = new HostGroup();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("LastId")) {
                    // Each LastId overwrites the shared counter, so with several groups the last
                    // value read wins. A non-numeric value throws NumberFormatException and stops
                    // the parse.
                    HostsRepository.INSTANCE.getIdCounter().set(Long.parseLong(XmlParserUtils.readTag(parser, name)));
                } else if (name.equals("Hosts")) {
                    // Every child of Hosts is taken as a host element without checking its name.
                    while (parser.nextTag() == XmlPullParser.START_TAG) {
                        // This needs no null check, because HostGroup initialises hosts to an
                        // empty list.
                        group.hosts.add(parseHost(parser, cryptKey));
                    }
                } else if (name.equals("GroupName")) {
                    group.name = XmlParserUtils.readTag(parser, name);
                } else if (name.equals("GroupInformation")) {
                    group.information = XmlParserUtils.readTag(parser, name);
                } else if (name.equals("IsSelected")) {
                    // Only the exact text true gives true; anything else, including True, gives
                    // false.
                    group.selected = XmlParserUtils.readTag(parser, name).equals("true");
                } else if (name.equals("IsExpanded")) {
                    group.expanded = XmlParserUtils.readTag(parser, name).equals("true");
                } else {
                    XmlParserUtils.skip(parser);
                }
            }
            groups.add(group);
        }
        return new GroupList(groups);
    }

    /**
     * Reads the children of one host element until its end tag. Fields whose elements are absent
     * keep the Host defaults, so a host without Id keeps -1 and receives a time-based id on the
     * next serialize.
     */
    private static Host parseHost(XmlPullParser parser, String cryptKey) throws Exception {
        Host host = new Host();
        // Unlike a newly constructed Host, a parsed host always has a non-null service list, which
        // is empty when ServiceTypes is missing.
        host.services = new ArrayList<>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("ServiceTypes")) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    host.services.add(parseService(parser, cryptKey));
                }
            } else if (name.equals("Id")) {
                host.id = Long.parseLong(XmlParserUtils.readTag(parser, name));
            } else if (name.equals("HostName")) {
                host.hostName = XmlParserUtils.readTag(parser, name);
            } else if (name.equals("Address")) {
                // Decrypting with a key other than the one serialize used makes Crypto.decrypt
                // throw, which aborts the whole parse.
                host.address = Crypto.decrypt(XmlParserUtils.readTag(parser, name), cryptKey);
            } else if (name.equals("IsSelected")) {
                host.selected = XmlParserUtils.readTag(parser, name).equals("true");
            } else if (name.equals("IsChecked")) {
                host.checked = XmlParserUtils.readTag(parser, name).equals("true");
            } else if (name.equals("IsStatusUpdateTelnet")) {
                host.statusUpdateTelnet = XmlParserUtils.readTag(parser, name).equals("true");
            } else if (name.equals("StatusUpdateTelnetPort")) {
                host.telnetPort = XmlParserUtils.readTag(parser, name);
            } else if (name.equals("IsLocal")) {
                host.local = XmlParserUtils.readTag(parser, name).equals("true");
            } else {
                XmlParserUtils.skip(parser);
            }
        }
        return host;
    }

    /**
     * Reads one service entry. An unknown or missing xsi:type leaves settings null, but the entry
     * is still returned with its name and port.
     */
    private static ServiceEntry parseService(XmlPullParser parser, String cryptKey) throws Exception {
        ServiceEntry service = new ServiceEntry();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("SelectedServiceName")) {
                service.selectedServiceName = XmlParserUtils.readTag(parser, name);
            } else if (name.equals("Port")) {
                service.port = XmlParserUtils.readTag(parser, name);
            } else if (name.equals("SelectedServiceObject")) {
                // The attribute is read before nextTag moves off the start tag, because attributes
                // are only available while the parser sits on it.
                String type = parser.getAttributeValue(null, "xsi:type");
                Map<String, String> fields = new HashMap<>();
                // Collects every child element as a name and its text, so their order does not
                // matter; a repeated name keeps the last value.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    fields.put(parser.getName(), XmlParserUtils.readTag(parser, parser.getName()));
                }
                // Login and password are decrypted before the type is checked, so this runs for
                // every type. An absent element gives null.
                String login = fields.containsKey("Login") ? Crypto.decrypt(fields.get("Login"), cryptKey) : null;
                String password = fields.containsKey("EncryptedPassword") ? Crypto.decrypt(fields.get("EncryptedPassword"), cryptKey) : null;
                if ("SSHServiceViewModel".equals(type)) {
                    SshServiceModel ssh = new SshServiceModel();
                    ssh.login = login;
                    ssh.password = password;
                    // Absent key fields become empty strings rather than null.
                    ssh.keyPair.setPrivateName(fields.containsKey("PrivateKeyName") ? fields.get("PrivateKeyName") : "");
                    ssh.keyPair.setPrivatePart(fields.containsKey("EncryptedPrivateKey") ? Crypto.decrypt(fields.get("EncryptedPrivateKey"), cryptKey) : "");
                    ssh.keyPair.setPublicName(fields.containsKey("PublicKeyName") ? fields.get("PublicKeyName") : "");
                    ssh.keyPair.setPublicPart(fields.containsKey("EncryptedPublicKey") ? Crypto.decrypt(fields.get("EncryptedPublicKey"), cryptKey) : "");
                    ssh.keyPair.setPassPhrase(fields.containsKey("KeyPass") ? Crypto.decrypt(fields.get("KeyPass"), cryptKey) : "");
                    // For a missing CheckExec, fields.get returns null, which is not equal to true
                    // and so gives false.
                    ssh.checkExec = "true".equals(fields.get("CheckExec"));
                    service.settings = ssh;
                } else if ("TELNETServiceViewModel".equals(type)) {
                    TelnetService telnet = new TelnetService();
                    telnet.login = login;
                    telnet.password = password;
                    // A missing Prompt leaves null, matching the null check in
                    // TelnetService.writeXml.
                    telnet.prompt = fields.get("Prompt");
                    service.settings = telnet;
                } else if ("FTPServiceViewModel".equals(type)) {
                    FtpService ftp = new FtpService();
                    ftp.login = login;
                    ftp.password = password;
                    // A missing PassiveMode or any other value than true gives false.
                    ftp.passiveMode = "true".equals(fields.get("PassiveMode"));
                    ftp.defaultPath = fields.get("DefaultPath");
                    service.settings = ftp;
                } else if ("HTTPServiceViewModel".equals(type)) {
                    HttpService http = new HttpService();
                    http.login = login;
                    http.password = password;
                    http.isAuth = "true".equals(fields.get("IsAuth"));
                    http.isPost = "true".equals(fields.get("IsPost"));
                    service.settings = http;
                } else if ("MySQLServiceViewModel".equals(type)) {
                    MySqlService mysql = new MySqlService();
                    mysql.login = login;
                    mysql.password = password;
                    mysql.database = fields.get("Database");
                    service.settings = mysql;
                }
            } else {
                XmlParserUtils.skip(parser);
            }
        }
        return service;
    }

    /**
     * Plain-text listing of every group, host and service, indented by level.
     */
    public String toTXT(String cryptKey) {
        StringBuilder sb = new StringBuilder();
        // groups and each group's hosts must be non-null, or the loop throws NullPointerException.
        // A null service list is allowed and skipped below.
        for (HostGroup group : groups) {
            sb.append("Group: ").append(group.name).append("\n");
            for (Host host : group.hosts) {
                // For host r1 with address gw this builds "  Model: r1 (gw )"; with no address the
                // line is just "  Model: r1".
                sb.append("  Model: ").append(host.hostName);
                if (host.address != null && !host.address.isEmpty()) {
                    sb.append(" (").append(host.address).append(" )");
                }
                sb.append('\n');
                // The telnet note appears only when status updates use telnet and a port is set.
                if (host.telnetPort != null && !host.telnetPort.isEmpty() && host.statusUpdateTelnet) {
                    sb.append("  (refreshing status via TELNET, port ").append(host.telnetPort).append(")\n");
                }
                if (host.services == null) continue;
                for (ServiceEntry service : host.services) {
                    // Entries without a name are skipped whole, including their port and settings.
                    if (service.selectedServiceName == null) continue;
                    sb.append("    ").append(service.selectedServiceName).append(":\n");
                    if (service.port != null) {
                        sb.append("        ").append("Port: ").append(service.port).append("\n");
                    }
                    if (service.settings != null) {
                        // The settings text uses the same eight-space indent as the Port line
                        // above it.
                        sb.append(service.settings.toText(cryptKey));
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * One five-column table: a row per group, host and service, then the service's settings rows.
     */
    public String toHTML(String cryptKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("<table>");
        for (HostGroup group : groups) {
            // The group name spans all five columns.
            sb.append("<tr><td colspan=\"5\">").append(escapeHtml(group.name)).append("</td></tr>\n");
            for (Host host : group.hosts) {
                // Host rows fill the columns in this order: empty, name, address, status method,
                // empty.
                sb.append("<tr><td></td><td>").append(escapeHtml(host.hostName)).append("</td><td>");
                if (host.address != null && !host.address.isEmpty()) {
                    sb.append(escapeHtml(host.address));
                }
                sb.append("</td><td>");
                // The status cell shows TELNET and the port when telnet updates are on and a port
                // is set, otherwise ICMP; for example, port 23 gives TELNET 23.
                if (host.telnetPort != null && !host.telnetPort.isEmpty() && host.statusUpdateTelnet) {
                    sb.append("TELNET ").append(host.telnetPort);
                } else {
                    sb.append("ICMP");
                }
                sb.append("</td><td></td></tr>\n");
                if (host.services == null) continue;
                for (ServiceEntry service : host.services) {
                    if (service.selectedServiceName == null) continue;
                    // Service names start at the third column and span the remaining three.
                    sb.append("<tr><td colspan=\"2\"></td><td colspan=\"3\">").append(service.selectedServiceName).append("</td></tr>\n");
                    if (service.port != null) {
                        // Port rows use the same three-empty-cell layout as the settings rows that
                        // follow them.
                        sb.append("<tr><td colspan=\"3\"></td><td>").append("Port:").append("</td><td>").append(service.port).append("</td></tr>\n");
                    }
                    if (service.settings != null) {
                        sb.append(service.settings.toHtml(cryptKey));
                    }
                }
            }
            // The newline only separates groups in the markup and adds no table row.
            sb.append('\n');
        }
        sb.append("</table>");
        return sb.toString();
    }

    /** Escapes as the service settings rows do; a missing name stays null. */
    private static String escapeHtml(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Five quoted columns: group, host name, address, status method, then service settings rows.
     */
    public String toCSV(String cryptKey) {
        StringBuilder sb = new StringBuilder();
        for (HostGroup group : groups) {
            // Group rows are the quoted name followed by four empty columns; group Lab gives
            // "Lab",,,,.
            sb.append('\"').append(group.name).append("\",,,,\n");
            for (Host host : group.hosts) {
                // Host r1 at address gw without telnet status gives ,"r1","gw",ICMP, and with no
                // address the third column is left empty.
                sb.append(',').append('\"').append(host.hostName).append("\",");
                if (host.address != null && !host.address.isEmpty()) {
                    sb.append('\"').append(host.address).append('\"');
                }
                sb.append(',');
                if (host.telnetPort != null && !host.telnetPort.isEmpty() && host.statusUpdateTelnet) {
                    sb.append("TELNET ").append(host.telnetPort);
                } else {
                    sb.append("ICMP");
                }
                sb.append(",\n");
                if (host.services == null) continue;
                for (ServiceEntry service : host.services) {
                    if (service.selectedServiceName == null) continue;
                    // Service rows put the quoted name in the third column; a service named SSH
                    // gives ,,"SSH",,.
                    sb.append(",,\"").append(service.selectedServiceName).append("\",,\n");
                    if (service.port != null) {
                        sb.append(",,,\"Port\",\"").append(service.port).append("\"\n");
                    }
                    if (service.settings != null) {
                        // Settings rows fill the fourth and fifth columns, in the same layout as
                        // the Port row.
                        sb.append(service.settings.toLogString(cryptKey));
                    }
                }
            }
            // A blank line separates groups.
            sb.append('\n');
        }
        return sb.toString();
    }
}
