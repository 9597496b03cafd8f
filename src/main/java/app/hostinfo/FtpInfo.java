/*
 * Describes a file-transfer tab for display, where the TransferClient's protocol picks both the
 * FTP or SFTP label and which service settings of the target Host supply the login. getTitle
 * stacks the protocol name, the host name and login@address on separate lines, and each of the
 * last two appears only when non-empty. getUserHost and getHost both return empty text when no
 * Host is set.
 */
package app.hostinfo;

import android.text.TextUtils;

import app.billing.TransferClient;
import app.model.service.FtpService;
import app.model.service.SshServiceModel;
import app.model2.Host;
import app.util.TextEllipsis;
import app.util2.Helpers;
import me.syvavik.common.helpers.TabProtocol;

public class FtpInfo extends ConnectionInfo {
    public final TransferClient info;

    public FtpInfo(TransferClient info, Host h) {
        super();
        this.info = info;
        this.target = h;
    }

    public String getTitle() {
        // Each part is limited with TextEllipsis.truncate at 16 and gets a leading newline only
        // when non-empty, so a missing host adds no blank line to the title.
        String host = TextUtils.isEmpty(getHost()) ? "" : TextEllipsis.truncate(getHost(), 16);

        if (!TextUtils.isEmpty(host))
            host = Helpers.concat2("\n", host);

        String userHost = TextUtils.isEmpty(getUserHost()) ? "" : TextEllipsis.truncate(getUserHost(), 16);

        if (!TextUtils.isEmpty(userHost))
            userHost = Helpers.concat2("\n", userHost);

        return this.getProtocolName() + host + userHost;
    }

    public String getUserHost() {

        String login = "";

        // For FTP the login comes from the FtpService settings, and for every other protocol from
        // the SshServiceModel settings; it stays empty when info or target is null or when the
        // login itself is empty.
        if (this.info != null) {
            if (this.info.protocol == TabProtocol.FTP) {
                if (this.target != null) {
                    FtpService ftpServiceModel = (FtpService)this.target.findService(FtpService.class).settings;
                    if (ftpServiceModel != null) {
                        if (!TextUtils.isEmpty(ftpServiceModel.login)) {
                            login = Helpers.appendTwo(new StringBuilder(), ftpServiceModel.login, "@");
                        }
                    }
                }
            }
            else {
                if (this.target != null) {
                    SshServiceModel sshServiceModel = (SshServiceModel)this.target.findService(SshServiceModel.class).settings;
                    if (sshServiceModel != null) {
                        if (!TextUtils.isEmpty(sshServiceModel.login)) {
                            login = Helpers.appendTwo(new StringBuilder(), sshServiceModel.login, "@");
                        }
                    }
                }
            }
        }

        // login is only filled when target is set, so a null target always yields an empty string,
        // and with a null info the result is the bare address.
        if (this.target != null) {
            return Helpers.newBuilderString(login).append(this.target.address).toString();
        }
        else {
            return login;
        }
    }

    public String getHost() {
        if (this.target == null) {
            return "";
        }
        return this.target.hostName;
    }

    public TabProtocol getProtocol() {
        return info.protocol;
    }

    public String getProtocolName() {
        if (info == null) {
            return "";
        }
        if (info.protocol == TabProtocol.FTP) {
            return "FTP";
        }
        else {
            return "SFTP";
        }
    }
}
