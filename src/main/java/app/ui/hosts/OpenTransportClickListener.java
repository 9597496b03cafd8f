/*
 * Tapping an entry in the active connections list opens the session it represents. A terminal
 * connection is dispatched on its bridge host's protocol string to the SSH, Telnet or local
 * launcher, with the bridge id. A file-transfer connection is dispatched on its TabProtocol to the
 * FTP or SFTP launcher, with the connection's unique id. Every launch passes the entry's target
 * host and Boolean.FALSE. A missing bridge, info object or target host, or any other protocol,
 * leaves the tap without effect.
 */
package app.ui.hosts;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.hostinfo.ConnectionInfo;
import app.hostinfo.FtpInfo;
import app.hostinfo.TerminalConnectionInfo;
import app.model2.Host;
import me.syvavik.common.helpers.TabProtocol;

import java.util.Objects;
import java.util.regex.Pattern;

import app.launch.ConnectionLauncher;

import org.talrelix.service.TerminalBridge;
import org.talrelix.transport.SSH;
import org.talrelix.transport.Telnet;

public final class OpenTransportClickListener implements View.OnClickListener {
    public final HostsFragment.ConnectionAdapter holder;
    public final ConnectionInfo hostItem;

    public OpenTransportClickListener(HostsFragment.ConnectionAdapter connectionAdapter, ConnectionInfo connectionInfo) {
        this.holder = connectionAdapter;
        this.hostItem = connectionInfo;
    }

    @Override
    public final void onClick(View v) {
        HostsFragment.ConnectionAdapter connectionAdapter = this.holder;
        ConnectionInfo connectionInfo = this.hostItem;
        Objects.requireNonNull(connectionAdapter);
        // A terminal entry is only opened when it still has a bridge and a target host.
        if (connectionInfo instanceof TerminalConnectionInfo) {
            if (((TerminalConnectionInfo) connectionInfo).bridge != null) {
                Host target = connectionInfo.target;
                if (target != null) {
                    Fragment fragment2 = connectionAdapter.fragment;
                    TerminalBridge bridge = ((TerminalConnectionInfo) connectionInfo).bridge;
                    int i = HostsFragment.DEFAULT_INDEX;
                    Objects.requireNonNull(fragment2);
                    Pattern sshPattern = SSH.hostmask;
                    // The protocol is matched as an exact lowercase string; "ssh" goes to openSsh,
                    // and any value other than the three handled here does nothing.
                    if ("ssh".equals(bridge.host.protocol)) {
                        // bridge.id is passed so the launcher is told which running bridge this
                        // entry belongs to.
                        ConnectionLauncher.openSsh(fragment2.getActivity(), target, Boolean.FALSE, bridge.id);
                    } else {
                        Pattern telnetPattern = Telnet.hostmask;
                        if ("telnet".equals(bridge.host.protocol)) {
                            ConnectionLauncher.openTelnet(fragment2.getActivity(), target, Boolean.FALSE, bridge.id);
                        } else if ("local".equals(bridge.host.protocol)) {
                            ConnectionLauncher.openLocal(fragment2.getActivity(), target, Boolean.FALSE, bridge.id);
                        }
                    }
                }
            }
        } else if ((connectionInfo instanceof FtpInfo) && ((FtpInfo) connectionInfo).info != null) {
            Host target = connectionInfo.target;
            if (target != null) {
                Fragment fragment = connectionAdapter.fragment;
                FtpInfo ftpInfo = (FtpInfo) connectionInfo;
                int i = HostsFragment.DEFAULT_INDEX;
                Objects.requireNonNull(fragment);
                TabProtocol protocol = ftpInfo.info.protocol;
                // TabProtocol values other than FTP and SFTP fall through with no launch.
                if (protocol == TabProtocol.FTP) {
                    ConnectionLauncher.openFtp(fragment.getActivity(), target, Boolean.FALSE, ftpInfo.info.getUniqueId());
                } else if (protocol == TabProtocol.SFTP) {
                    ConnectionLauncher.openSftp(fragment.getActivity(), target, Boolean.FALSE, ftpInfo.info.getUniqueId());
                }
            }
        }
    }
}
