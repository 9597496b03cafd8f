/*
 * Describes an open FTP or SFTP file-transfer connection as a list entry, built from a Transport
 * and the host's HostViewModel. getActionText joins the protocol label with the host name and a
 * login@address string, putting each of the last two on its own line. getAddressText picks the
 * login from the host's selected FTP service model or SSH service model, depending on the
 * transport protocol.
 */
package com.alsarex.adminhands.items;

import android.text.TextUtils;

import com.alsarex.adminhands.models.HostViewModel;
import com.alsarex.adminhands.models.services.FTPServiceViewModel;
import com.alsarex.adminhands.models.services.SSHServiceViewModel;
import com.alsarex.adminhands.utils.StringUtils;

import me.syvavik.common.helpers.TabProtocol;
import me.syvavik.ftpbot.transports.Transport;

public class ConnectionFileServerItem extends ConnectionItem {

    /**
     * Set once in the constructor. getProtocol dereferences it without a null check, while the
     * text methods treat null as an empty label.
     */
    public final Transport transport;

    public ConnectionFileServerItem(Transport transport, HostViewModel hostViewModel) {
        this.transport = transport;
        setHostViewModel(hostViewModel);
    }

    @Override
    public TabProtocol getProtocol() {
        return transport.protocol;
    }

    @Override
    public String getActionText() {
        String addressText = "";
        String hostnameText = "";

        if (!TextUtils.isEmpty(getHostnameText())) {
            hostnameText =
                    StringUtils.cutSubstringWithDots(getHostnameText(), NUM_SYMBOLS_PROTOCOL);
        }
        // The newline is added only when there is text, so an empty part leaves no blank line.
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
        return getProtocolText()
                + hostnameText
                + addressText;
    }

    @Override
    public String getProtocolText() {
        if (transport != null) {
            // Any protocol other than FTP is labelled SFTP.
            if (transport.protocol == TabProtocol.FTP) {
                return "FTP";
            } else {
                return "SFTP";
            }
        }
        return "";
    }

    @Override
    public String getAddressText() {
        String login = "";
        if (transport != null) {
            if (transport.protocol == TabProtocol.FTP) {
                if (getHostViewModel() != null) {
                    // The result of getServiceModel is used without a null check; only the
                    // selected service object is checked for null.
                    FTPServiceViewModel ftpServiceViewModel =
                            (FTPServiceViewModel) getHostViewModel()
                                    .getServiceModel(FTPServiceViewModel.class)
                                    .getSelectedServiceObject();
                    if (ftpServiceViewModel != null) {
                        if (!TextUtils.isEmpty(ftpServiceViewModel.getLogin())) {
                            login = ftpServiceViewModel.getLogin() + "@";
                        }
                    }
                }
            } else {
                // Non-FTP transports read the login from the SSH service model.
                if (getHostViewModel() != null) {
                    SSHServiceViewModel sshServiceViewModel =
                            (SSHServiceViewModel) getHostViewModel()
                                    .getServiceModel(SSHServiceViewModel.class)
                                    .getSelectedServiceObject();
                    if (sshServiceViewModel != null) {
                        if (!TextUtils.isEmpty(sshServiceViewModel.getLogin())) {
                            login = sshServiceViewModel.getLogin() + "@";
                        }
                    }
                }
            }
        }
        // With no host model the result is "", since login can only be set when a host model
        // exists.
        if (getHostViewModel() != null) {
            login += getHostViewModel().getAddress();
        }
        return login;
    }

    @Override
    public String getHostnameText() {
        if (getHostViewModel() == null) {
            return "";
        }
        return getHostViewModel().getHostName();
    }
}
