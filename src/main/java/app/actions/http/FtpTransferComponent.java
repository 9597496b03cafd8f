/*
 * Moves single files between a host's FTP server and local storage, either a file path or a
 * Storage Access Framework document, using Apache Commons Net. Each public operation checks its
 * inputs and the FTP service entry, opens a fresh FTPClient and logs in. It then runs one transfer
 * helper, sets SUCCEED or FAILED, reports any exception's message and disconnects in finally. The
 * helpers set DOWNLOADING or UPLOADING, log the size, set the progress maximum, attach a copy
 * listener that reports running byte totals and zero the progress when done. Removal is not
 * supported.
 */
package app.actions.http;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.documents.Action;
import app.documents.Action.Status;
import app.model.service.FtpService;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.transfer.listener.DocumentProvider;
import app.util2.Helpers;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;

import com.alsarex.adminhands.actions.components.MethodNotSupportedException;
import com.enterprisedt.net.ftp.FTPException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FtpTransferComponent extends BaseTransferComponent {

    public FtpTransferComponent(Action session) {
        super(session);
    }

    @Override
    public void downloadToDocument(Host host, int index, String remotePath, DocumentProvider documentProvider, Uri uri) {
        // One message covers both a missing destination folder and a missing remote path, and the
        // entry fails before any connection is made.
        if (uri == null || remotePath == null || remotePath.isEmpty()) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select destination folder and file to download");
            return;
        }
        // Requires an FTP service entry, which login then reads.
        ServiceEntry sshCred = host.findService(FtpService.class);
        if (sshCred == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No FTP credentials");
            return;
        }
        // A new client per call means no connection is shared between entries or reused across
        // operations.
        FTPClient client = new FTPClient();
        try {
            // A false login has already logged the refusal and disconnected, so only the FAILED
            // status is added here.
            if (login(client, host, index)) {
                downloadIntoDocument(client, remotePath, documentProvider, uri, index);
                setStatus(index, Status.SUCCEED);
            } else {
                setStatus(index, Status.FAILED);
            }
        } catch (Exception e) {
            // Connection errors, a remote file the server does not list, a non-numeric port and
            // stream errors all end here, logged through their message.
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            disconnectQuietly(client);
        }
    }

    @Override
    public void downloadToFile(Host host, int index, String remotePath, String folderPath) {
        // Both paths must be non-empty; the local file name itself is built from the remote path
        // in downloadFile.
        if (folderPath == null || folderPath.isEmpty() || remotePath == null || remotePath.isEmpty()) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select destination folder and file to download");
            return;
        }
        ServiceEntry sshCred = host.findService(FtpService.class);
        if (sshCred == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No FTP credentials");
            return;
        }
        FTPClient client = new FTPClient();
        try {
            if (login(client, host, index)) {
                downloadFile(host, client, remotePath, folderPath, index);
                setStatus(index, Status.SUCCEED);
            } else {
                setStatus(index, Status.FAILED);
            }
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            disconnectQuietly(client);
        }
    }

    @Override
    public void removeDocument(Host host, int index, String remotePath, DocumentProvider documentProvider, Uri uri) throws MethodNotSupportedException {
        // Both remove methods throw at once, before any status is set, so the dispatch tasks only
        // log the call.
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    public void removeFile(Host host, int index, String remotePath, String folderPath) throws MethodNotSupportedException {
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    public void uploadFromDocument(Host host, int index, String remotePath, DocumentProvider documentProvider, Uri uri) {
        // Only the Uri is required; an empty remotePath stores the file under its bare name in the
        // server's current directory after login.
        if (uri == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select file to upload");
            return;
        }
        ServiceEntry sshCred = host.findService(FtpService.class);
        if (sshCred == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No FTP credentials");
            return;
        }
        FTPClient client = new FTPClient();
        try {
            if (login(client, host, index)) {
                uploadDocument(client, documentProvider, uri, remotePath, index);
                setStatus(index, Status.SUCCEED);
                return;
            }
            setStatus(index, Status.FAILED);
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            disconnectQuietly(client);
        }
    }

    @Override
    public void uploadFromFile(Host host, int index, String remotePath, String filePath) {
        // A null or empty path fails early; a path to a missing file fails later, when the input
        // stream is opened in uploadFile.
        if (filePath == null || filePath.isEmpty()) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select file to upload");
            return;
        }
        ServiceEntry sshCred = host.findService(FtpService.class);
        if (sshCred == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No FTP credentials");
            return;
        }
        FTPClient client = new FTPClient();
        try {
            if (login(client, host, index)) {
                uploadFile(client, filePath, remotePath, index);
                setStatus(index, Status.SUCCEED);
                return;
            }
            setStatus(index, Status.FAILED);
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            disconnectQuietly(client);
        }
    }

    private static void disconnectQuietly(FTPClient client) {
        if (client.isConnected()) {
            try {
                client.disconnect();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Connects to the host address on the service entry's port, logs in, and sets binary type and
     * the data-connection mode, writing each step to the entry's log. A true result means the
     * server accepted the login; false means it refused and the client is already disconnected. A
     * non-numeric port throws NumberFormatException from parseInt.
     */
    public final boolean login(FTPClient client, Host host, int index) throws FTPException, IOException {
        ServiceEntry service = host.findService(FtpService.class);
        // Each public caller checks for the FTP entry first; without it, reading service.settings
        // here would throw NullPointerException.
        FtpService ftpService = (FtpService) service.settings;
        setStatus(index, Status.CONNECTING);
        reportError(index, "Connecting to " + host.address + ":" + service.port + "...");
        // The encoding is set before the connection opens.
        client.setControlEncoding("UTF-8");
        client.connect(host.address, Integer.parseInt(service.port));
        reportError(index, "Authorizing...");
        // An empty or missing login name falls back to anonymous with an empty password; otherwise
        // the stored name and password are sent.
        String username = "anonymous";
        String password = "";
        if (ftpService.login != null && !ftpService.login.isEmpty()) {
            username = ftpService.login;
            password = ftpService.password;
        }
        client.login(username, password);
        // Any 2xx reply code means the login was accepted.
        int replyCode = client.getReplyCode();
        if (200 <= replyCode && 300 > replyCode) {
            reportError(index, "Authorized as " + username + ".");
            client.setFileType(FTP.BINARY_FILE_TYPE);
            // Passive mode has the client open each data connection to the server, which suits a
            // device behind NAT; active mode needs the server to connect back to the device.
            if (ftpService.passiveMode) {
                reportError(index, "Entering PASSIVE mode...");
                client.enterLocalPassiveMode();
            } else {
                reportError(index, "Entering ACTIVE mode...");
                client.enterLocalActiveMode();
            }
            reportError(index, "Connected!");
            return true;
        }
        // The reply text is captured so the log carries the server's own reason for the refusal.
        String reply = client.getReplyString();
        client.disconnect();
        reportError(index, "Refused: " + reply);
        return false;
    }

    public final void downloadFile(Host host, FTPClient client, String filePath, String folderPath, int index) throws FTPException, IOException {
        // The local name is the folder, the host address, an underscore and the remote path with
        // slashes turned into underscores. Remote /var/log/syslog becomes address__var_log_syslog
        // in the folder, which keeps same-named files from different hosts apart.
        File resultFile = new File(Helpers.newBuilderString(folderPath).append(File.separator).append(host.address).append("_").append(filePath.replaceAll("/", "_")).toString());
        setStatus(index, Status.DOWNLOADING);
        File parentFile = resultFile.getParentFile();
        // Creating missing folders first lets a newly chosen destination receive the file.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        reportError(index, Helpers.newBuilderThree("Downloading ", filePath, " as ").append(resultFile.getAbsolutePath()).append("...").toString());
        // The size is fetched before the local file is opened, so a remote file the server cannot
        // find throws without creating an empty local file.
        FTPFile remoteFile = fileDetails(client, filePath);
        reportError(index, Helpers.newBuilderString("File size: ").append(remoteFile.getSize()).append(" bytes").toString());
        // The maximum is the size in whole thousands of bytes: 2,500,000 bytes gives 2500, and
        // anything under 1000 bytes gives 0.
        reportPercent(index, (int) (remoteFile.getSize() / 1000));
        // The listener passes the running total with accumulate off, so each call replaces the
        // entry's count and reportBytes throttles the posts.
        client.setCopyStreamListener(new CopyStreamAdapter() {
            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                FtpTransferComponent.this.reportBytes(index, totalBytesTransferred, false);
            }
        });
        // FileOutputStream without append truncates a local file of the same name, so a repeated
        // download replaces it.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(resultFile));
        client.setFileType(FTP.BINARY_FILE_TYPE);
        retrieve(client, filePath, out);
        reportError(index, "Downloaded!");
        reportBytes(index, 0, false);
        reportPercent(index, 0);
    }

    public final void downloadIntoDocument(FTPClient client, String sourcePath, DocumentProvider documentProvider, Uri directoryUri, int index) throws FTPException, IOException {
        // The destination is a document tree; a Uri that yields none throws with the folder's
        // decoded name in the message.
        DocumentFile resultDir = documentProvider.getDocumentFileTree(directoryUri);
        if (resultDir == null) {
            throw new IOException(Helpers.newBuilderString("Couldn't open dir ").append(fileNameFromUri(directoryUri)).toString());
        }
        // The document gets the last segment of the remote path, so /var/log/syslog is saved as
        // syslog; split drops trailing empty strings, so a/b/ gives b.
        String[] parts = sourcePath.split("/");
        String resultFileName = parts[parts.length - 1];
        setStatus(index, Status.DOWNLOADING);
        reportError(index, "Downloading " + sourcePath + " as " + resultDir.getName() + "/" + resultFileName + "...");
        FTPFile remoteFile = fileDetails(client, sourcePath);
        reportError(index, Helpers.newBuilderString("File size: ").append(remoteFile.getSize()).append(" bytes").toString());
        reportPercent(index, (int) (remoteFile.getSize() / 1000));
        client.setCopyStreamListener(new CopyStreamAdapter() {
            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                FtpTransferComponent.this.reportBytes(index, totalBytesTransferred, false);
            }
        });
        // A document already named resultFileName is reused rather than a second one created;
        // createFile is tried only when none exists.
        DocumentFile resultFile = resultDir.findFile(resultFileName);
        if (resultFile == null) {
            resultFile = resultDir.createFile("*/*", resultFileName);
            if (resultFile == null) {
                throw new IOException(Helpers.concat2("Couldn't create file with name ", resultFileName));
            }
        }
        OutputStream out = new BufferedOutputStream(documentProvider.openOutputStream(resultFile.getUri()));
        client.setFileType(FTP.BINARY_FILE_TYPE);
        retrieve(client, sourcePath, out);
        reportError(index, "Downloaded!");
        reportBytes(index, 0, false);
        reportPercent(index, 0);
    }

    public final void uploadDocument(FTPClient client, DocumentProvider documentProvider, Uri uri, String remotePath, int index) throws FTPException, IOException {
        DocumentFile file = documentProvider.getDocumentFile(uri);
        // A missing or vanished document throws, which the caller turns into FAILED with this
        // message.
        if (file == null || !file.exists()) {
            throw new IOException("Couldn't find file to upload.");
        }
        String fixedRemotePath = remotePath;
        // A slash is appended only to a non-empty path lacking one, so /upload and /upload/ both
        // give /upload/name, while an empty path leaves the bare name.
        if (fixedRemotePath != null && !fixedRemotePath.isEmpty() && fixedRemotePath.charAt(fixedRemotePath.length() - 1) != '/') {
            fixedRemotePath = Helpers.concat2(fixedRemotePath, "/");
        }
        setStatus(index, Status.UPLOADING);
        reportError(index, "Uploading " + file.getName() + " as " + fixedRemotePath + file.getName() + "...");
        reportError(index, "File size: " + file.length() + " bytes");
        reportPercent(index, (int) (file.length() / 1000));
        client.setCopyStreamListener(new CopyStreamAdapter() {
            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                FtpTransferComponent.this.reportBytes(index, totalBytesTransferred, false);
            }
        });
        // The remote name is the document's display name; store closes the input stream whether or
        // not the upload succeeds.
        store(client, documentProvider.openInputStream(uri), Helpers.newBuilderString(fixedRemotePath).append(file.getName()).toString());
        reportError(index, "Uploaded!");
        reportBytes(index, 0, false);
        reportPercent(index, 0);
    }

    public final void uploadFile(FTPClient client, String sourcePath, String remotePath, int index) throws FTPException, IOException {
        String fixedRemotePath = remotePath;
        if (fixedRemotePath != null && !fixedRemotePath.isEmpty() && fixedRemotePath.charAt(fixedRemotePath.length() - 1) != '/') {
            fixedRemotePath = Helpers.concat2(fixedRemotePath, "/");
        }
        // A missing local file reports a size of 0 and then throws FileNotFoundException, an
        // IOException, when its stream opens.
        File file = new File(sourcePath);
        setStatus(index, Status.UPLOADING);
        reportError(index, "Uploading " + file.getAbsolutePath() + " as " + fixedRemotePath + file.getName() + "...");
        reportError(index, "File size: " + file.length() + " bytes");
        reportPercent(index, (int) (file.length() / 1000));
        client.setCopyStreamListener(new CopyStreamAdapter() {
            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                FtpTransferComponent.this.reportBytes(index, totalBytesTransferred, false);
            }
        });
        store(client, new FileInputStream(file), Helpers.newBuilderString(fixedRemotePath).append(file.getName()).toString());
        reportError(index, "Uploaded!");
        reportBytes(index, 0, false);
        reportPercent(index, 0);
    }

    /** Size and name of a remote file; a file the server does not know throws. */
    private static FTPFile fileDetails(FTPClient client, String path) throws FTPException, IOException {
        FTPFile file = client.mlistFile(path);
        if (file == null) {
            // A server without MLST, vsftpd among them, lists the file with LIST instead.
            FTPFile[] listed = client.listFiles(path);
            // An empty listing leaves file null, which the next check turns into an exception.
            file = listed.length > 0 ? listed[0] : null;
        }
        if (file == null) {
            // The exception carries the server's last reply text and code.
            throw new FTPException(client.getReplyString(), String.valueOf(client.getReplyCode()));
        }
        return file;
    }

    private static void retrieve(FTPClient client, String path, OutputStream out) throws FTPException, IOException {
        try {
            // retrieveFile returns false when the transfer does not complete successfully, and
            // that is raised as an FTPException; the output stream is closed either way.
            if (!client.retrieveFile(path, out)) {
                throw new FTPException(client.getReplyString(), String.valueOf(client.getReplyCode()));
            }
        } finally {
            out.close();
        }
    }

    /** Writes over a remote file of the same name. */
    private static void store(FTPClient client, InputStream in, String path) throws FTPException, IOException {
        try {
            if (!client.storeFile(path, in)) {
                throw new FTPException(client.getReplyString(), String.valueOf(client.getReplyCode()));
            }
        } finally {
            in.close();
        }
    }
}
