/*
 * Runs SFTP file operations for an Android app over one SftpConnection, turning each request into
 * a background thread whose result comes back to the caller's thread as a Handler message.
 * connect() must be called first: it creates the connection, and ConnectionThread then
 * authenticates, opens the SFTP channel, enters a start directory and delivers the first listing.
 * Most later operations pass isOperationPossible, run their work inside OperationThread, and post
 * SUCCESS or FAILURE to a Handler from getHandler. That Handler clears the shared busy flag and
 * routes the result by callback type. Transfers record their kind so interrupt() can stop the
 * right one, and a cleared busy flag after a transfer counts as an interruption.
 */
package me.syvavik.ftpbot.transports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.billing.DirectoryListing;
import app.billing.FileIoKt;
import app.billing.Credentials2;
import app.billing.TransferClient;
import app.transfer.listener.DocumentProvider;
import app.sftp.FileTransferSink;
import app.sftp.StreamTransfer;

import app.util3.DialogHelper;
import app.util3.LogBuffer;
import me.syvavik.common.helpers.TabProtocol;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import me.syvavik.ftpbot.containers.SFTPContainer;
import me.syvavik.ftpbot.data.SftpConnection;
import me.syvavik.ftpbot.data.SshjFile;

import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.sftp.SFTPException;

/**
 * Every public method returns at once, and results arrive later through the callback on the thread
 * that called it. Apart from the cancel methods and the show-hidden accessors, operations build
 * their work as an Operation, wrap it in OperationThread and start it on a new Thread.
 */
public class SFTPTransport extends TransferClient {
    private static final String TAG = "SFTPTransport";
    /**
     * These keys are read from the params Bundle by ConnectionThread's constructor, so the Bundle
     * must hold the host, port, login and password under these names; the key identity and default
     * path are optional.
     */
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String OPTIONAL_KEY_INFO = "keyIdentity";
    public static final String OPTIONAL_DEFAULT_PATH = "defaultPath";
    /**
     * This text replaces a SocketTimeoutException's own message as the failure text sent to the
     * caller when connecting times out.
     */
    private static final String CONNECTION_TIMEOUT_ERROR = "Failed to connect to server after timeout.";

    /**
     * This is the standard SSH port, for callers that build the params Bundle without a port of
     * their own.
     */
    public static final int DEFAULT_PORT = 22;
    /**
     * These are the Bundle keys that the owner-list workers write and that getHandler reads back
     * in its OwnerOperation branch.
     */
    private static final String USERS_KEY = "users";
    private static final String GROUPS_KEY = "groups";

    private Context mContext;
    /**
     * This is created fresh by each connect() call and is null before the first one, so methods
     * that skip isOperationPossible need connect() to have run first.
     */
    private SftpConnection mSftpConnection;

    /**
     * This busy flag is shared across threads. Worker runnables set it to true when they start,
     * getHandler's Handler sets it back to false when it delivers any result, and interrupt()
     * clears it early. Transfer workers read it after finishing to tell a normal end from an
     * interruption.
     */
    private boolean mIsPerformingAction = false;
    /**
     * This holds the most recently assigned worker thread, which interrupt() stops when no
     * transfer kind is recorded. Not every operation stores its thread here.
     */
    private Thread mOperation;

    /**
     * These values are stored in mOperationType so interrupt() can pick between the connection's
     * upload and download cancel calls or a plain thread interrupt.
     */
    private static final int OPERATION_UPLOADING = 0;
    private static final int OPERATION_DOWNLOADING = 1;
    private static final int OPERATION_OTHER = 2;

    /**
     * Transfer methods set this and only interrupt() sets it back to OPERATION_OTHER, so it keeps
     * the last transfer kind after that transfer ends.
     */
    private int mOperationType = OPERATION_OTHER;

    /**
     * This is set by connect(boolean, ListCallback) and read by ConnectionThread.run, so it stays
     * in force for later plain connect() calls.
     */
    private boolean mShouldCheckExec = false;
    /**
     * This records the outcome of the exec probe done during connection. It becomes true while the
     * probe runs and false again if the probe throws.
     */
    public boolean execEnabled = false;

    public SFTPTransport(final Context context,
                         final Bundle params,
                         LogBuffer log,
                         long transportId) {
        super(params, log, transportId, TabProtocol.SFTP);
        mContext = context;
    }

