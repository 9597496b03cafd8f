/*
 * Launches a terminal or file-browser screen for one host by packing that host's stored service
 * settings into an Intent. The SSH, Telnet and local methods start ConsoleActivity, while the SFTP
 * and FTP methods start FilesActivity. Each method except connectLocal looks up the matching
 * service on the HostViewModel, casts its selected object to the protocol's view model, and parses
 * the stored port, falling back to a protocol default. Every method adds the host id. When an
 * existing session is being reopened, it also adds a not-new flag and the session's id before
 * calling startActivity.
 */
package com.alsarex.adminhands.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.models.HostViewModel;
import com.alsarex.adminhands.models.ServiceViewModel;
import com.alsarex.adminhands.models.services.FTPServiceViewModel;
import com.alsarex.adminhands.models.services.SSHServiceViewModel;
import com.alsarex.adminhands.models.services.TELNETServiceViewModel;

import me.syvavik.ftpbot.ConnectionType;
import me.syvavik.ftpbot.ui.FilesActivity;

import org.talrelix.ConsoleActivity;
import org.talrelix.transport.Local;
import org.talrelix.transport.SSH;
import org.talrelix.transport.Telnet;

public class ConnectionsUtils {

    /**
     * Extra keys shared by every connect method; the two id keys are only written when reusing a
     * session.
     */
    private static final String INTENT_HOST_ID = "hostId";
    private static final String INTENT_CREATE_NEW = "createNew";
    private static final String INTENT_TERMINAL_ID = "terminalId";

    /**
     * isCreateNewConnection is unboxed, so it must be non-null. The selected service object must
     * be an SSHServiceViewModel or the cast throws ClassCastException.
     */
    public static void connectSSH(Activity activity, HostViewModel model, Boolean isCreateNewConnection, long terminalID) {
        ServiceViewModel serviceViewModel = model.getServiceModel(SSHServiceViewModel.class);
        SSHServiceViewModel sshServiceViewModel = (SSHServiceViewModel) serviceViewModel.getSelectedServiceObject();
        int port;
        try {
            // Integer.valueOf throws NumberFormatException for null, empty, non-numeric or
            // out-of-int-range text, so "2222" gives 2222 while "abc" or "99999999999" gives 22.
            port = Integer.valueOf(serviceViewModel.getPort());
        } catch (NumberFormatException nfe) {
            // fall back to the default SSH port
            port = 22;
        }
        Intent intent = new Intent(activity, ConsoleActivity.class);
        intent.setData(SSH.formatUrl(sshServiceViewModel.getLogin(), model.getAddress(), port));
        intent.putExtra("password", sshServiceViewModel.getPassword());
        intent.putExtra("key_path", sshServiceViewModel.getPublicKeyPath());
        // The key password extra is only added when it is non-empty, so an empty passphrase
        // arrives as an absent extra.
        if(!TextUtils.isEmpty(sshServiceViewModel.getKeyPass()))
            intent.putExtra("key_password", sshServiceViewModel.getKeyPass());
        // The connection_at string is formatted with the selected service name and the host
        // address.
        intent.putExtra("title", activity.getString(R.string.connection_at, serviceViewModel.getSelectedServiceName(), model.getAddress()));
        intent.putExtra(INTENT_HOST_ID, model.getId());
        // A false flag marks this launch as reopening terminal terminalID; for a new connection
        // neither extra is set.
        if (!isCreateNewConnection) {
            intent.putExtra(INTENT_CREATE_NEW, false);
            intent.putExtra(INTENT_TERMINAL_ID, terminalID);
        }
        activity.startActivity(intent);
    }

    /**
     * Same flow as connectSSH, but the URL carries only address and port with no credentials. The
     * selected object must be a TELNETServiceViewModel.
     */
    public static void connectTELNET(Activity activity, HostViewModel model, Boolean isCreateNewConnection, long terminalID) {
        ServiceViewModel serviceViewModel = model.getServiceModel(TELNETServiceViewModel.class);
        TELNETServiceViewModel telnetServiceViewModel = (TELNETServiceViewModel)serviceViewModel.getSelectedServiceObject();
        int port;
        try {
            port = Integer.valueOf(serviceViewModel.getPort());
        } catch (NumberFormatException nfe) {
            // fall back to the default Telnet port
            port = 23;
        }
        Intent intent = new Intent(activity, ConsoleActivity.class);
        intent.setData(Telnet.formatUrl(model.getAddress(), port));
        intent.putExtra("title", activity.getString(R.string.connection_at, serviceViewModel.getSelectedServiceName(), model.getAddress()));
        intent.putExtra(INTENT_HOST_ID, model.getId());
        if (!isCreateNewConnection) {
            intent.putExtra(INTENT_CREATE_NEW, false);
            intent.putExtra(INTENT_TERMINAL_ID, terminalID);
        }
        activity.startActivity(intent);
    }

