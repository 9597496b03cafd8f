/*
 * Models a named group of hosts with two UI flags, reads and writes it as XML, and renders text,
 * HTML and CSV exports. parse reads the children of a GroupViewModel element by tag name, and
 * parseHosts turns a Hosts element into HostViewModel objects. A LastId child is not kept on the
 * group; it goes into the shared counter through HostsProvider.setID. serialize writes
 * HostsProvider.getId() back into every group, so that counter is shared by all groups and by host
 * ID creation. clone makes a deep copy using HostViewModel.clone for each host.
 */
package com.alsarex.adminhands.models;

import com.alsarex.adminhands.HostsProvider;
import com.alsarex.adminhands.helpers.HostsXmlParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class GroupViewModel implements Serializable {
    private String groupName;
    private String groupInformation;
    private boolean isSelected;
    private boolean isExpanded;
    private List<HostViewModel> hosts;

    public GroupViewModel() {
        // Starts with an empty list, so a group parsed without a Hosts element still has non-null
        // hosts. setHosts can still set the list to null.
        hosts = new ArrayList<>();
    }

    /**
     * The group must be non-null. The copy holds new host objects, which HostViewModel.clone gives
     * fresh IDs and marks local, so editing the copy's list leaves the source unchanged.
     */
    public static GroupViewModel clone(GroupViewModel group) {
        GroupViewModel groupClone = new GroupViewModel();
        groupClone.setGroupName(group.getGroupName());
        groupClone.setGroupInformation(group.getGroupInformation());
        groupClone.setSelected(group.isSelected());
        groupClone.setExpanded(group.isExpanded());
        List<HostViewModel> hostsList = new ArrayList<>();
        // A source with null hosts gives the copy an empty list.
        if (group.getHosts() != null) {
            for (HostViewModel tmpHost : group.getHosts()) {
                hostsList.add(HostViewModel.clone(tmpHost));
            }
        }
        groupClone.setHosts(hostsList);
        return groupClone;
    }

    public static GroupViewModel parse(XmlPullParser parser, String secretKey) throws Exception {

        parser.require(XmlPullParser.START_TAG, null, "GroupViewModel");
        GroupViewModel GroupViewModel = new GroupViewModel();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("GroupName")) {
                GroupViewModel.setGroupName(HostsXmlParser.readTag(parser, "GroupName"));
            } else if (name.equals("LastId")) {
                // Long.parseLong throws NumberFormatException on non-numeric text. The value is
                // stored globally, not on this group, so when several groups are read the last
                // LastId parsed wins.
                HostsProvider.setID(Long.parseLong(HostsXmlParser.readTag(parser, "LastId")));
            } else if (name.equals("GroupInformation")) {
                GroupViewModel.setGroupInformation(HostsXmlParser.readTag(parser, "GroupInformation"));
            } else if (name.equals("IsSelected")) {
                // Only the exact lowercase text "true" sets the flag. "True" or "1" reads as
                // false.
                GroupViewModel.setSelected(HostsXmlParser.readTag(parser, "IsSelected").equals("true"));
            } else if (name.equals("IsExpanded")) {
                GroupViewModel.setExpanded(HostsXmlParser.readTag(parser, "IsExpanded").equals("true"));
            } else if (name.equals("Hosts")) {
                // If there is no Hosts element, the empty list from the constructor stays in
                // place.
                GroupViewModel.setHosts(parseHosts(parser, secretKey));
            } else {
                HostsXmlParser.skipTag(parser);
            }
        }

        return GroupViewModel;
    }

    public static List<HostViewModel> parseHosts(XmlPullParser parser, String secretKey) throws Exception {
        // The parser must be on the Hosts start tag. Children other than HostViewModel are
        // skipped, and the result is an empty list when there are none.
        parser.require(XmlPullParser.START_TAG, null, "Hosts");
        List<HostViewModel> hosts = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("HostViewModel")) {
                hosts.add(HostViewModel.parse(parser, secretKey));
            } else {
                HostsXmlParser.skipTag(parser);
            }
        }

        return hosts;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInformation() {
        return this.groupInformation;
    }

    public void setGroupInformation(String groupInformation) {
        this.groupInformation = groupInformation;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isExpanded() {
        return this.isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public List<HostViewModel> getHosts() {
        return this.hosts;
    }

    public void setHosts(List<HostViewModel> hosts) {
        this.hosts = hosts;
    }

    public void serialize(XmlSerializer xmlSerializer, String secretKey) throws Exception {
        xmlSerializer.startTag(null, "GroupViewModel");

        // LastId is written before Hosts. On reading, this ordering makes HostsProvider.setID run
        // before any HostViewModel.parse falls back to HostsProvider.createID for a host that has
        // no Id.
        xmlSerializer.startTag(null, "LastId").text("" + HostsProvider.getId()).endTag(null, "LastId");

        // A null or empty list writes no Hosts element, and parse then keeps the constructor's
        // empty list, so null comes back as empty after a round trip.
        if ((this.getHosts() != null) && (this.getHosts().size() > 0)) {
            xmlSerializer.startTag(null, "Hosts");
            for (HostViewModel host : this.getHosts()) {
                host.serialize(xmlSerializer, secretKey);
            }
            xmlSerializer.endTag(null, "Hosts");
        }

        // A null name is left out and reads back as null.
        if (this.getGroupName() != null)
            xmlSerializer.startTag(null, "GroupName").text(this.getGroupName()).endTag(null, "GroupName");

        if (this.getGroupInformation() != null)
            xmlSerializer.startTag(null, "GroupInformation").text(this.getGroupInformation()).endTag(null, "GroupInformation");

        xmlSerializer.startTag(null, "IsSelected").text(this.isSelected() ? "true" : "false").endTag(null, "IsSelected");

        xmlSerializer.startTag(null, "IsExpanded").text(this.isExpanded() ? "true" : "false").endTag(null, "IsExpanded");

        xmlSerializer.endTag(null, "GroupViewModel");
    }

    public String toTXT(String secretKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        // StringBuilder.append prints a null name as "Group: null".
        sb.append("Group: ").append(this.getGroupName()).append("\n");

        if ((this.getHosts() != null) && (this.getHosts().size() > 0)) {
            for (HostViewModel hostViewModel : this.getHosts()) {
                sb.append(hostViewModel.toTXT(secretKey));
            }
        }
        return sb.toString();
    }

    public String toHTML(String secretKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        // colspan 5 spans the five cells that HostViewModel.toHTML writes in each host row.
        sb.append("<tr><td colspan=\"5\">").append(this.getGroupName()).append("</td></tr>\n");

        if ((this.getHosts() != null) && (this.getHosts().size() > 0)) {
            for (HostViewModel hostViewModel : this.getHosts()) {
                sb.append(hostViewModel.toHTML(secretKey));
            }
        }
        return sb.toString();
    }

    public String toCSV(String secretKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The quoted name is followed by four empty fields, giving five columns to match each host
        // line. For example, group "G" gives "\"G\",,,,\n".
        sb.append('\"').append(this.getGroupName()).append("\",,,,\n");

        if ((this.getHosts() != null) && (this.getHosts().size() > 0)) {
            for (HostViewModel hostViewModel : this.getHosts()) {
                sb.append(hostViewModel.toCSV(secretKey));
            }
        }
        return sb.toString();
    }
}
