/*
 * Describes an open SSH or Telnet terminal session as a list entry, backed by a TerminalBridge.
 * The protocol comes from the bridge host's protocol string. The label joins the upper-cased
 * protocol, the host name from the view model and the bridge host's nickname, each shortened to
 * NUM_SYMBOLS_PROTOCOL characters and put on its own line.
 */
package com.alsarex.adminhands.items;

import android.text.TextUtils;

import com.alsarex.adminhands.models.HostViewModel;
import com.alsarex.adminhands.utils.StringUtils;

import me.syvavik.common.helpers.TabProtocol;

import org.talrelix.service.TerminalBridge;
import org.talrelix.transport.SSH;
import org.talrelix.transport.Telnet;

public class ConnectionTerminalItem extends ConnectionItem {

    public final TerminalBridge terminalBridge;

    public ConnectionTerminalItem(TerminalBridge terminalBridge, HostViewModel hostViewModel) {
        this.terminalBridge = terminalBridge;
        setHostViewModel(hostViewModel);
    }

    @Override
    public TabProtocol getProtocol() {
        // Unlike the text methods, this dereferences terminalBridge.host without null checks.
        if (SSH.getProtocolName().equals(terminalBridge.host.getProtocol()))
            return TabProtocol.SSH;
        if (Telnet.getProtocolName().equals(terminalBridge.host.getProtocol()))
            return TabProtocol.TELNET;

        // Any protocol string other than the SSH or Telnet name, including null, falls back to
        // SSH.
        return TabProtocol.SSH;
    }

    @Override
    public String getActionText() {
        String protocolText = "";
        String addressText = "";
        String hostnameText = "";

        // With a null bridge the whole label is "", even when a host view model is present.
        if (terminalBridge != null) {
            if (!TextUtils.isEmpty(getProtocolText())) {
                // Unlike the file-server entry, the protocol text is shortened here as well.
                protocolText =
                        StringUtils.cutSubstringWithDots(getProtocolText(), NUM_SYMBOLS_PROTOCOL);
            }
            if (!TextUtils.isEmpty(getHostnameText())) {
                hostnameText =
                        StringUtils.cutSubstringWithDots(getHostnameText(), NUM_SYMBOLS_PROTOCOL);
            }
            if (!TextUtils.isEmpty(hostnameText)) {
                hostnameText = "\n" + hostnameText;
            }
            if (!TextUtils.isEmpty(getAddressText())) {
                addressText =
                        StringUtils.cutSubstringWithDots(getAddressText(), NUM_SYMBOLS_PROTOCOL);
            }
            if (!TextUtils.isEmpty(addressText)) {
                addressText = "\n" + addressText;
            }
        }
        return protocolText
                + hostnameText
                + addressText;
    }

    @Override
    public String getProtocolText() {
        if (terminalBridge != null && terminalBridge.host != null && terminalBridge.host.getProtocol() != null)
            return terminalBridge.host.getProtocol().toUpperCase();
        return "";
    }

    @Override
    public String getAddressText() {
        // The address line shows the bridge host's nickname, not a network address.
        if (terminalBridge != null && terminalBridge.host != null) return terminalBridge.host.getNickname();
        return "";
    }

    @Override
    public String getHostnameText() {
        if (getHostViewModel() == null) {
            return "";
        }
        return getHostViewModel().getHostName();
    }

}
