package app.launch;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.FilesActivity;

import app.model.service.FtpService;
import app.model.service.SshServiceModel;
import app.model.service.TelnetService;
import app.model2.Host;
import app.model2.ServiceEntry;
import me.syvavik.common.helpers.TabProtocol;

import org.talrelix.transport.Local;
import org.talrelix.transport.SSH;
import org.talrelix.transport.Telnet;

/**
 * Opens a host's service: the console for SSH and Telnet, the file browser for FTP and SFTP. With
 * createNew false the screen reattaches to the open session whose id is given.
 */
public final class ConnectionLauncher {

    private ConnectionLauncher() {
    }

    /** The console is started by name, as the terminal service does for the file browser. */
    public static void openSsh(Activity activity, Host host, Boolean createNew, long terminalId) {
        ServiceEntry service = host.findService(SshServiceModel.class);
        SshServiceModel sshService = (SshServiceModel) service.settings;
        int port = port(service, 22);
        Intent intent = new Intent().setClassName(activity, "org.talrelix.ConsoleActivity");
        intent.setData(SSH.formatUrl(sshService.login, host.address, port));
        intent.putExtra("password", sshService.password);
        if (sshService.keyPair != null) {
            intent.putExtra("key_info", sshService.keyPair);
        }
        consoleExtras(activity, intent, activity.getString(R.string.connection_at, service.selectedServiceName, host.address),
                host, createNew, terminalId);
    }

    public static void openTelnet(Activity activity, Host host, Boolean createNew, long terminalId) {
        ServiceEntry service = host.findService(TelnetService.class);
        int port = port(service, 23);
        Intent intent = new Intent().setClassName(activity, "org.talrelix.ConsoleActivity");
        intent.setData(Telnet.formatUrl(host.address, port));
        consoleExtras(activity, intent, activity.getString(R.string.connection_at, service.selectedServiceName, host.address),
                host, createNew, terminalId);
    }

    /** A local host opens a shell on the device itself. */
    public static void openLocal(Activity activity, Host host, Boolean createNew, long terminalId) {
        Intent intent = new Intent().setClassName(activity, "org.talrelix.ConsoleActivity");
        intent.setData(Local.getUri(""));
        consoleExtras(activity, intent, "local", host, createNew, terminalId);
    }

    private static void consoleExtras(Activity activity, Intent intent, String title, Host host,
                                      Boolean createNew, long terminalId) {
        intent.putExtra("title", title);
        intent.putExtra("hostId", host.id);
        if (!createNew) {
            intent.putExtra("createNew", false);
            intent.putExtra("terminalId", terminalId);
        }
        activity.startActivity(intent);
    }

    public static void openFtp(Activity activity, Host host, Boolean createNew, long transportId) {
        ServiceEntry service = host.findService(FtpService.class);
        FtpService ftpService = (FtpService) service.settings;
        int port = port(service, 21);
        Intent intent = filesIntent(activity, host, service, port, TabProtocol.FTP, createNew, transportId);
        intent.putExtra("login", ftpService.login);
        intent.putExtra("password", ftpService.password);
        intent.putExtra("isPassive", ftpService.passiveMode);
        activity.startActivity(intent);
    }

    /** SFTP shares the host's SSH service: its login, password, key and port (22 by default). */
    public static void openSftp(Activity activity, Host host, Boolean createNew, long transportId) {
        ServiceEntry service = host.findService(SshServiceModel.class);
        SshServiceModel sshService = (SshServiceModel) service.settings;
        int port = port(service, 22);
        Intent intent = filesIntent(activity, host, service, port, TabProtocol.SFTP, createNew, transportId);
        intent.putExtra("login", sshService.login);
        intent.putExtra("password", sshService.password);
        // A host without a key holds an empty key pair; only a real key goes to the browser.
        if (sshService.keyPair != null && !TextUtils.isEmpty(sshService.keyPair.privatePart)) {
            intent.putExtra("keyIdentity", sshService.keyPair);
        }
        intent.putExtra("checkExec", sshService.checkExec);
        activity.startActivity(intent);
    }

    /** The service's port, or the protocol's default when none or no number is stored. */
    private static int port(ServiceEntry service, int defaultPort) {
        try {
            return Integer.parseInt(service.port);
        } catch (NumberFormatException e) {
            return defaultPort;
        }
    }

    private static Intent filesIntent(Activity activity, Host host, ServiceEntry service, int port,
                                      TabProtocol type, Boolean createNew, long transportId) {
        Intent intent = new Intent(activity, FilesActivity.class);
        intent.putExtra("port", port);
        intent.putExtra("host", host.address);
        intent.putExtra("title", activity.getString(R.string.connection_at, service.selectedServiceName, host.address));
        intent.putExtra("type", type);
        intent.putExtra("hostId", host.id);
        if (!createNew) {
            intent.putExtra("createNew", false);
            intent.putExtra("transportId", transportId);
        }
        return intent;
    }
}
