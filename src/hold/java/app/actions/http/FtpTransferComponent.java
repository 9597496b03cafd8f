package app.actions.http;

import android.net.Uri;

import app.documents.Action;
import app.documents.Action.Status;
import app.model.service.FtpService;
import app.model.service.SshServiceModel;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.transfer.listener.DocumentProvider;
import app.util2.Helpers;

import b.d.a.a.g0;
import b.d.a.a.p;
import b.d.a.a.s;

import com.alsarex.adminhands.actions.components.MethodNotSupportedException;
import com.enterprisedt.net.ftp.FTPException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FtpTransferComponent extends BaseTransferComponent {

    public FtpTransferComponent(Action session) {
        super(session);
    }

    @Override
    public void downloadToDocument(Host host, int index, String remotePath, DocumentProvider documentProvider, Uri uri) {
        // A document download needs both a target directory URI and a remote path.
        if (uri == null || remotePath == null || remotePath.isEmpty()) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select destination folder and file to download");
            return;
        }
        // Requires an SSH service entry as a precondition, although login then reads the FTP
        // service entry.
        ServiceEntry sshCred = host.findService(SshServiceModel.class);
        if (sshCred == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No FTP credentials");
            return;
        }
        s client = new s();
        try {
            if (login(client, host, index)) {
                downloadIntoDocument(client, remotePath, documentProvider, uri, index);
                // SUCCEED is set only if the download returned without throwing; any exception
                // becomes FAILED with its message logged.
                setStatus(index, Status.SUCCEED);
            } else {
                setStatus(index, Status.FAILED);
            }
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        }
    }

    @Override
    public void downloadToFile(Host host, int index, String remotePath, String folderPath) {
        // A file download needs both a destination folder and a remote path.
        if (folderPath == null || folderPath.isEmpty() || remotePath == null || remotePath.isEmpty()) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select destination folder and file to download");
            return;
        }
        ServiceEntry sshCred = host.findService(SshServiceModel.class);
        if (sshCred == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No FTP credentials");
            return;
        }
        s client = new s();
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
        }
    }

    @Override
    public void removeDocument(Host host, int index, String remotePath, DocumentProvider documentProvider, Uri uri) throws MethodNotSupportedException {
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    public void removeFile(Host host, int index, String remotePath, String folderPath) throws MethodNotSupportedException {
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    public void uploadFromDocument(Host host, int index, String remotePath, DocumentProvider documentProvider, Uri uri) {
        if (uri == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select file to upload");
            return;
        }
        ServiceEntry sshCred = host.findService(SshServiceModel.class);
        if (sshCred == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No FTP credentials");
            return;
        }
        s client = new s();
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
        }
    }

    @Override
    public void uploadFromFile(Host host, int index, String remotePath, String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select file to upload");
            return;
        }
        ServiceEntry sshCred = host.findService(SshServiceModel.class);
        if (sshCred == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No FTP credentials");
            return;
        }
        s client = new s();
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
        }
    }

    /**
     * Connects and logs in; returns false and disconnects when the server refuses, and throws on
     * transport errors.
     */
    public final boolean login(s client, Host host, int index) throws FTPException {
        ServiceEntry service = host.findService(FtpService.class);
        // Assumes the host has an FTP service entry; without one this dereferences null and the
        // caller reports the exception.
        FtpService ftpService = (FtpService) service.settings;
        setStatus(index, Status.CONNECTING);
        reportError(index, "Connecting to " + host.address + ":" + service.port + "...");
        b.d.a.a.h0.a connectionSettings = client.n().a;
        synchronized (connectionSettings) {
            // The encoding is set under the settings object's lock before the connection opens.
            connectionSettings.b_4 = "UTF-8";
        }
        client.v(host.address);
        client.w(Integer.parseInt(service.port));
        connectionSettings = client.n().a;
        synchronized (connectionSettings) {
            connectionSettings.p_2 = false;
        }
        reportError(index, "Authorizing...");
        String username = "anonymous";
        String password = "";
        // An empty or absent login falls back to anonymous with an empty password.
        if (ftpService.login != null && !ftpService.login.isEmpty()) {
            username = ftpService.login;
            password = ftpService.password;
        }
        client.x(username);
        client.u(password);
        client.e();
        client.q();
        // Any 2xx reply code means the login was accepted.
        int replyCode = Integer.parseInt(client.e.V.a_4);
        if (200 <= replyCode && 300 > replyCode) {
            reportError(index, "Authorized as " + username + ".");
            client.s(p.b);
            if (ftpService.passiveMode) {
                reportError(index, "Entering PASSIVE mode...");
                client.m().a(b.d.a.a.i_2.b);
            } else {
                reportError(index, "Entering ACTIVE mode...");
                client.m().a(b.d.a.a.i_2.a);
            }
            reportError(index, "Connected!");
            return true;
        }
        // On refusal the connection is closed before the server's reply text is logged.
        client.j();
        reportError(index, "Refused: " + client.e.V.c);
        return false;
    }

    public final void downloadFile(Host host, s client, String filePath, String folderPath, int index) throws FTPException, FileNotFoundException {
        File resultFile = new File(Helpers.newBuilderString(folderPath).append(File.separator).append(host.address).append("_").append(filePath.replaceAll("/", "_")).toString());
        setStatus(index, Status.DOWNLOADING);
        File parentFile = resultFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        reportError(index, Helpers.newBuilderThree("Downloading ", filePath, " as ").append(resultFile.getAbsolutePath()).append("...").toString());
        b.d.a.a.k_2 remoteFile = client.r(filePath);
        reportError(index, Helpers.newBuilderString("File size: ").append(remoteFile.f).append(" bytes").toString());
        // The bar's maximum is the size in thousands of bytes, e.g. 2500000 bytes gives 2500; the
        // integer cast truncates.
        reportPercent(index, (int) (remoteFile.f / 1000));
        client.t(new b.d.a.a.f_2() {
            @Override
            public void commandSent(String baseFtpConnection, String str) {
                b.d.a.a.e_2.a(this, baseFtpConnection, str);
            }

            @Override
            public void replyReceived(String baseFtpConnection, String str) {
                b.d.a.a.e_2.d(this, baseFtpConnection, str);
            }

            @Override
            public void uploadStarted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.f(this, baseFtpConnection, str);
            }

            @Override
            public void uploadCompleted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.e(this, baseFtpConnection, str);
            }

            @Override
            public void downloadStarted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.c(this, baseFtpConnection, str);
            }

            @Override
            public void downloadCompleted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.b(this, baseFtpConnection, str);
            }

            @Override
            public void bytesTransferred(String baseFtpConnection, String str, long bytes) {
                // Library counts are passed as absolute progress, replacing the stored value.
                FtpTransferComponent.this.reportBytes(index, bytes, false);
            }
        });
        OutputStream out = new BufferedOutputStream(new FileOutputStream(resultFile));
        client.s(p.b);
        client.k(out, filePath);
        reportError(index, "Downloaded!");
        // Zeroing bytes and maximum clears the bar after completion.
        reportBytes(index, 0, false);
        reportPercent(index, 0);
    }

    public final void downloadIntoDocument(s client, String sourcePath, DocumentProvider documentProvider, Uri directoryUri, int index) throws FTPException, IOException {
        d.l.a.a resultDir = documentProvider.getDocumentFileTree(directoryUri);
        if (resultDir == null) {
            throw new IOException(Helpers.newBuilderString("Couldn't open dir ").append(fileNameFromUri(directoryUri)).toString());
        }
        // The document takes the last segment of the remote path as its name; a path ending in "/"
        // leaves no segment, and parts[length - 1] throws.
        String[] parts = sourcePath.split("/");
        String resultFileName = parts[parts.length - 1];
        setStatus(index, Status.DOWNLOADING);
        reportError(index, "Downloading " + sourcePath + " as " + resultDir.h() + "/" + resultFileName + "...");
        b.d.a.a.k_2 remoteFile = client.r(sourcePath);
        reportError(index, Helpers.newBuilderString("File size: ").append(remoteFile.f).append(" bytes").toString());
        reportPercent(index, (int) (remoteFile.f / 1000));
        client.t(new b.d.a.a.f_2() {
            @Override
            public void commandSent(String baseFtpConnection, String str) {
                b.d.a.a.e_2.a(this, baseFtpConnection, str);
            }

            @Override
            public void replyReceived(String baseFtpConnection, String str) {
                b.d.a.a.e_2.d(this, baseFtpConnection, str);
            }

            @Override
            public void uploadStarted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.f(this, baseFtpConnection, str);
            }

            @Override
            public void uploadCompleted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.e(this, baseFtpConnection, str);
            }

            @Override
            public void downloadStarted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.c(this, baseFtpConnection, str);
            }

            @Override
            public void downloadCompleted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.b(this, baseFtpConnection, str);
            }

            @Override
            public void bytesTransferred(String baseFtpConnection, String str, long bytes) {
                FtpTransferComponent.this.reportBytes(index, bytes, false);
            }
        });
        // An existing document with that name is reused and overwritten; a new one is created only
        // when none exists.
        d.l.a.a resultFile = resultDir.e(resultFileName);
        if (resultFile == null) {
            resultFile = resultDir.b("*/*", resultFileName);
            if (resultFile == null) {
                throw new IOException(Helpers.concat2("Couldn't create file with name ", resultFileName));
            }
        }
        OutputStream out = new BufferedOutputStream(documentProvider.openOutputStream(resultFile.i()));
        client.s(p.b);
        client.k(out, sourcePath);
        reportError(index, "Downloaded!");
        reportBytes(index, 0, false);
        reportPercent(index, 0);
    }

    public final void uploadDocument(s client, DocumentProvider documentProvider, Uri uri, String remotePath, int index) throws FTPException, IOException {
        d.l.a.a file = documentProvider.getDocumentFile(uri);
        // The source must exist and pass the check before any status change or transfer.
        if (file == null || !file.d()) {
            throw new IOException("Couldn't find file to upload.");
        }
        String fixedRemotePath = remotePath;
        // Appends a slash so the file name can be joined on, e.g. "/up" becomes "/up/"; a null or
        // empty path is left as is.
        if (fixedRemotePath != null && !fixedRemotePath.isEmpty() && fixedRemotePath.charAt(fixedRemotePath.length() - 1) != '/') {
            fixedRemotePath = Helpers.concat2(fixedRemotePath, "/");
        }
        setStatus(index, Status.UPLOADING);
        reportError(index, "Uploading " + file.h() + " as " + fixedRemotePath + file.h() + "...");
        reportError(index, "File size: " + file.l() + " bytes");
        reportPercent(index, (int) (file.l() / 1000));
        client.t(new b.d.a.a.f_2() {
            @Override
            public void commandSent(String baseFtpConnection, String str) {
                b.d.a.a.e_2.a(this, baseFtpConnection, str);
            }

            @Override
            public void replyReceived(String baseFtpConnection, String str) {
                b.d.a.a.e_2.d(this, baseFtpConnection, str);
            }

            @Override
            public void uploadStarted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.f(this, baseFtpConnection, str);
            }

            @Override
            public void uploadCompleted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.e(this, baseFtpConnection, str);
            }

            @Override
            public void downloadStarted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.c(this, baseFtpConnection, str);
            }

            @Override
            public void downloadCompleted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.b(this, baseFtpConnection, str);
            }

            @Override
            public void bytesTransferred(String baseFtpConnection, String str, long bytes) {
                FtpTransferComponent.this.reportBytes(index, bytes, false);
            }
        });
        // The remote name is the directory plus the document's own name.
        client.y(documentProvider.openInputStream(uri), Helpers.newBuilderString(fixedRemotePath).append(file.h()).toString(), g0.a);
        reportError(index, "Uploaded!");
        reportBytes(index, 0, false);
        reportPercent(index, 0);
    }

    public final void uploadFile(s client, String sourcePath, String remotePath, int index) throws FTPException, FileNotFoundException {
        String fixedRemotePath = remotePath;
        // Same slash rule as uploadDocument: "/up" becomes "/up/" before the local file name is
        // appended.
        if (fixedRemotePath != null && !fixedRemotePath.isEmpty() && fixedRemotePath.charAt(fixedRemotePath.length() - 1) != '/') {
            fixedRemotePath = Helpers.concat2(fixedRemotePath, "/");
        }
        File file = new File(sourcePath);
        setStatus(index, Status.UPLOADING);
        reportError(index, "Uploading " + file.getAbsolutePath() + " as " + fixedRemotePath + file.getName() + "...");
        reportError(index, "File size: " + file.length() + " bytes");
        // The maximum is file.length() / 1000; a missing file reports length 0, so the failure
        // only surfaces when the stream opens below.
        reportPercent(index, (int) (file.length() / 1000));
        client.t(new b.d.a.a.f_2() {
            @Override
            public void commandSent(String baseFtpConnection, String str) {
                b.d.a.a.e_2.a(this, baseFtpConnection, str);
            }

            @Override
            public void replyReceived(String baseFtpConnection, String str) {
                b.d.a.a.e_2.d(this, baseFtpConnection, str);
            }

            @Override
            public void uploadStarted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.f(this, baseFtpConnection, str);
            }

            @Override
            public void uploadCompleted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.e(this, baseFtpConnection, str);
            }

            @Override
            public void downloadStarted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.c(this, baseFtpConnection, str);
            }

            @Override
            public void downloadCompleted(String baseFtpConnection, String str) {
                b.d.a.a.e_2.b(this, baseFtpConnection, str);
            }

            @Override
            public void bytesTransferred(String baseFtpConnection, String str, long bytes) {
                FtpTransferComponent.this.reportBytes(index, bytes, false);
            }
        });
        client.y(new FileInputStream(file), Helpers.newBuilderString(fixedRemotePath).append(file.getName()).toString(), g0.a);
        reportError(index, "Uploaded!");
        reportBytes(index, 0, false);
        reportPercent(index, 0);
    }
}
