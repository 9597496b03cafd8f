package app.model2;

import app.common.HostsRepository;
import app.util3.Crypto;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Root of the saved host list, written as ArrayOfGroupViewModel XML with addresses and credentials
 * encrypted under one key.
 */
public final class GroupList implements Serializable {
    public List<HostGroup> groups;

    public GroupList() {}

    /**
     * Writes every group, host and service in a fixed element order; a null or empty list still
     * yields an empty root element.
     */
    public void serialize(XmlSerializer serializer, String cryptKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The xsi namespace is declared here so the services' xsi:type attributes are valid.
        serializer.startTag(null, "ArrayOfGroupViewModel").attribute(null, "xmlns:xsi",
                "http://www.w3.org/2001/XMLSchema-instance");

        if (groups != null && groups.size() > 0) {
            for (HostGroup group : groups) {
                // A null group, host or service fails fast instead of writing a partial element.
                Objects.requireNonNull(group);
                serializer.startTag(null, "GroupViewModel");
                // Every group repeats the same shared id counter rather than a value of its own.
                serializer.startTag(null, "LastId").text(HostsRepository.INSTANCE.getIdCounter() + "").endTag(null, "LastId");
                if (group.hosts != null && group.hosts.size() > 0) {
                    serializer.startTag(null, "Hosts");
                    for (Host entry : group.hosts) {
                        Objects.requireNonNull(entry);
                        serializer.startTag(null, "HostViewModel");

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
                                    // The wrapper tag is opened before writeXml because the
                                    // service adds its xsi:type attribute to this element.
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
                            entry.id = System.currentTimeMillis();
                        }
                        serializer.startTag(null, "Id").text(Long.toString(entry.id)).endTag(null, "Id");
                        if (entry.hostName != null) {
                            serializer.startTag(null, "HostName").text(entry.hostName).endTag(null, "HostName");
                        }
                        if (entry.address != null) {
                            // Only the address is encrypted; host name and ports are written as
                            // plain text.
                            serializer.startTag(null, "Address").text(Crypto.encrypt(entry.address, cryptKey)).endTag(null, "Address");
                        }
                        serializer.startTag(null, "IsSelected").text(entry.selected ? "true" : "false").endTag(null, "IsSelected");
                        serializer.startTag(null, "IsChecked").text(entry.checked ? "true" : "false").endTag(null, "IsChecked");
                        serializer.startTag(null, "IsStatusUpdateTelnet").text(entry.statusUpdateTelnet ? "true" : "false").endTag(null, "IsStatusUpdateTelnet");
                        // The telnet port is written only while telnet status updates are on, so a
                        // stored port is lost when they are off.
                        if (entry.telnetPort != null && entry.statusUpdateTelnet) {
                            serializer.startTag(null, "StatusUpdateTelnetPort").text(entry.telnetPort).endTag(null, "StatusUpdateTelnetPort");
                        }
                        // IsLocal is left out when false, so a reader must treat a missing tag as
                        // false.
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
}
