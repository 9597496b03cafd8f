/*
 * Describes a terminal tab for display, reading the protocol and nickname from the
 * TerminalBridge's host and the host name from the target Host. getTitle joins the protocol name,
 * host name and nickname, putting the last two on new lines, and it is empty when there is no
 * bridge.
 */
package app.hostinfo;

import android.text.TextUtils;

import app.model2.Host;
import app.util.TextEllipsis;
import app.util2.Helpers;
import me.syvavik.common.helpers.TabProtocol;

import org.talrelix.service.TerminalBridge;

public class TerminalConnectionInfo extends ConnectionInfo {
    public final TerminalBridge bridge;

    public TerminalConnectionInfo(TerminalBridge bridge, Host target) {
        super();
        this.bridge = bridge;

        this.target = target;
    }

    public String getTitle() {
        String protocolName = "";
        String host = "";
        String userHost = "";

        // Without a bridge all three parts stay empty; otherwise each non-empty part is truncated
        // at 16, and only the non-empty host and nickname get a leading newline.
        if (this.bridge != null) {
            protocolName = TextUtils.isEmpty(this.getProtocolName()) ? "" : TextEllipsis.truncate(this.getProtocolName(), 16);
            host = TextUtils.isEmpty(this.getHost()) ? "" : TextEllipsis.truncate(this.getHost(), 16);

            if (!TextUtils.isEmpty(host))
                host = Helpers.concat2("\n", host);

            userHost = TextUtils.isEmpty(this.getUserHost()) ? "" : TextEllipsis.truncate(this.getUserHost(), 16);

            if (!TextUtils.isEmpty(userHost))
                userHost = Helpers.concat2("\n", userHost);
        }
        return Helpers.concat3(protocolName, host, userHost);
    }

    public String getUserHost() {
        return (this.bridge != null && this.bridge.host != null) ? this.bridge.host.nickname : "";
    }

    public String getHost() {
        if (this.target == null) {
            return "";
        }
        return this.target.hostName;
    }

    public TabProtocol getProtocol() {
        // Matching is case-sensitive against lowercase names, so any other value, including "SSH"
        // in capitals, falls back to SSH.
        if ("ssh".equals(bridge.host.protocol))
            return TabProtocol.SSH;
        else if ("telnet".equals(bridge.host.protocol))
            return TabProtocol.TELNET;
        else
            return TabProtocol.SSH;
    }

    public String getProtocolName() {
        // The raw protocol string is uppercased, so "telnet" shows as TELNET, and a missing
        // bridge, host or protocol gives empty text.
        return (this.bridge != null && this.bridge.host != null && this.bridge.host.protocol != null) ? this.bridge.host.protocol.toUpperCase() : "";
    }
}