    /**
     * Uses none of the host's services; only the host id links the local shell to the model, and
     * the title is fixed.
     */
    public static void connectLocal(Activity activity, HostViewModel model, Boolean isCreateNewConnection, long terminalID) {
        Intent intent = new Intent(activity, ConsoleActivity.class);
        intent.setData(Local.getUri(""));
        intent.putExtra("title", "local");
        intent.putExtra(INTENT_HOST_ID, model.getId());
        if (!isCreateNewConnection) {
            intent.putExtra(INTENT_CREATE_NEW, false);
            intent.putExtra(INTENT_TERMINAL_ID, terminalID);
        }
        activity.startActivity(intent);
    }

    /**
     * Reads the SSH service's settings but targets FilesActivity with the SFTP connection type.
     * The credential extras use camel-case keys, unlike the keys in connectSSH, and the title uses
     * the fixed name "SFTP".
     */
    public static void connectSFTP(Activity activity, HostViewModel model, Boolean isCreateNewConnection, long transportID) {
        ServiceViewModel serviceViewModel = model.getServiceModel(SSHServiceViewModel.class);
        SSHServiceViewModel sshServiceViewModel = (SSHServiceViewModel) serviceViewModel.getSelectedServiceObject();
        int port;
        try {
            port = Integer.valueOf(serviceViewModel.getPort());
        } catch (NumberFormatException nfe) {
            // fall back to the default SSH port
            port = 22;
        }
        Intent intent = new Intent(activity, FilesActivity.class);
        intent.putExtra("port", port);
        intent.putExtra("host", model.getAddress());
        intent.putExtra("login", sshServiceViewModel.getLogin());
        intent.putExtra("password", sshServiceViewModel.getPassword());
        intent.putExtra("keyPath", sshServiceViewModel.getPublicKeyPath());
        if(!TextUtils.isEmpty(sshServiceViewModel.getKeyPass()))
            intent.putExtra("keyPassword", sshServiceViewModel.getKeyPass());
        intent.putExtra("title", activity.getString(R.string.connection_at, "SFTP", model.getAddress()));
        intent.putExtra("type", ConnectionType.SFTP);
        intent.putExtra(INTENT_HOST_ID, model.getId());
        // Reopening passes the id under transportId rather than the terminal id key.
        if (!isCreateNewConnection) {
            intent.putExtra(INTENT_CREATE_NEW, false);
            intent.putExtra("transportId", transportID);
        }
        activity.startActivity(intent);
    }

    /**
     * Same flow as connectSFTP for an FTP service, with no key extras and an added passive-mode
     * flag.
     */
    public static void connectFTP(Activity activity, HostViewModel model, Boolean isCreateNewConnection, long transportID) {
        ServiceViewModel serviceViewModel = model.getServiceModel(FTPServiceViewModel.class);
        FTPServiceViewModel ftpServiceViewModel = (FTPServiceViewModel) serviceViewModel.getSelectedServiceObject();
        int port;
        try {
            port = Integer.valueOf(serviceViewModel.getPort());
        } catch (NumberFormatException nfe) {
            // fall back to the default FTP port
            port = 21;
        }
        Intent intent = new Intent(activity, FilesActivity.class);
        intent.putExtra("port", port);
        intent.putExtra("host", model.getAddress());
        intent.putExtra("login", ftpServiceViewModel.getLogin());
        intent.putExtra("password", ftpServiceViewModel.getPassword());
        intent.putExtra("isPassive", ftpServiceViewModel.getPassiveMode());
        intent.putExtra("title", activity.getString(R.string.connection_at, serviceViewModel.getSelectedServiceName(), model.getAddress()));
        intent.putExtra("type", ConnectionType.FTP);
        intent.putExtra(INTENT_HOST_ID, model.getId());
        if (!isCreateNewConnection) {
            intent.putExtra(INTENT_CREATE_NEW, false);
            intent.putExtra("transportId", transportID);
        }
        activity.startActivity(intent);
    }
}
