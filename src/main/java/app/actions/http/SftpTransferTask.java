/*
 * Runs SFTP downloads and uploads, and remote shell commands over SSH, for one numbered item of an
 * action, reporting status, text lines and progress for that item through the inherited setStatus,
 * reportError and reportPercent. Each public entry point checks its inputs and that the host has
 * an SSH service, then opens fresh connections through openConnection or openSshClient. It then
 * performs the transfer or command, sets SUCCEED or FAILED, and disconnects in a finally block.
 * Any exception becomes FAILED plus its message. Every transfer helper installs its own progress
 * listener on the connection before starting.
 */
package app.actions.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.billing.Credentials2;
import app.billing.FileIoKt;
import app.documents.Action;
import app.documents.Action.Status;
import app.model.service.SshServiceModel;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.sftp.FileTransferSink;
import app.sftp.StreamTransfer;
import app.ssh.SshSession;
import app.transfer.listener.DocumentProvider;
import app.util2.Helpers;

import com.alsarex.adminhands.App;

import java.io.File;
import java.io.IOException;

import me.syvavik.ftpbot.data.SftpConnection;

/**
 * Keeps no fields of its own; every call opens and closes its own connections, so calls for
 * different indexes share no connection state here.
 */
public class SftpTransferTask extends BaseTransferComponent {

    public SftpTransferTask(Action action) {
        super(action);
    }