    @SuppressLint("HandlerLeak")
    private Handler getHandler(final FailureCallback operation) {
        // The no-argument Handler is bound to the Looper of the thread that calls getHandler. Each
        // caller builds it on its own thread before starting the worker, so callbacks run there
        // and that thread must have a Looper.
        return new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The flag is cleared before dispatching, so a callback can start the next
                // operation without isOperationPossible rejecting it.
                mIsPerformingAction = false;
                switch (message.what) {
                    case ConnectionThread.SUCCESS: {
                        // SUCCESS is routed by the callback's runtime type. A callback that
                        // matches none of these types, such as the no-op lambdas used by the
                        // cancel methods, gets nothing on success.
                        if (operation instanceof ListCallback) {
                            ((ListCallback) operation).onDirectoryListed((DirectoryListing) message.obj);
                        } else if (operation instanceof TransferListener) {
                            ((TransferListener) operation).onFinished();
                        } else if (operation instanceof BooleanCallback) {
                            // arg1 carries the boolean result from existsFile and
                            // fileTypesAreTheSame: 1 means false, 2 means true, and 3 (a worker
                            // exception) falls to the default branch, which becomes a failure.
                            switch (message.arg1) {
                                case 1:
                                    ((BooleanCallback) operation).onSuccess(false);
                                    break;
                                case 2:
                                    ((BooleanCallback) operation).onSuccess(true);
                                    break;
                                default:
                                    operation.onFailure("Error file exists operation");
                            }
                        } else if (operation instanceof OwnerOperation) {
                            // The owner list arrives in the message's data Bundle, not in obj,
                            // because the workers attach it with setData.
                            List<String> users =
                                    message.getData().getStringArrayList(USERS_KEY);
                            List<String> groups =
                                    message.getData().getStringArrayList(GROUPS_KEY);
                            // The users list is checked first and the groups list second. A null
                            // or empty list under both keys is reported as a failure, not as an
                            // empty success.
                            if (users != null && !users.isEmpty()) {
                                ((OwnerOperation) operation).onSuccess(users);
                            } else if (groups != null && !groups.isEmpty()) {
                                ((OwnerOperation) operation).onSuccess(groups);
                            } else {
                                operation.onFailure("Error while getting owner list");
                            }
                        }
                    }
                    break;
                    case ConnectionThread.FAILURE:
                        // On failure, obj always carries the error text, whether it was posted by
                        // ConnectionThread.sendFail, by OperationThread's catch, or directly by a
                        // worker.
                        operation.onFailure((String) message.obj);
                        break;
                }
            }
        };
    }

    /**
     * This adapts a TransferListener to the sink that SftpConnection calls during a transfer. It
     * turns byte counts into onProgress calls that also say whether the current file is complete.
     */
    private FileTransferSink getNewTransferListener(final TransferListener operation) {
        return new FileTransferSink() {
            // This holds the length of the file currently being transferred. It is overwritten by
            // each file() call, so progress is always measured against the latest file.
            private long totalSize = 0;
            private final StreamTransfer.ProgressListener copier =
                    new StreamTransfer.ProgressListener() {
                        @Override
                        public void reportProgress(long transferred)  {
                            // The done flag is true only when the byte count equals the announced
                            // length. For example, with length 4096, reports of 2048 and then 4096
                            // give false and then true.
                            operation.onProgress(transferred, transferred == totalSize);
                        }
                    };

            @Override
            public StreamTransfer.ProgressListener file(String filename, long length) {
                totalSize = length;
                return copier;
            }

            @Override
            public FileTransferSink directory(String dirname) {
                // Returning the same sink for subdirectories means files at every depth report
                // through this one listener and share totalSize.
                return this;
            }
        };
    }

    /**
     * This is the gate used before most operations. When another action is running it returns
     * false without calling the callback at all. When no live connection exists it logs the reason
     * and reports it through onFailure.
     */
    private boolean isOperationPossible(FailureCallback callback) {
        if (mIsPerformingAction) {
            return false;
        } else if (mSftpConnection == null || !mSftpConnection.isConnected()) {
            getBuffer().appendLine("No connection or connection error.");
            callback.onFailure("No connection or connection error.");
            return false;
        }
        return true;
    }

    /**
     * This lists the connection's current directory and pairs the entries with its path from
     * pwd(). Operations that change the directory contents call it so the caller gets a refreshed
     * listing.
     */
    private DirectoryListing getContainer() throws Buffer.BufferException, SFTPException {
        List<SshjFile> sshjFiles = mSftpConnection.ls();
        // Copying into a list typed by the base entry interface lets the SshjFile results be
        // handed to SFTPContainer.
        List<DirectoryListing.FileEntry> files = new ArrayList<>(sshjFiles);
        return new SFTPContainer(files, mSftpConnection.pwd());
    }

    /**
     * Anything the document layer does not report as a file counts as a directory here.
     */
    private boolean localFileIsDir(Uri uri) {
        return !DocumentFile.fromSingleUri(mContext, uri).isFile();
    }

    @Override
    public void cancelDownloading(List<Uri> list, Context context) {
        // This runs without isOperationPossible, so it can run while a transfer is marked busy. It
        // deletes each local document that still exists and reports SUCCESS to a no-op callback.
        mOperation =
                new Thread(
                        new OperationThread(
                                getHandler(error -> {
                                }),
                                handler -> {
                                    // Missing documents are skipped, so URIs whose download never
                                    // created a file are harmless.
                                    for (Uri uri : list) {
                                        DocumentFile file = DocumentFile.fromSingleUri(context, uri);
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS, null));
                                }));
        mOperation.start();
    }

    @Override
    public void cancelUploading(List<NamedFlag> files) {
        mOperation =
                new Thread(
                        new OperationThread(
                                getHandler(error -> {
                                }),
                                handler -> {
                                    // The enabled flag marks a directory, which is removed with
                                    // rmdir; other names use rm. Each entry's failure is printed
                                    // and skipped so the remaining names are still tried.
                                    for (NamedFlag namedFlag : files) {
                                        try {
                                            if (namedFlag.enabled) {
                                                mSftpConnection.rmdir(namedFlag.name);
                                            } else {
                                                mSftpConnection.rm(namedFlag.name);
                                            }
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS, null));
                                }));
        mOperation.start();
    }

    /**
     * This fetches user names on a worker thread. The worker sends them in the message's Bundle,
     * and getHandler passes them to resultListener, or reports a failure when the list is null or
     * empty.
     */
    public void getUsers(ResultCallback<List<String>> resultListener) {
        OwnerOperation callback = new OwnerOperation() {
            @Override public void onFailure(String error) {
                resultListener.onFailure(error);
            }

            @Override public void onSuccess(List<String> list) {
                resultListener.onSuccess(list);
            }
        };
        // The wrapper is built first because isOperationPossible needs a FailureCallback to report
        // a missing connection.
        if (!isOperationPossible(callback)) return;
        mOperation =
                new Thread(
                        new OperationThread(
                                getHandler(
                                        callback),
                                new Operation() {
                                    @Override public void run(Handler handler) throws Exception {
                                        List<String> users = mSftpConnection.getUsers();
                                        Bundle userString = new Bundle();
                                        // A null result from the connection stays null in the
                                        // Bundle, and getHandler then reports "Error while getting
                                        // owner list".
                                        ArrayList<String> usersList =
                                                users != null
                                                        ? new ArrayList<>(users)
                                                        : null;
                                        userString.putStringArrayList(USERS_KEY,
                                                usersList);
                                        Message message = handler.obtainMessage(ConnectionThread.SUCCESS, null);
                                        message.setData(userString);
                                        handler.sendMessage(message);
                                    }
                                }));
        mOperation.start();
    }

    /**
     * This works the same way as getUsers, with the connection's group list as the data.
     */
    public void getGroups(final ResultCallback<List<String>> resultListener) {
        OwnerOperation callback = new OwnerOperation() {
            @Override public void onFailure(String error) {
                resultListener.onFailure(error);
            }

            @Override public void onSuccess(List<String> list) {
                resultListener.onSuccess(list);
            }
        };
        if (!isOperationPossible(callback)) return;
        mOperation =
                new Thread(
                        new OperationThread(
                                getHandler(
                                        callback),
                                new Operation() {
                                    @Override public void run(Handler handler) throws Exception {
                                        List<String> groups = mSftpConnection.getGroups();
                                        Bundle groupString = new Bundle();
                                        ArrayList<String> groupsList =
                                                groups != null
                                                        ? new ArrayList<>(groups)
                                                        : null;
                                        groupString.putStringArrayList(USERS_KEY,
                                                groupsList);
                                        Message message = handler.obtainMessage(ConnectionThread.SUCCESS, null);
                                        message.setData(groupString);
                                        handler.sendMessage(message);
                                    }
                                }));
        mOperation.start();
    }

    /**
     * This runs synchronously on the caller's thread and returns null both before connect() and
     * when the server call throws.
     */
    @Override public String pwd() {
        try {
            if (mSftpConnection != null) {
                return mSftpConnection.pwd();
            }
        } catch (Exception e1) {
            Log.e(TAG, e1.toString());
        }
        return null;
    }

    /**
     * The cancel runs on its own thread because it calls into the connection, which may talk to
     * the server.
     */
    @Override public void interrupt() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        getBuffer().appendLine("ABORT");
                        // Clearing the busy flag first makes the running transfer worker, when it
                        // finishes, see an interruption and report "Interrupted" instead of
                        // success.
                        mIsPerformingAction = false;
                        try {
                            // Uploads and downloads are stopped through the connection's own
                            // cancel calls. Any other work is stopped by interrupting the last
                            // stored thread, which this code does not null-check.
                            switch (mOperationType) {
                                case OPERATION_UPLOADING:
                                    mSftpConnection.interruptUploading();
                                    break;
                                case OPERATION_DOWNLOADING:
                                    mSftpConnection.interruptDownloading();
                                    break;
                                default:
                                    mOperation.interrupt();
                                    break;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Resetting the kind here means a later interrupt with no new transfer
                        // falls back to interrupting the thread.
                        mOperationType = OPERATION_OTHER;
                        getBuffer().appendLine("ABORT command successful.");
                    }
                }).start();
    }

    @Override
    public void sendKeepAlive() {
        try {
            // A pwd() round trip serves as the keep-alive request. Errors, including calls made
            // before connect(), are only logged.
            mSftpConnection.pwd();
        } catch (Exception e1) {
            Log.e(TAG, e1.toString());
        }
    }

    @Override public void connect(ListCallback operation) {
        // A request made while an action is running is dropped without any callback.
        if (mIsPerformingAction) {
            return;
        }
        // A new connection object replaces any earlier one without disconnecting it.
        mSftpConnection = new SftpConnection();
        // ConnectionThread's constructor runs here on the caller's thread, so the params are read
        // and any key files are written before the worker starts.
        new Thread(new ConnectionThread(getHandler(operation))).start();
    }

    /**
     * The exec flag is stored before connecting because ConnectionThread.run reads it during the
     * connection.
     */
    public void connect(boolean shouldCheckExec, ListCallback operation) {
        mShouldCheckExec = shouldCheckExec;
        connect(operation);
    }

    @Override public boolean isConnected() {
        return mSftpConnection != null && mSftpConnection.isConnected();
    }

    @Override
    public void disconnect() {
        // Without a connection object there is nothing to close, and no log lines are written.
        if (mSftpConnection == null) return;
        new Thread(
                () -> {
                    getBuffer().appendLine("Disconnect");
                    try {
                        mSftpConnection.disconnect();
                    } catch (Exception e1) {
                    }
                    // This line is logged even when disconnect() threw, because that exception is
                    // swallowed.
                    getBuffer().appendLine("Disconnected successful.");
                }).start();
    }

    /**
     * After changing directory this optionally saves the new path and then replies with a fresh
     * listing of the new directory. A failing cd stops the worker, and OperationThread reports the
     * failure.
     */
    @Override public void changeDir(final String path, final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        new Thread(
                new OperationThread(
                        getHandler(operation),
                        handler -> {
                            getBuffer().appendLine("CWD: /" + path);
                            mSftpConnection.cd(path);
                            // The path is saved only when the user preference is on, so
                            // ConnectionThread.run can later reopen it when no default path is
                            // configured.
                            if (DialogHelper.getBooleanPreference(mContext, "rememberFtpPath")) {
                                savePath(mContext);
                            }
                            DirectoryListing container = getContainer();
                            getBuffer().appendLine("CWD command successful.");
                            handler.sendMessage(
                                    handler.obtainMessage(
                                            ConnectionThread.SUCCESS, container));
                        })).start();
    }

    /**
     * This downloads to a local filesystem path on a worker thread and records the transfer kind
     * so interrupt() calls interruptDownloading.
     */
    @Override public void download(
            String remote, String local, DirectoryListing.FileType type, TransferListener operation) {
        if (!isOperationPossible(operation)) return;
        mOperationType = OPERATION_DOWNLOADING;
        mOperation =
                new Thread(
                        new OperationThread(
                                getHandler(
                                        operation),
                                new Operation() {
                                    @Override public void run(Handler handler) throws IOException {
                                        getBuffer().appendLine("DOWNLOAD " + remote + " to " + local);
                                        // A new progress sink is set for each transfer so the
                                        // listener reports to this operation's callback.
                                        mSftpConnection.setTransferListener(getNewTransferListener(operation));
                                        try {
                                            // As over FTP, the remote path (e.g. "./docs/a.txt"
                                            // from listSubfiles) is kept under local, and a
                                            // folder is made rather than read as a file.
                                            File target = new File(local, remote);
                                            // For a directory entry only the local folder is
                                            // created and nothing is downloaded. A file needs its
                                            // parent folders made first so the nested remote path
                                            // fits under local.
                                            if (type == DirectoryListing.FileType.DIR) {
                                                target.mkdirs();
                                            } else {
                                                target.getParentFile().mkdirs();
                                                mSftpConnection.download(remote, target.getPath());
                                            }
                                        } catch (Exception e1) {
                                            // Some exceptions have no message, so their toString()
                                            // is sent as the failure text.
                                            String message = e1.getMessage();
                                            if (message == null) {
                                                message = e1.toString();
                                            }
                                            Log.e(TAG, "Downloading error: " + message);
                                            handler.sendMessage(
                                                    handler.obtainMessage(
                                                            ConnectionThread.FAILURE, message));
                                            return;
                                        }
                                        getBuffer().appendLine("DOWNLOAD command successful.");
                                        // A cleared busy flag here means interrupt() ran during
                                        // the transfer. The partly written file is then deleted
                                        // and "Interrupted" is reported as a failure.
                                        if (!mIsPerformingAction) {
                                            // deleteFile rebuilds local plus separator plus
                                            // remote, which is the same path the download wrote
                                            // to. For example, "/sdcard/Download" and
                                            // "./docs/a.txt" give "/sdcard/Download/./docs/a.txt".
                                            deleteFile(remote, local);
                                            handler.sendMessage(
                                                    handler.obtainMessage(
                                                            ConnectionThread.FAILURE, "Interrupted"));
                                        } else {
                                            handler.sendMessage(
                                                    handler.obtainMessage(
                                                            ConnectionThread.SUCCESS, null));
                                        }
                                    }
                                }));
        mOperation.setName("DownloadThread");
        mOperation.start();
    }

    /**
     * This downloads into a document URI and opens streams through the content resolver. Unlike
     * the path version, it leaves any partial output in place when interrupted.
     */
    @Override public void download(
            String remote,
            String local,
            Uri uri,
            Context context,
            DirectoryListing.FileType type,
            TransferListener operation) {
        if (!isOperationPossible(operation)) return;
        // This adapter lets SftpConnection reach Android documents without a Context. Stream open
        // failures are swallowed and come back as null streams.
        final DocumentProvider mDocumentProvider = new DocumentProvider() {
            @Override public OutputStream openOutputStream(Uri uri) {
                OutputStream stream = null;
                try {
                    stream = context.getContentResolver().openOutputStream(uri);
                } catch (Exception ignored) {
                }
                return stream;
            }

            @Override public InputStream openInputStream(Uri uri) {
                InputStream stream = null;
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                } catch (Exception ignored) {
                }
                return stream;
            }

            @Override public DocumentFile getDocumentFile(Uri uri) {
                return DocumentFile.fromSingleUri(context, uri);
            }

            @Override public DocumentFile getDocumentFileTree(Uri uri) {
                return DocumentFile.fromTreeUri(context, uri);
            }

            @Override public Cursor query(
                    Uri uri,
                    String[] values,
                    String selection,
                    String[] selectionArgs,
                    String orderBy) {
                return context.getContentResolver().query(uri, values, selection, selectionArgs,
                        orderBy);
            }
        };
        // The kind is recorded after the gate check, so a rejected call leaves interrupt() aimed
        // at the previous transfer.
        mOperationType = OPERATION_DOWNLOADING;
        mOperation =
                new Thread(
                        new OperationThread(
                                getHandler(operation),
                                new Operation() {
                                    @Override
                                    public void run(Handler handler) throws IOException {
                                        getBuffer()
                                                .appendLine("DOWNLOAD " + remote + " to " + uri);
                                        mSftpConnection.setTransferListener(getNewTransferListener(operation));
                                        try {
                                            mSftpConnection.download(remote, uri, local, mDocumentProvider);
                                        } catch (Exception e1) {
                                            String message = e1.getMessage();
                                            if (message == null) {
                                                message = e1.toString();
                                            }
                                            Log.e(TAG, "Downloading error: " + message);
                                            handler.sendMessage(
                                                    handler.obtainMessage(
                                                            ConnectionThread.FAILURE, message));
                                            return;
                                        }
                                        getBuffer().appendLine("DOWNLOAD command successful.");
                                        // The success or interruption verdict depends only on the
                                        // busy flag, which interrupt() clears.
                                        if (mIsPerformingAction) {
                                            handler.sendMessage(
                                                    handler.obtainMessage(
                                                            ConnectionThread.SUCCESS, null));
                                        } else {
                                            handler.sendMessage(
                                                    handler.obtainMessage(
                                                            ConnectionThread.FAILURE, "Interrupted"));
                                        }
                                    }
                                }));
        mOperation.start();
    }

    /**
     * This deletes location + separator + file if it exists and ignores the boolean result of
     * delete().
     */
    private void deleteFile(String file, String location) {
        StringBuilder builder = new StringBuilder(location);
        builder.append(java.io.File.separator).append(file);
        java.io.File targetFile = new java.io.File(builder.toString());
        if (targetFile.exists()) {
            targetFile.delete();
        }
    }

    /**
     * Here the remote parameter is checked as a local File path and local is used as the target
     * path on the server. A regular file is uploaded, and anything else, including a missing path,
     * becomes a server-side mkdir.
     */
    @Override public void upload(final String remote, final String local, final TransferListener operation) {
        if (!isOperationPossible(operation)) return;
        mOperationType = OPERATION_UPLOADING;
        new Thread(new OperationThread(getHandler(operation), handler -> {
            String isLocal = local;
            File file = new File(remote);
            // A leading slash is stripped so the target is relative to the server's current
            // directory, for example "/dir/a.txt" becomes "dir/a.txt". An empty local throws here,
            // and OperationThread reports that as a failure.
            if (isLocal.charAt(0) == '/') isLocal = isLocal.substring(1);
            if (file.isFile()) {
                getBuffer().appendLine("UPLOAD " + remote + " as " + isLocal);
                mSftpConnection.setTransferListener(getNewTransferListener(operation));
                mSftpConnection.upload(remote, isLocal);
                getBuffer().appendLine("UPLOAD command successful.");
            } else {
                getBuffer().appendLine("MKDIR " + isLocal);
                mSftpConnection.mkdir(isLocal);
                getBuffer().appendLine("MKDIR command successful.");
            }
            // After an interruption the just-written server entry is removed with rm and
            // "Interrupted" is reported. This happens for the directory case too.
            if (mIsPerformingAction) {
                handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS, null));
            } else {
                mSftpConnection.rm(isLocal);
                handler.sendMessage(handler.obtainMessage(ConnectionThread.FAILURE, "Interrupted"));
            }
        })).start();
    }

    /**
     * This uploads a single document or creates a directory, and records the upload kind for
     * interrupt(). For a file it then copies permissions and ownership from an existing server
     * file when the target name carries the temporary suffix.
     */
    @Override public void upload(
            final Uri treeUri,
            final Context context,
            final String remote,
            final TransferListener operation) {
        if (!isOperationPossible(operation)) return;
        mOperationType = OPERATION_UPLOADING;
        final DocumentProvider mDocumentProvider = new DocumentProvider() {
            @Override public OutputStream openOutputStream(Uri uri) {
                OutputStream stream = null;
                try {
                    stream = context.getContentResolver().openOutputStream(uri);
                } catch (Exception ignored) {
                }
                return stream;
            }

            @Override public InputStream openInputStream(Uri uri) {
                InputStream stream = null;
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                } catch (Exception ignored) {
                }
                return stream;
            }

            @Override public DocumentFile getDocumentFile(Uri uri) {
                return DocumentFile.fromSingleUri(context, uri);
            }

            @Override public DocumentFile getDocumentFileTree(Uri uri) {
                return DocumentFile.fromTreeUri(context, uri);
            }

            @Override public Cursor query(
                    Uri uri,
                    String[] values,
                    String selection,
                    String[] selectionArgs,
                    String orderBy) {
                return context.getContentResolver().query(uri, values, selection, selectionArgs,
                        orderBy);
            }
        };
        new Thread(new OperationThread(getHandler(operation), handler -> {
            try {
                // A document that is not a file is treated as a directory and created remotely
                // under the remote name.
                DocumentFile file = mDocumentProvider.getDocumentFile(treeUri);
                if (file.isFile()) {
                    getBuffer().appendLine("UPLOAD " + remote);
                    mSftpConnection.setTransferListener(getNewTransferListener(operation));
                    // A return of -1 means the upload was cancelled. The thrown exception is
                    // caught just below and swallowed, so the busy-flag check at the end decides
                    // what gets reported.
                    if (mSftpConnection.upload(treeUri, remote, mDocumentProvider) == -1) {
                        getBuffer().appendLine("UPLOAD command canceled.");
                        throw new IllegalStateException("Interrupted");
                    }
                    // Copy the original file's attributes to the temporary upload file
                    int tmpSuffixPos = remote.lastIndexOf(".tmpXx8");
                    // The name before the suffix is the file whose attributes are copied. For
                    // example, "notes.txt.tmpXx8" gives "notes.txt". An IllegalArgumentException
                    // from these calls is only logged, while any other exception reaches the outer
                    // catch.
                    if (tmpSuffixPos != -1) {
                        String namePart = remote.substring(0, tmpSuffixPos);
                        try {
                            SshjFile originFile = mSftpConnection.getFile(namePart);
                            mSftpConnection.chmod(originFile.getIntPermissions(), remote);
                            mSftpConnection.chown(Integer.toString(originFile.getUid()), remote, false);
                            mSftpConnection.chgrp(Integer.toString(originFile.getGid()), remote, false);
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
                        }
                    }
                    getBuffer().appendLine("UPLOAD command successful.");
                } else {
                    getBuffer().appendLine("MKDIR " + remote);
                    mSftpConnection.mkdir(remote);
                    getBuffer().appendLine("MKDIR command successful.");
                }
            } catch (Exception e) {
                // Only the cancellation exception thrown above is swallowed. Every other exception
                // is rethrown so OperationThread reports it as a failure.
                if (!(e instanceof IllegalStateException)
                        || !e.getMessage().equals("Interrupted")) {
                    e.printStackTrace();
                    throw e;
                }
            }
            // No remote cleanup happens on interruption here, unlike the path-based upload.
            if (mIsPerformingAction) {
                handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS, null));
            } else {
                handler.sendMessage(handler.obtainMessage(ConnectionThread.FAILURE, "Interrupted"));
            }
        })).start();
    }

    /**
     * This creates a directory in the current server directory and replies with the refreshed
     * listing.
     */
    @Override public void createDir(String dirname, final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        new Thread(new OperationThread(getHandler(operation), handler -> {
            getBuffer().appendLine("MKD " + dirname);
            // An empty name is rejected before any server call, with a failure message and no
            // listing.
            if (dirname.isEmpty()) {
                handler.sendMessage(handler.obtainMessage(ConnectionThread.FAILURE,
                        "Empty dirname"));
            } else {
                mSftpConnection.mkdir(dirname);
                DirectoryListing container = getContainer();
                getBuffer().appendLine("MKD command successful.");
                handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS, container));
            }
        })).start();
    }

    /**
     * This renames on the server and replies with the current directory's refreshed listing. A
     * failing mv stops the worker before any listing is sent.
     */
    @Override public void rename(String old, String newName, final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        new Thread(new OperationThread(getHandler(operation), handler -> {
            getBuffer().appendLine("RENAME " + old + " to " + newName);
            mSftpConnection.mv(old, newName);
            getBuffer().appendLine("RENAME command successful.");
            handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS, getContainer()));
        })).start();
    }

    @Override
    public void listSubfiles(final List<DirectoryListing.FileEntry> files, final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        new Thread(new OperationThread(getHandler(operation), handler -> {
            getBuffer().appendLine("LIST");
            // The walk starts at ".", so every returned path begins with "./". The path-based
            // download keeps that form when it places files under its local folder.
            List<DirectoryListing.FileEntry> listedFiles = listFiles(files, ".");
            List<DirectoryListing.FileEntry> targetFiles = new ArrayList<>();
            targetFiles.addAll(listedFiles);
            SFTPContainer container = new SFTPContainer(targetFiles, mSftpConnection.pwd());
            getBuffer().appendLine("LIST command successful.");
            handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS,
                    container));
        })).start();
    }

    /**
     * This walks depth-first and adds each directory's contents before the directory itself. For
     * example, [docs(DIR), a.txt] where docs holds b.txt gives "./docs/b.txt", "./docs",
     * "./a.txt". Every entry must be an SshjFile, or the cast below throws.
     */
    private List<DirectoryListing.FileEntry> listFiles(final List<DirectoryListing.FileEntry> files, String path)
            throws Buffer.BufferException {
        List<DirectoryListing.FileEntry> result = new ArrayList<>();
        for (DirectoryListing.FileEntry file : files) {
            if (file.getType() == DirectoryListing.FileType.DIR) {
                // Each directory is listed from the server with its path built from the current
                // prefix, so nesting depth is limited only by recursion.
                List<SshjFile> sshjFiles =
                        mSftpConnection.ls(path + "/" + file.getName());
                List<DirectoryListing.FileEntry> entries = new ArrayList<>();
                for (SshjFile entry : sshjFiles) {
                    // The self and parent entries are dropped, or the recursion would list the
                    // same directory again and again.
                    if (!entry.getName().equals(".") && !entry.getName().equals("..")) {
                        entries.add(entry);
                    }
                }
                result.addAll(listFiles(entries, path + "/" + file.getName()));
            }
            // The entry is replaced by a copy whose name carries the full relative path, so
            // callers can act on it from the current directory.
            file = new SshjFile((SshjFile) file, path + File.separator + file.getName());
            result.add(file);
        }
        return result;
    }

    /**
     * This removes one entry, using rmdir for a directory and rm otherwise, and then replies with
     * the refreshed listing.
     */
    @Override public void delete(final DirectoryListing.FileEntry file, final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        new Thread(
                new OperationThread(getHandler(operation), handler -> {
                    if (file.getType() == DirectoryListing.FileType.DIR) {
                        getBuffer().appendLine("RMDIR " + file.getName());
                        mSftpConnection.rmdir(file.getName());
                        getBuffer().appendLine("RMDIR command successful.");
                    } else {
                        getBuffer().appendLine("RM " + file.getName());
                        mSftpConnection.rm(file.getName());
                        getBuffer().appendLine("RM command successful.");
                    }
                    handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS,
                            getContainer()));
                })).start();
    }

    @Override
    public void delete(
            final List<DirectoryListing.FileEntry> files, final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        new Thread(
                new OperationThread(getHandler(operation), handler -> {
                    // The first entry that fails ends the loop by throwing, and entries already
                    // removed stay removed. OperationThread then reports the error and no listing
                    // is sent.
                    for (DirectoryListing.FileEntry file : files) {
                        if (file.getType() == DirectoryListing.FileType.DIR) {
                            getBuffer().appendLine("RMDIR " + file.getName());
                            mSftpConnection.rmdir(file.getName());
                            getBuffer().appendLine("RMDIR command successful.");
                        } else {
                            getBuffer().appendLine("RM " + file.getName());
                            mSftpConnection.rm(file.getName());
                            getBuffer().appendLine("RM command successful.");
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS,
                            getContainer()));
                })).start();
    }

    /**
     * This works like cancelUploading but passes the gate first. Failures are printed per name,
     * and success is always reported with a null listing.
     */
    @Override public void deleteFilesByName(
            final List<NamedFlag> files, final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        mOperation =
                new Thread(
                        new OperationThread(getHandler(operation), mListOperation -> {
                            for (NamedFlag namedFlag : files) {
                                try {
                                    if (namedFlag.enabled) {
                                        mSftpConnection.rmdir(namedFlag.name);
                                    } else {
                                        mSftpConnection.rm(namedFlag.name);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            mListOperation.sendMessage(mListOperation.obtainMessage(ConnectionThread.SUCCESS, null));
                        }));
        mOperation.start();
    }

    @Override
    public void existsFile(String filename, final ResultCallback<Boolean> operation) {
        // This adapts the ResultCallback to the BooleanCallback type, which getHandler decodes
        // from arg1.
        FailureCallback callback = new BooleanCallback() {
            @Override
            public void onFailure(String error) {
                operation.onFailure(error);
            }

            @Override
            public void onSuccess(Boolean bool) {
                operation.onSuccess(bool);
            }
        };
        if (!isOperationPossible(callback)) return;
        mOperation =
                new Thread(
                        new OperationThread(getHandler(callback), mListOperation -> {
                            boolean exists = false;
                            boolean error = false;
                            try {
                                exists = mSftpConnection.exists(filename);
                            } catch (Exception e) {
                                error = true;
                            }
                            Message message = mListOperation.obtainMessage(
                                    ConnectionThread.SUCCESS, null);
                            // The boolean travels in arg1 as 1 for missing, 2 for present and 3
                            // for a lookup error, which getHandler turns into onFailure.
                            message.arg1 = error ? 3 : (exists) ? 2 : 1;
                            mListOperation.sendMessage(message);
                        }));
        mOperation.start();
    }

    @Override
    public void fileTypesAreTheSame(
            Uri localFile, String remoteFile, final ResultCallback<Boolean> operation) {
        // The result is true when the local document and the remote entry are both directories or
        // both not directories. A lookup error is reported as a failure.
        FailureCallback callback = new BooleanCallback() {
            @Override
            public void onFailure(String error) {
                operation.onFailure(error);
            }

            @Override
            public void onSuccess(Boolean bool) {
                operation.onSuccess(bool);
            }
        };
        if (!isOperationPossible(callback)) return;
        mOperation =
                new Thread(
                        new OperationThread(getHandler(callback), mListOperation -> {
                            boolean isLocalDir = false;
                            boolean isRemoteDir;
                            boolean error = false;
                            try {
                                // A local URI whose document cannot be read as a file counts as a
                                // directory here, while a remote lookup that throws marks the
                                // whole check as an error.
                                isLocalDir = localFileIsDir(localFile);
                                SshjFile file = mSftpConnection.getFile(remoteFile);
                                isRemoteDir = (file.getType() == DirectoryListing.FileType.DIR);
                            } catch (Exception e) {
                                error = true;
                                isRemoteDir = false;
                            }
                            Message message = mListOperation.obtainMessage(
                                    ConnectionThread.SUCCESS, null);
                            // With local and remote both directories, arg1 is 2 (true). With a
                            // local file against a remote directory, arg1 is 1 (false).
                            message.arg1 = error ? 3 : (isLocalDir == isRemoteDir) ? 2 : 1;
                            mListOperation.sendMessage(message);
                        }));
        mOperation.start();
    }

    /**
     * This does the same comparison for a plain local path. File.isDirectory is false for a
     * missing path, so a missing local path compares as a file.
     */
    @Override
    public void fileTypesAreTheSame(
            String localFile, String remoteFile, final ResultCallback<Boolean> operation) {
        FailureCallback callback = new BooleanCallback() {
            @Override
            public void onFailure(String error) {
                operation.onFailure(error);
            }

            @Override
            public void onSuccess(Boolean bool) {
                operation.onSuccess(bool);
            }
        };
        if (!isOperationPossible(callback)) return;
        mOperation =
                new Thread(
                        new OperationThread(getHandler(callback), mListOperation -> {
                            boolean isLocalDir;
                            boolean isRemoteDir;
                            boolean error = false;
                            try {
                                isLocalDir = (new File(localFile)).isDirectory();
                                SshjFile file = mSftpConnection.getFile(remoteFile);
                                isRemoteDir = (file.getType() == DirectoryListing.FileType.DIR);
                            } catch (Exception e) {
                                isLocalDir = false;
                                isRemoteDir = false;
                                error = true;
                            }
                            Message message = mListOperation.obtainMessage(
                                    ConnectionThread.SUCCESS, null);
                            message.arg1 = error ? 3 : (isLocalDir == isRemoteDir) ? 2 : 1;
                            mListOperation.sendMessage(message);
                        }));
        mOperation.start();
    }

    /**
     * This reads the setting straight from the connection, so it needs connect() to have created
     * one.
     */
    @Override
    public boolean getShowHidden() {
        return mSftpConnection.getShouldShowHidden();
    }

    /**
     * This stores the setting on the connection, which needs connect() to have run first.
     */
    @Override
    public void setShowHidden(boolean showHidden) {
        mSftpConnection.setShouldShowHidden(showHidden);
    }

    @Override public void chmod(
            final List<DirectoryListing.FileEntry> files,
            final String chmodNum,
            final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        new Thread(
                new OperationThread(getHandler(operation), handler -> {
                    for (DirectoryListing.FileEntry file : files) {
                        getBuffer().appendLine("CHMOD " + chmodNum + " " + file.getName());
                        // The mode string is parsed as octal, so "755" becomes 493. A non-octal
                        // string throws, which OperationThread reports, and files already changed
                        // keep their new mode.
                        mSftpConnection.chmod(Integer.parseInt(chmodNum, 8), file.getName());
                        getBuffer().appendLine("CHMOD command successful.");
                    }
                    handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS,
                            getContainer()));
                })).start();
    }

    /**
     * This changes the owning user of each entry, optionally recursively. On the first
     * unsuccessful Result it sends that error and stops, and entries already changed keep the new
     * owner.
     */
    public void setUserOwner(
            final List<DirectoryListing.FileEntry> files,
            final String username,
            final boolean recursively,
            final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        new Thread(
                new OperationThread(getHandler(operation), handler -> {
                    for (DirectoryListing.FileEntry file : files) {
                        getBuffer().appendLine("CHOWN " + username + " " + file.getName());
                        SftpConnection.Result res = mSftpConnection.chown(username, file.getName(), recursively);
                        if (!res.getSuccess()) {
                            getBuffer().appendLine("CHOWN command failed.");
                            handler.sendMessage(
                                    handler.obtainMessage(
                                            ConnectionThread.FAILURE,
                                            "chown error: " + res.getErrorMsg()));
                            // Returning here skips the refreshed listing, so a failure never
                            // carries directory contents.
                            return;
                        }
                        getBuffer().appendLine("CHOWN command successful.");
                    }
                    handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS,
                            getContainer()));
                })).start();
    }

    /**
     * This is the group counterpart of setUserOwner: it stops on the first failed chgrp and
     * otherwise replies with the refreshed listing.
     */
    public void setGroupOwner(
            final List<DirectoryListing.FileEntry> files,
            final String groupname,
            final boolean recursively,
            final ListCallback operation) {
        if (!isOperationPossible(operation)) return;
        new Thread(
                new OperationThread(getHandler(operation), handler -> {
                    for (DirectoryListing.FileEntry file : files) {
                        getBuffer().appendLine("CHGRP " + groupname + " " + file.getName());
                        SftpConnection.Result res = mSftpConnection.chgrp(groupname, file.getName(), recursively);
                        if (!res.getSuccess()) {
                            getBuffer().appendLine("CHGRP command failed.");
                            handler.sendMessage(
                                    handler.obtainMessage(
                                            ConnectionThread.FAILURE,
                                            "chgrp error: " + res.getErrorMsg()));
                            return;
                        }
                        getBuffer().appendLine("CHGRP command successful.");
                    }
                    handler.sendMessage(handler.obtainMessage(ConnectionThread.SUCCESS,
                            getContainer()));
                })).start();
    }

    /**
     * This is the connection worker. Its constructor captures the connection settings on the
     * caller's thread, and run() performs connect, authentication, SFTP setup, the start directory
     * and the exec probe in that order. SUCCESS and FAILURE are the message codes used by every
     * Handler in the outer class.
     */
    public class ConnectionThread implements Runnable {
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;

        private final Handler mHandler;
        private final String mHost;
        private final int mPort;
        private final String mLogin;
        private final String mPassword;
        /**
         * This is read from the params Bundle by deserialization and is null when no key identity
         * was given.
         */
        private final Credentials2 mKeyIdentity;
        private final String mDefaultPath;
        /**
         * These are filled only by copyKeyToAppDir. They stay null when no private key is given,
         * yet they are still passed to addAuthMethod.
         */
        private String mKeyPath;
        private String mPublicKeyPath;
        private String mKeyPassword;

        public ConnectionThread(Handler handler) {
            mHandler = handler;
            mHost = getParams().getString(HOST);
            mPort = getParams().getInt(PORT);
            mLogin = getParams().getString(LOGIN);
            mPassword = getParams().getString(PASSWORD);
            mKeyIdentity = (Credentials2) getParams().getSerializable(OPTIONAL_KEY_INFO);
            // The key material is written to files only when a non-empty private part exists,
            // because the connection is given file paths, not key text.
            if (mKeyIdentity != null && !mKeyIdentity.privatePart.isEmpty()) {
                copyKeyToAppDir();
            }
            mDefaultPath = getParams().getString(OPTIONAL_DEFAULT_PATH);
        }

        /**
         * This writes the private key, and the public key if it is not empty, into app files named
         * "cache_key" and "cache_key_pub". It keeps their absolute paths and the passphrase for
         * authentication.
         */
        private void copyKeyToAppDir() {
            String privateKey = mKeyIdentity.privatePart;
            mKeyPath = FileIoKt.writeTextFile(mContext, privateKey, "cache_key").getAbsolutePath();
            mKeyPassword = mKeyIdentity.passPhrase;
            String pubKey = mKeyIdentity.publicPart;
            if (!pubKey.isEmpty()) {
                mPublicKeyPath =
                        FileIoKt.writeTextFile(mContext, pubKey, "cache_key_pub").getAbsolutePath();
            } else {
                mPublicKeyPath = null;
            }
        }

        /**
         * Every failure path ends in exactly one sendFail and success ends in sendSuccess, so the
         * caller always gets one message. An auth failure also disconnects first.
         */
        @Override public void run() {
            try {
                // The busy flag is raised inside the worker, so it is only set once this thread
                // has started.
                mIsPerformingAction = true;
                mHasDefaultPathError = false;

                // The log buffer is attached before connect() so the connection can write its own
                // log lines during the handshake.
                mSftpConnection.setUserLogBuffer(getBuffer());
                mSftpConnection.connect(mHost, mPort);
                getBuffer().appendLine("Creating session to " + mHost + ":" + mPort
                        + "...");
                mSftpConnection.setUsername(mLogin);

                // Both credentials are registered before auth() runs. Without a key identity the
                // key path and passphrase passed here are null.
                mSftpConnection.addAuthMethod(mKeyPath, mKeyPassword);
                mSftpConnection.addAuthMethod(mPassword);

                getBuffer().appendLine("Trying to auth.");

                try {
                    mSftpConnection.auth();
                } catch (IOException ioException) {
                    Log.d("sftp transport", "auth failed "
                            + ioException.getMessage());
                    // The session is closed before reporting, so a failed login does not leave a
                    // half-open connection behind.
                    mSftpConnection.disconnect();
                    String failMessage = ioException.getMessage();
                    // Two known library messages are swapped for friendlier text: a public-key
                    // failure caused by the quoted key-length error becomes the DSA message, and
                    // the key decoding message becomes the missing-file message. Any other text is
                    // passed on unchanged.
                    if (failMessage != null
                            && failMessage.equals("Publickey authentication failed.")) {
                        Throwable cause = ioException.getCause();
                        if (cause instanceof IOException) {
                            String causeMsg = cause.getMessage();
                            if (causeMsg != null && causeMsg.equals(
                                    "valueN must be 224 or 256 for valueL = 2048")) {
                                failMessage = "Error: DSA-key length must be 1024 bits.";
                            }
                        }
                    } else if (failMessage != null
                            && failMessage.equals("The checkInts differed, the key was "
                            + "not correctly decoded.")) {
                        failMessage = "Error: Private key file for given path does not exist.";
                    }
                    sendFail(failMessage);
                    return;
                }

                getBuffer().appendLine("Authorizing as " + mLogin + ".");
                // The SFTP channel is opened once the session is authenticated.
                mSftpConnection.initSftpClient();

                // A configured default path takes priority over a saved one. A saved path is used
                // only when no default path is set, and a failing cd to it reaches the outer catch
                // and fails the whole connection.
                if (TextUtils.isEmpty(mDefaultPath)) {
                    String savedPath = savedPath(mContext);
                    if (!TextUtils.isEmpty(savedPath)) {
                        mSftpConnection.cd(savedPath);
                    }
                } else {
                    // A bad default path does not fail the connection. It is logged, flagged for
                    // the caller, and the listing starts wherever the session already is.
                    try {
                        mSftpConnection.cd(mDefaultPath);
                    } catch (Exception e) {
                        getBuffer().appendLine(e.getMessage());
                        mHasDefaultPathError = true;
                    }
                }

                if (mShouldCheckExec) {
                    execEnabled = true;
                    mSftpConnection.setExecEnabled(true);
                    try {
                        // A single-space command serves as the probe. Any exception turns exec
                        // support back off both here and on the connection.
                        mSftpConnection.exec(" ");
                    } catch (Exception e) {
                        execEnabled = false;
                        mSftpConnection.setExecEnabled(false);
                    }
                }
                // The first listing is sent as the connect result, so a ListCallback gets the
                // start directory's contents.
                sendSuccess(getContainer());

            } catch (SocketTimeoutException e) {
                // A timeout is logged with its own message but reported to the caller with the
                // fixed CONNECTION_TIMEOUT_ERROR text.
                getBuffer().appendLine(e.getMessage());
                sendFail(CONNECTION_TIMEOUT_ERROR);
            } catch (Exception e) {
                getBuffer().appendLine(e.getMessage());
                sendFail(e.getMessage());
            }
        }

        public void sendFail(String failMessage) {
            mHandler.sendMessage(mHandler.obtainMessage(FAILURE, failMessage));
        }

        public void sendSuccess(DirectoryListing container) {
            mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, container));
        }
    }

    /**
     * This runs one Operation on a worker thread, marking the transport busy and turning any
     * exception into a FAILURE message. The Operation itself must post its SUCCESS, and the busy
     * flag is cleared only when getHandler's Handler delivers a message.
     */
    public class OperationThread implements Runnable {
        private Operation mOperation;
        private Handler mHandler;

        public OperationThread(Handler handler, Operation operation) {
            mHandler = handler;
            mOperation = operation;
        }

        @Override public void run() {
            mIsPerformingAction = true;
            try {
                mOperation.run(mHandler);
            } catch (Exception e1) {
                getBuffer().appendLine(e1.getMessage());
                // If the connection has dropped, the caller gets "DISCONNECTED" instead of the
                // exception text, so it can tell a lost session from a failed command.
                if (mSftpConnection.isConnected()) {
                    String failMessage = e1.getMessage() == null ? e1.toString()
                            : e1.getMessage();
                    mHandler.sendMessage(
                            mHandler.obtainMessage(
                                    ConnectionThread.FAILURE,
                                    failMessage));
                } else {
                    mHandler.sendMessage(
                            mHandler.obtainMessage(
                                    ConnectionThread.FAILURE,
                                    "DISCONNECTED"));
                }
            }
        }
    }

    /**
     * This is the body of a background operation. It receives the result Handler to post SUCCESS
     * or FAILURE itself, and anything it throws is reported by OperationThread.
     */
    public interface Operation {
        void run(Handler handler) throws Exception;
    }

    /**
     * This callback type makes getHandler read the users or groups list from the message Bundle on
     * success.
     */
    public interface OwnerOperation extends FailureCallback {
        void onSuccess(List<String> list);
    }
}
