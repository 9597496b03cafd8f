/*
 * Downloads or uploads one file per host over FTP using Apache Commons Net, and reports each step
 * through Component's status, log and progress updates. Both operations check their inputs and the
 * host's FTP service model first. They then connect, which covers connecting, login and transfer
 * mode, run the transfer and mark the host SUCCEED. Any exception marks the host FAILED with its
 * message. The client is disconnected in finally whatever the outcome. Command execution is not
 * supported.
 */
package com.alsarex.adminhands.actions.components;

import android.content.Context;

import com.alsarex.adminhands.actions.Action;
import com.alsarex.adminhands.models.HostViewModel;
import com.alsarex.adminhands.models.ServiceViewModel;
import com.alsarex.adminhands.models.services.FTPServiceViewModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.http.MethodNotSupportedException;

public class FTPComponent extends Component {

    private Context mContext;

    public FTPComponent(Context context, Action action) {
        super(action);
        mContext = context;
    }

    @Override
    protected void execute(HostViewModel host, int position, String command, String workingDir)
            throws MethodNotSupportedException {
        // Component catches this exception and only logs it.
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    protected void download(HostViewModel host, int position, String remoteFile, String saveToLocal) {
        // Both paths are required, and the host fails before any connection is made when either is
        // null or empty.
        if (saveToLocal == null || saveToLocal.isEmpty() || remoteFile == null || remoteFile.isEmpty()) {
            updateStatus(position, Action.Status.FAILED);
            updateBuffer(position, "Please, select destination folder and file to download");
            return;
        }
        // connect reads this model without a null check, so the check must stay ahead of it.
        if (host.getServiceModel(FTPServiceViewModel.class) == null) {
            updateStatus(position, Action.Status.FAILED);
            updateBuffer(position, "Connection failed: No FTP credentials");
            return;
        }

        FTPClient ftpClient = new FTPClient();

        try {
            if (connect(ftpClient, host, position)) {
                downloadFile(host, ftpClient, remoteFile, saveToLocal, position);
                updateStatus(position, Action.Status.SUCCEED);
            } else {
                // A false result means connect has already written the reason, such as a refused
                // reply or failed login, to the buffer.
                updateStatus(position, Action.Status.FAILED);
            }
        } catch (Exception ex) {
            // Exceptions from connecting or transferring land here, and their message goes to the
            // host's log.
            updateStatus(position, Action.Status.FAILED);
            updateBuffer(position, ex.getMessage());
        } finally {
            try {
                // Errors while disconnecting are ignored, so they cannot replace the status
                // already set.
                if (ftpClient.isConnected()) ftpClient.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void upload(HostViewModel host, int position, String workingDir, String fileToUpload) {
        // Only the local file is required; an empty workingDir stores the file under its bare
        // name.
        if (fileToUpload == null || fileToUpload.isEmpty()) {
            updateStatus(position, Action.Status.FAILED);
            updateBuffer(position, "Please, select file to upload");
            return;
        }
        if (host.getServiceModel(FTPServiceViewModel.class) == null) {
            updateStatus(position, Action.Status.FAILED);
            updateBuffer(position, "Connection failed: No FTP credentials");
            return;
        }

        FTPClient ftpClient = new FTPClient();

        try {
            if (connect(ftpClient, host, position)) {
                uploadFile(ftpClient, fileToUpload, workingDir, position);
                updateStatus(position, Action.Status.SUCCEED);
            } else {
                updateStatus(position, Action.Status.FAILED);
            }
        } catch (Exception ex) {
            updateStatus(position, Action.Status.FAILED);
            updateBuffer(position, ex.getMessage());
        } finally {
            try {
                if (ftpClient.isConnected()) ftpClient.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Expects the host to have an FTP service model, which both callers check first. A false
     * return means the connection was refused or login failed.
     */
    private boolean connect(FTPClient ftp, HostViewModel host, final int position) throws Exception {
        ServiceViewModel serviceModel = host.getServiceModel(FTPServiceViewModel.class);
        FTPServiceViewModel service = (FTPServiceViewModel) serviceModel.getSelectedServiceObject();

        updateStatus(position, Action.Status.CONNECTING);
        updateBuffer(position, "Connecting to " + host.getAddress() + ":" +
                serviceModel.getPort() + "...");

        // The port comes from the service model and the credentials from its selected service
        // object.
        ftp.connect(host.getAddress(), Integer.valueOf(serviceModel.getPort()).intValue());

        // A non-2xx greeting counts as refused: the client disconnects here and the caller marks
        // the host FAILED.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            ftp.disconnect();
            updateBuffer(position, "Refused: " + ftp.getReplyString());
            return false;
        }

        updateBuffer(position, "Authorizing...");
        // A null or empty login logs in as "anonymous" with an empty password.
        if (service.getLogin() == null || service.getLogin().isEmpty()) {
            if (!ftp.login("anonymous", "")) {
                updateBuffer(position, "Login failed: " + ftp.getReplyString());
                return false;
            }
            updateBuffer(position, "Authorized as anonymous.");
        } else {
            if (!ftp.login(service.getLogin(), service.getPassword())) {
                updateBuffer(position, "Login failed: " + ftp.getReplyString());
                return false;
            }
            updateBuffer(position, "Authorized as " + service.getLogin() + ".");
        }

        // Binary type keeps file bytes unchanged in transit.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        // The service's passive-mode flag picks passive or active data connections.
        if (service.getPassiveMode()) {
            updateBuffer(position, "Entering PASSIVE mode...");
            ftp.enterLocalPassiveMode();
        } else {
            updateBuffer(position, "Entering ACTIVE mode...");
            ftp.enterLocalActiveMode();
        }

        updateBuffer(position, "Connected!");
        return true;
    }

    private void uploadFile(FTPClient ftp, String fileName, String uploadTo, final int position)
            throws Exception {
        // A missing trailing slash is added, so "pub" and "a.txt" give "pub/a.txt".
        if (uploadTo != null && !uploadTo.isEmpty() && uploadTo.charAt(uploadTo.length() - 1) != '/') {
            uploadTo += "/";
        }
        File localFile = new File(fileName);

        updateStatus(position, Action.Status.UPLOADING);
        updateBuffer(position, "Uploading " + localFile.getAbsolutePath() + " as " +
                uploadTo + localFile.getName() + "...");
        updateBuffer(position, "File size: " + localFile.length() + " bytes");

        // The division is integer division on a long before Math.ceil, so 2,500 bytes gives a max
        // of 2.
        updateProgressMax(position, (int) Math.ceil(localFile.length() / 1000));
        ftp.setCopyStreamListener(new CopyStreamListener() {
            @Override
            public void bytesTransferred(CopyStreamEvent copyStreamEvent) {

            }

            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred,
                                         long streamSize) {
                // Reports the running total of bytes with append false, so each call overwrites
                // the stored progress; updateProgress throttles the events.
                updateProgress(position, totalBytesTransferred, false);
            }
        });

        FileInputStream local = new FileInputStream(localFile);
        // A refused transfer throws, so the host is marked FAILED.
        if (!ftp.storeFile(uploadTo + localFile.getName(), local)) {
            throw new Exception("Upload failed: " + ftp.getReplyString());
        }

        updateBuffer(position, "Uploaded!");

        // Progress and max are reset to 0 after the transfer.
        updateProgress(position, 0, false);
        updateProgressMax(position, 0);
    }

    private void downloadFile(HostViewModel host, FTPClient ftp, String remoteFile, String saveTo,
                              final int position) throws Exception {
        File localFile = new File(saveTo + File.separator + host.getAddress() + "_" +
                remoteFile.replaceAll("/", "_"));

        updateStatus(position, Action.Status.DOWNLOADING);

        File dir = localFile.getParentFile();
        // Missing parent folders are created before the file is opened.
        if (!dir.exists()) dir.mkdirs();

        updateBuffer(position, "Downloading " + remoteFile + " as " +
                localFile.getAbsolutePath() + "...");

        // A server without MLST, vsftpd among them, lists the file with LIST instead; a file that
        // neither finds makes this throw, and the host is marked FAILED.
        FTPFile file = ftp.mlistFile(remoteFile);
        if (file == null) file = ftp.listFiles(remoteFile)[0];
        updateBuffer(position, "File size: " + file.getSize() + " bytes");

        // As in uploadFile, integer division comes first, so a 999-byte file gives a max of 0.
        updateProgressMax(position, (int) Math.ceil(file.getSize() / 1000));
        ftp.setCopyStreamListener(new CopyStreamListener() {
            @Override
            public void bytesTransferred(CopyStreamEvent copyStreamEvent) {

            }

            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred,
                                         long streamSize) {
                updateProgress(position, totalBytesTransferred, false);
            }
        });

        BufferedOutputStream local = new BufferedOutputStream(new FileOutputStream(localFile));
        // The type is set to binary again right before the transfer, as connect already did.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        ftp.retrieveFile(remoteFile, local);
        // flush buffered data to disk
        local.close();

        updateBuffer(position, "Downloaded!");

        // The progress bar is cleared after the download, as it is after an upload.
        updateProgress(position, 0, false);
        updateProgressMax(position, 0);
    }
}