    @Override
    public void downloadToFile(Host host, int index, String remoteFile, String targetDirectory) {
        // Both paths must be non-empty before anything is opened; a failure here reports the
        // message and returns without touching the network.
        if (targetDirectory == null || targetDirectory.isEmpty() || remoteFile == null || remoteFile.isEmpty()) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select destination folder and file to download");
            return;
        }
        // The SSH service entry is the only source of host port, login and keys; openConnection
        // casts its settings and would fail on a host without one, hence this guard in every entry
        // point.
        if (host.findService(SshServiceModel.class) == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No " + "SSH" + " credentials");
            return;
        }
        SftpConnection client = null;
        try {
            // Connect and authenticate first, then transfer; SUCCEED is set only if both finish
            // without throwing.
            client = openConnection(host, index);
            downloadToLocal(client, remoteFile, targetDirectory, index);
            setStatus(index, Status.SUCCEED);
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            // client stays null when openConnection throws, so this check avoids disconnecting a
            // connection that never existed.
            if (client != null) {
                client.disconnect();
            }
        }
    }

    @Override
    public void downloadToDocument(Host host, int index, String remoteFile, DocumentProvider documentProvider, Uri targetUri) {
        // Unlike the file variant, only the target Uri is checked here; the tree it points to is
        // resolved later in downloadTree.
        if (targetUri == null || remoteFile == null || remoteFile.isEmpty()) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select destination folder and file to download");
            return;
        }
        if (host.findService(SshServiceModel.class) == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No " + "SSH" + " credentials");
            return;
        }
        SftpConnection client = null;
        try {
            client = openConnection(host, index);
            downloadTree(client, remoteFile, documentProvider, targetUri, index);
            setStatus(index, Status.SUCCEED);
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    @Override
    public void uploadFromFile(Host host, int index, String remoteFile, String sourceFile) {
        // Only the local source is validated; remoteFile may be empty, in which case
        // uploadLocalFile uploads under the bare file name.
        if (sourceFile == null || sourceFile.isEmpty()) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select file to upload");
            return;
        }
        if (host.findService(SshServiceModel.class) == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No " + "SSH" + " credentials");
            return;
        }
        SftpConnection client = null;
        try {
            client = openConnection(host, index);
            uploadLocalFile(client, sourceFile, remoteFile, index);
            setStatus(index, Status.SUCCEED);
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    @Override
    public void uploadFromDocument(Host host, int index, String remoteDirectory, DocumentProvider documentProvider, Uri sourceUri) {
        if (sourceUri == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Please, select file to upload");
            return;
        }
        if (host.findService(SshServiceModel.class) == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No " + "SSH" + " credentials");
            return;
        }
        SftpConnection client = null;
        try {
            client = openConnection(host, index);
            // Resolving the document after connecting means a missing document still costs a
            // connection attempt, but the IOException is reported like any other failure.
            DocumentFile documentFile = documentProvider.getDocumentFile(sourceUri);
            if (documentFile == null) {
                throw new IOException("No such file");
            }
            // The remote directory is passed as the upload target, and the document keeps its own
            // name inside it. An empty remote directory uploads under the bare document name.
            uploadDocument(client, documentProvider, sourceUri, remoteDirectory, index);
            setStatus(index, Status.SUCCEED);
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    @Override
    public void removeFile(Host host, int index, String command, String filePath) {
        if (host.findService(SshServiceModel.class) == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No " + "SSH" + " credentials");
            return;
        }
        SftpConnection client = null;
        SshSession sshClient = null;
        try {
            // reportError also serves as the item's text log, so this marks the start of execution
            // rather than an error.
            reportError(index, "exec started");
            // The SFTP connection is opened only when there is a script to upload; with an empty
            // filePath only the SSH session is used.
            if (!android.text.TextUtils.isEmpty(filePath)) {
                client = openConnection(host, index);
            }
            sshClient = openSshClient(host, index);
            if (!android.text.TextUtils.isEmpty(filePath)) {
                // An empty target path uploads the file under its own name, which is the relative
                // name chmod and the command then refer to.
                uploadLocalFile(client, filePath, "", index);
                // The upload must finish before chmod, otherwise chmod would run on a file not yet
                // on the server.
                makeExecutableFile(sshClient, filePath, index);
            }
            // The outcome rests only on the command's exit status; a nonzero status sets FAILED
            // without an extra error message, as the output was already reported by
            // executeCommand.
            int exitCode = executeCommand(sshClient, command, index);
            if (exitCode == 0) {
                setStatus(index, Status.SUCCEED);
            } else {
                setStatus(index, Status.FAILED);
            }
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            if (client != null) {
                client.disconnect();
            }
            if (sshClient != null) {
                sshClient.close();
            }
        }
    }

    @Override
    public void removeDocument(Host host, int index, String command, DocumentProvider documentProvider, Uri uri) {
        if (host.findService(SshServiceModel.class) == null) {
            setStatus(index, Status.FAILED);
            reportError(index, "Connection failed: No " + "SSH" + " credentials");
            return;
        }
        SftpConnection client = null;
        SshSession sshClient = null;
        try {
            reportError(index, "exec started");
            if (uri != null) {
                client = openConnection(host, index);
            }
            sshClient = openSshClient(host, index);
            if (uri != null) {
                DocumentFile documentFile = documentProvider.getDocumentFile(uri);
                // The document's own name, or an empty string when it cannot be resolved, is
                // passed as the remote target path, so uploadDocument receives it with a trailing
                // slash added.
                uploadDocument(client, documentProvider, uri, (documentFile != null) ? documentFile.getName() : "", index);
                makeExecutableUri(sshClient, documentProvider, uri, index);
            }
            int exitCode = executeCommand(sshClient, command, index);
            if (exitCode == 0) {
                setStatus(index, Status.SUCCEED);
            } else {
                setStatus(index, Status.FAILED);
            }
        } catch (Exception e) {
            setStatus(index, Status.FAILED);
            reportError(index, e.getMessage());
        } finally {
            if (client != null) {
                client.disconnect();
            }
            if (sshClient != null) {
                sshClient.close();
            }
        }
    }

    public final SftpConnection openConnection(Host host, int index) throws IOException {
        SftpConnection client;
        String cachePrivateKey = null;
        String cachePubKey = null;

        ServiceEntry serviceEntry = host.findService(SshServiceModel.class);
        // The cast assumes the service found for SshServiceModel carries settings of that type.
        SshServiceModel settings = (SshServiceModel) serviceEntry.settings;
        setStatus(index, Status.CONNECTING);
        reportError(index, "Connecting to " + host.address + ":" + serviceEntry.port + "...");

        client = new SftpConnection();
        reportError(index, "Connecting...");
        // The port is stored as text; a non-numeric value throws NumberFormatException, which the
        // callers' catch blocks report as a failure.
        client.connect(host.address, Integer.parseInt(serviceEntry.port));
        reportError(index, "Connected!");

        client.setUsername(settings.login);

        String keyPrivatePart = null;
        String keyPublicPart = null;
        String passPhrase = null;
        Credentials2 keyPair = settings.keyPair;
        if (keyPair != null) {
            keyPrivatePart = keyPair.privatePart;
            if (!TextUtils.isEmpty(keyPrivatePart)) {
                // The private key text is written to an app file named cache_key and its absolute
                // path used, since the connection takes a key by file path.
                cachePrivateKey = FileIoKt.writeTextFile(App.app, keyPrivatePart, "cache_key").getAbsolutePath();
            }
            passPhrase = keyPair.passPhrase;
            // An empty passphrase becomes null so the key is treated as unencrypted.
            if (TextUtils.isEmpty(passPhrase)) {
                passPhrase = null;
            }
            keyPublicPart = keyPair.publicPart;
            if (!TextUtils.isEmpty(keyPublicPart)) {
                cachePubKey = FileIoKt.writeTextFile(App.app, keyPublicPart, "cache_key_pub").getAbsolutePath();
            }
        }
        if (!TextUtils.isEmpty(cachePrivateKey)) {
            reportError(index, "Adding key auth method...");
            // sshj finds the public part beside the private key file by itself.
            client.addAuthMethod(cachePrivateKey, passPhrase);
        }
        // Password auth is added besides key auth when both are set; with neither set, auth is
        // attempted with no methods added.
        if (!TextUtils.isEmpty(settings.password)) {
            reportError(index, "Adding password auth method...");
            client.addAuthMethod(settings.password);
        }
        reportError(index, "Authorizing as " + settings.login + "...");
        try {
            // The failure is logged and reported, then rethrown so the caller sets FAILED and
            // disconnects.
            client.auth();
        } catch (Exception e) {
            Log.e("SSHComponent", "auth failed, error: " + e);
            reportError(index, "Auth failed.");
            throw e;
        }
        reportError(index, "Authorized!");
        // The SFTP subsystem is started only after successful authentication; transfer methods
        // rely on it.
        client.initSftpClient();

        return client;
    }

    /**
     * Mirrors openConnection for a plain SSH session used for exec, but hands over the public key
     * path explicitly and catches only IOException around authentication.
     */
    public final SshSession openSshClient(Host host, int index) throws IOException {
        SshSession client;
        String cachePrivateKey = null;
        String cachePubKey = null;

        ServiceEntry serviceEntry = host.findService(SshServiceModel.class);
        SshServiceModel settings = (SshServiceModel) serviceEntry.settings;
        setStatus(index, Status.CONNECTING);
        reportError(index, "Connecting to " + host.address + ":" + serviceEntry.port + "...");

        client = new SshSession();
        reportError(index, "Connecting...");
        client.connect(host.address, Integer.parseInt(serviceEntry.port));
        reportError(index, "Connected!");

        client.setUsername(settings.login);

        String keyPrivatePart = null;
        String keyPublicPart = null;
        String passPhrase = null;
        Credentials2 keyPair = settings.keyPair;
        if (keyPair != null) {
            keyPrivatePart = keyPair.privatePart;
            if (!TextUtils.isEmpty(keyPrivatePart)) {
                cachePrivateKey = FileIoKt.writeTextFile(App.app, keyPrivatePart, "cache_key").getAbsolutePath();
            }
            passPhrase = keyPair.passPhrase;
            if (TextUtils.isEmpty(passPhrase)) {
                passPhrase = null;
            }
            keyPublicPart = keyPair.publicPart;
            if (!TextUtils.isEmpty(keyPublicPart)) {
                cachePubKey = FileIoKt.writeTextFile(App.app, keyPublicPart, "cache_key_pub").getAbsolutePath();
            }
        }
        if (!TextUtils.isEmpty(cachePrivateKey)) {
            reportError(index, "Adding key auth method...");
            // The public key file is passed only when one was written; otherwise null is given
            // with the private key path.
            if (!TextUtils.isEmpty(cachePubKey)) {
                client.setKeyAuth(cachePrivateKey, passPhrase, cachePubKey);
            } else {
                client.setKeyAuth(cachePrivateKey, passPhrase, null);
            }
        }
        if (!TextUtils.isEmpty(settings.password)) {
            reportError(index, "Adding password auth method...");
            client.setPassword(settings.password);
        }
        reportError(index, "Authorizing as " + settings.login + "...");
        try {
            client.authenticate();
        } catch (IOException e) {
            Log.e("SSHComponent", "auth failed, error: " + e);
            reportError(index, "Auth failed.");
            throw e;
        }
        reportError(index, "Authorized!");

        return client;
    }

    /**
     * Downloads a remote path into a document tree; targetUri must resolve to a tree, or an
     * IOException names the directory.
     */
    public final void downloadTree(SftpConnection client, String sourceRemoteDirectory, DocumentProvider documentProvider, Uri targetUri, int index) throws IOException {
        final DocumentFile targetFile = documentProvider.getDocumentFileTree(targetUri);
        if (targetFile == null) {
            throw new IOException("Couldn't open dir " + fileNameFromUri(targetUri));
        }
        // Slashes are flattened only for the message, e.g. /var/log/app.log becomes
        // _var_log_app.log; the download itself gets the unflattened remote path.
        String fileName = sourceRemoteDirectory.replaceAll("/", "_");
        setStatus(index, Status.DOWNLOADING);
        reportError(index, "Downloading " + sourceRemoteDirectory + " as " + targetFile.getName() + "/" + fileName + "...");
        client.setTransferListener(new FileTransferSink() {
            // Holds the size of the file currently reported by file(), read later by the progress
            // callback it returns.
            public long lastSize = 0L;

            @Override
            public FileTransferSink directory(String name) {
                // Returning the same sink means files in subdirectories report through the same
                // listener and lastSize.
                return this;
            }

            @Override
            public StreamTransfer.ProgressListener file(String name, long size) {
                lastSize = size;
                reportError(index, "File size: " + size + " bytes");
                // Before any bytes move, the size divided by 1000 is sent as the percent value,
                // e.g. 250000 bytes gives 250.
                reportPercent(index, (int)(size / 1000));
                return new StreamTransfer.ProgressListener() {
                    @Override
                    public void reportProgress(long transferred) {
                        // Throttles updates: it reports at zero bytes, past 95 percent (for 250000
                        // bytes, above 237500), for every update of files under 50000 bytes, and
                        // otherwise only when the byte count is a multiple of 10.
                        if (transferred == 0 || transferred > (lastSize / 100) * 95 || lastSize < 50000 || (transferred % 10) == 0) {
                            // Percent is computed in thousands to keep the product small: 100000
                            // of 250000 bytes gives 10000 / 250 = 40; files under 1000 bytes
                            // always report 0.
                            reportPercent(index, (int) (lastSize / 1000 == 0 ? 0 : (transferred * 100 / 1000) / (lastSize / 1000)));
                        }
                    }
                };
            }
        });
        client.download(sourceRemoteDirectory, targetUri, null, documentProvider);
        reportError(index, "Downloaded!");
    }

    public final void downloadToLocal(SftpConnection client, String sourceRemoteDirectory, String localDirectory, int index) throws IOException {
        // The remote path is flattened into one name inside localDirectory, e.g. dir
        // /sdcard/Download and remote a/b.txt give /sdcard/Download/a_b.txt, so the parent is
        // always localDirectory itself.
        File localFile = new File(localDirectory + File.separator + sourceRemoteDirectory.replaceAll("/", "_"));
        setStatus(index, Status.DOWNLOADING);
        File localPath = localFile.getParentFile();
        // The target directory is created when absent; the boolean result of mkdirs is not
        // checked.
        if (!localPath.exists()) {
            localPath.mkdirs();
        }
        reportError(index, "Downloading " + sourceRemoteDirectory + " as " + localFile.getAbsolutePath() + "...");
        client.setTransferListener(new FileTransferSink() {
            public long lastSize = 0L;

            @Override
            public FileTransferSink directory(String name) {
                return this;
            }

            @Override
            public StreamTransfer.ProgressListener file(String name, long size) {
                lastSize = size;
                reportError(index, "File size: " + size + " bytes");
                // size / 1000 is integer division before Math.ceil, so 1500 bytes gives 1, not 2.
                reportPercent(index, (int)Math.ceil(size / 1000));
                return new StreamTransfer.ProgressListener() {
                    @Override
                    public void reportProgress(long transferred) {
                        if (transferred == 0 || transferred > (lastSize / 100) * 95 || lastSize < 50000 || (transferred % 10) == 0) {
                            reportPercent(index, (int) (lastSize / 1000 == 0 ? 0 : (transferred * 100 / 1000) / (lastSize / 1000)));
                        }
                    }
                };
            }
        });
        // The connection receives the target directory rather than localFile, so the name used on
        // disk is decided by the connection.
        client.download(sourceRemoteDirectory, localDirectory);

        reportError(index, "Downloaded!");
    }

    /**
     * Nothing runs when the document cannot be resolved; otherwise chmod acts on the bare document
     * name, relative to the session's working directory.
     */
    public final void makeExecutableUri(SshSession sshClient, DocumentProvider documentProvider, Uri localUri, int index) throws IOException {
        DocumentFile localFile = documentProvider.getDocumentFile(localUri);
        if (localFile != null) {
            executeCommand(sshClient, Helpers.newBuilderString("chmod +x ").append(shellQuote(String.valueOf(localFile.getName()))).toString(), index);
        }
    }

    /**
     * Wraps the value in single quotes for a POSIX shell and turns each embedded quote into '\''
     * so it closes, escapes and reopens; it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * The command runs through one exec call with a 10000 timeout argument; the exit status is
     * returned for the caller to judge, and only exec's IOException propagates.
     */
    public final int executeCommand(SshSession sshClient, String command, int index) throws IOException {
        setStatus(index, Status.EXECUTING);
        reportError(index, "Executing '" + command + "'...");
        SshSession.ExecResult execResult = sshClient.exec(command, 10000L);
        String output = execResult.result;
        int exitStatus = execResult.exitStatus;
        reportError(index, "Executed! Result:");
        // Output is logged between a leading newline and a dashed separator so consecutive
        // commands stay readable in the item's log.
        reportError(index, new StringBuilder()
                .append("\n")
                .append(output)
                .append("Exit status: ")
                .append(exitStatus)
                .append("\n------------------------------------\n").toString()
        );
        return execResult.exitStatus;
    }

    public final void makeExecutableFile(SshSession sshClient, String filePath, int index) throws IOException {
        File localFile = new File(filePath);
        // Only the last path element is used, so a local path such as /data/x/run.sh becomes chmod
        // +x 'run.sh' on the server.
        executeCommand(sshClient, Helpers.newBuilderString("chmod +x ").append(shellQuote(localFile.getName())).toString(), index);
    }

    public final void uploadDocument(SftpConnection client, DocumentProvider documentProvider, Uri sourceDocumentUri, String targetRemotePath, int index) throws IOException {
        DocumentFile sourceDocument = documentProvider.getDocumentFile(sourceDocumentUri);
        // A document that cannot be resolved or no longer exists fails before any status change to
        // UPLOADING.
        if (sourceDocument == null || !sourceDocument.exists()) {
            throw new IOException("Couldn't find file to upload.");
        }
        // A non-empty target gets a trailing slash, so uploads turns into uploads/ and the file
        // lands inside it; empty or null targets are left unchanged.
        if (targetRemotePath != null && !targetRemotePath.isEmpty()) {
            char lastChar = targetRemotePath.charAt(targetRemotePath.length() - 1);
            if (lastChar != '/') {
                targetRemotePath = Helpers.concat2(targetRemotePath, "/");
            }
        }

        setStatus(index, Status.UPLOADING);
        reportError(index, "Uploading " + sourceDocument.getName() + " as " + targetRemotePath + sourceDocument.getName() + "...");
        reportError(index, "File size: " + sourceDocument.length() + " bytes");
        // As in downloads, the first percent value sent is the size in thousands of bytes.
        reportPercent(index, (int) (sourceDocument.length() / 1000));
        client.setTransferListener(new FileTransferSink() {
            public long lastSize = 0L;

            @Override
            public FileTransferSink directory(String name) {
                return this;
            }

            @Override
            public StreamTransfer.ProgressListener file(String name, long size) {
                lastSize = size;
                // Upload progress is not throttled: each callback recomputes the percent, e.g.
                // 50000 of 200000 bytes gives 5000 / 200 = 25.
                return (transferred) -> reportPercent(index, (int)(lastSize / 1000 == 0 ? 0 : (transferred * 100 / 1000) / (lastSize / 1000)));
            }
        });
        // The upload reads through documentProvider, so the Uri needs no local file path.
        client.upload(sourceDocumentUri, targetRemotePath, documentProvider);
        reportError(index, "Uploaded!");
    }

    public final void uploadLocalFile(SftpConnection client, String sourceFile, String targetRemotePath, int index) throws IOException {
        if (targetRemotePath != null && !targetRemotePath.isEmpty()) {
            char lastChar = targetRemotePath.charAt(targetRemotePath.length() - 1);
            if (lastChar != '/') {
                targetRemotePath = Helpers.concat2(targetRemotePath, "/");
            }
        }
        File localFile = new File(sourceFile);
        // A missing local file throws IllegalArgumentException, which the entry points still catch
        // as a generic Exception and report.
        if (!localFile.exists()) {
            throw new IllegalArgumentException(Helpers.concat3("File ", sourceFile, "does not exist."));
        }
        setStatus(index, Status.UPLOADING);
        reportError(index, "Uploading " + localFile.getAbsolutePath() + " as " + targetRemotePath + localFile.getName() + "...");
        reportError(index, "File size: " + localFile.length() + " bytes");
        // Integer division happens before Math.ceil, so this equals length / 1000 rounded down.
        reportPercent(index, (int)Math.ceil(localFile.length() / 1000));
        client.setTransferListener(new FileTransferSink() {
            public long lastSize = 0L;

            @Override
            public FileTransferSink directory(String name) {
                return this;
            }

            @Override
            public StreamTransfer.ProgressListener file(String name, long size) {
                lastSize = size;
                // lastSize is set per file before its listener is returned, so each callback
                // divides by the size of the file being sent.
                return (transferred) -> reportPercent(index, (int)(lastSize / 1000 == 0 ? 0 : (transferred * 100 / 1000) / (lastSize / 1000)));
            }
        });
        // The target path ends in a slash or is empty, so the remote name comes from the local
        // file name.
        client.upload(sourceFile, targetRemotePath);
        reportError(index, "Uploaded!");
    }
}
