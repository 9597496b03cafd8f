/*
 * Holds the top-level list of groups and converts it to and from XML and to text, HTML and CSV
 * exports. parse reads an ArrayOfGroupViewModel element, hands each GroupViewModel child to
 * GroupViewModel.parse, and passes any other child to HostsXmlParser.skipTag. serialize writes the
 * same shape back. The secretKey is passed unchanged to each group, which passes it on to its
 * hosts. The three export methods join each group's output in list order.
 */
package com.alsarex.adminhands.models;

import com.alsarex.adminhands.helpers.HostsXmlParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class ArrayOfGroupViewModel implements Serializable {
    /**
     * Null until the constructor or setter supplies a list. Every output method treats null the
     * same as an empty list.
     */
    private List<GroupViewModel> list;

    public ArrayOfGroupViewModel() {
    }

    public ArrayOfGroupViewModel(List<GroupViewModel> list) {
        this.list = list;
    }

    public static ArrayOfGroupViewModel parse(XmlPullParser parser, String secretKey) throws Exception {

        // The caller must leave the parser on the opening tag, because require throws otherwise.
        // The loop depends on each nested call reading its child through that child's end tag, so
        // the next END_TAG seen here is the one that closes ArrayOfGroupViewModel.
        parser.require(XmlPullParser.START_TAG, null, "ArrayOfGroupViewModel");
        ArrayOfGroupViewModel ArrayOfGroupViewModel = new ArrayOfGroupViewModel();
        List<GroupViewModel> arrayOf = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace events between child elements are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("GroupViewModel")) {
                arrayOf.add(GroupViewModel.parse(parser, secretKey));
            } else {
                HostsXmlParser.skipTag(parser);
            }
        }
        // The stored list is always a new one. It is empty, never null, when the element has no
        // GroupViewModel children.
        ArrayOfGroupViewModel.setGroupViewModels(arrayOf);

        return ArrayOfGroupViewModel;
    }

    public List<GroupViewModel> getGroupViewModels() {
        return this.list;
    }

    public void setGroupViewModels(List<GroupViewModel> list) {
        this.list = list;
    }

    public void serialize(XmlSerializer xmlSerializer, String secretKey) throws Exception {
        // The root element declares the xsi namespace attribute. A null or empty list still writes
        // the element, with no children.
        xmlSerializer.startTag(null, "ArrayOfGroupViewModel").attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        if ((getGroupViewModels() != null) && (getGroupViewModels().size() > 0))
            for (GroupViewModel model : getGroupViewModels()) {
                model.serialize(xmlSerializer, secretKey);
            }
        xmlSerializer.endTag(null, "ArrayOfGroupViewModel");
    }

    public String toTXT(String secretKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        if ((this.getGroupViewModels() != null) && (this.getGroupViewModels().size() > 0)) {
            for (GroupViewModel groupViewModel : this.getGroupViewModels()) {
                sb.append(groupViewModel.toTXT(secretKey));
            }
        }
        return sb.toString();
    }

    public String toHTML(String secretKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The table wrapper is written even with no groups, so an empty list gives
        // "<table></table>".
        sb.append("<table>");

        if ((this.getGroupViewModels() != null) && (this.getGroupViewModels().size() > 0)) {
            for (GroupViewModel groupViewModel : this.getGroupViewModels()) {
                sb.append(groupViewModel.toHTML(secretKey));
                sb.append('\n');
            }
        }
        sb.append("</table>");
        return sb.toString();
    }

    public String toCSV(String secretKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        if ((this.getGroupViewModels() != null) && (this.getGroupViewModels().size() > 0)) {
            for (GroupViewModel groupViewModel : this.getGroupViewModels()) {
                sb.append(groupViewModel.toCSV(secretKey));
                // This newline comes after each group's own lines, so groups are separated by a
                // blank line. For example, one group "G" with no hosts gives "\"G\",,,,\n\n".
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
