/*
 * Reopens an existing session when a row in the file servers list is clicked. Terminal rows launch
 * the SSH or telnet screen, and transfer rows launch the FTP or SFTP screen. Each launch passes
 * the row's host model, Boolean.FALSE and the id of the running bridge or client. Rows with no
 * bridge, client or host, or with any other protocol, do nothing.
 */
package app.ui.hosts;

import android.view.View;

import app.billing.TransferClient;
import app.hostinfo.ConnectionInfo;
import app.hostinfo.FtpInfo;
import app.hostinfo.TerminalConnectionInfo;
import app.model2.Host;
import app.launch.ConnectionLauncher;
import me.syvavik.common.helpers.TabProtocol;

import org.talrelix.service.TerminalBridge;

public final class TerminalItemClickListener implements View.OnClickListener {

    public final FileServersFragment.TerminalsAdapter holder;
    public final ConnectionInfo item;

    public TerminalItemClickListener(FileServersFragment.TerminalsAdapter holder, ConnectionInfo item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        FileServersFragment.TerminalsAdapter holder = this.holder;
        ConnectionInfo item = this.item;
        // Terminal rows are checked first and always return here, so the transfer branch below
        // only sees rows of other types.
        if (item instanceof TerminalConnectionInfo) {
            TerminalBridge terminalBridge = ((TerminalConnectionInfo) item).bridge;
            if (terminalBridge != null) {
                Host model = item.target;
                if (model != null) {
                    FileServersFragment fragment = holder.fragment;
                    // The protocol comes from the bridge's own host, not from item.target. The
                    // match against "ssh" and "telnet" is exact and case-sensitive.
                    if ("ssh".equals(terminalBridge.host.protocol)) {
                        ConnectionLauncher.openSsh(fragment.getActivity(), model,
                                Boolean.FALSE, terminalBridge.id);
                    } else if ("telnet".equals(terminalBridge.host.protocol)) {
                        ConnectionLauncher.openTelnet(fragment.getActivity(), model,
                                Boolean.FALSE, terminalBridge.id);
                    }
                }
            }
            return;
        }
        if (item instanceof FtpInfo) {
            TransferClient transferClient = ((FtpInfo) item).info;
            if (transferClient != null) {
                Host model2 = item.target;
                if (model2 != null) {
                    FileServersFragment fragment2 = holder.fragment;
                    TabProtocol protocol = transferClient.protocol;
                    // Transfer rows pick the screen from the client's TabProtocol value. The
                    // client's getUniqueId value is passed as the session id.
                    if (protocol == TabProtocol.FTP) {
                        ConnectionLauncher.openFtp(fragment2.getActivity(), model2,
                                Boolean.FALSE, transferClient.getUniqueId());
                    } else if (protocol == TabProtocol.SFTP) {
                        ConnectionLauncher.openSftp(fragment2.getActivity(), model2,
                                Boolean.FALSE, transferClient.getUniqueId());
                    }
                }
            }
        }
    }
}
