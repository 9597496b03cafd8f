/*
 * Lets the user browse and manage a remote file system over FTP or SFTP. The fragment builds or
 * reuses a TransferClient from the launching intent or from ConnectionRegistry, connects it, and
 * lists directories into a RecyclerView. File actions branch from that list: open, edit, download,
 * upload, delete, chmod and directory changes. Long transfers run through the TerminalManager
 * service, which is bound in onStart and unbound in onStop. Before starting work, each operation
 * checks isTerminalBusy, which reads the manager's transportId. Progress reaches a LoadDialog
 * through a StateObserver added to the manager's LoadingState. onServiceConnected rebuilds that
 * dialog when an operation for this transport is still running.
 */
package app.ui.hosts;

import androidx.core.util.Pair;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.HostsRepository;
import app.billing.BaseUploader;
import app.billing.ConnectionRegistry;
import app.billing.Credentials2;
import app.billing.DeleteCallback;
import app.billing.DeleteStateHandler;
import app.billing.DirectoryListing;
import app.billing.FileChooser;
import app.billing.FileDeleter;
import app.billing.FileUploader;
import app.billing.ListenerRegistry;
import app.billing.LoadingState;
import app.billing.PermissionHelper;
import app.billing.ResultRelay;
import app.billing.StateObserver;
import app.billing.TransferClient;
import app.billing.UriUploader;
import app.transfer.listener.ConnectionCallback;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.model.service.FtpService;
import app.model.service.SshServiceModel;
import app.action.ui.FileListAdapter;
import app.util3.DialogHelper;
import app.util3.LogBuffer;
import app.util.dialog.FileChooserDialog;
import app.util.dialog.SimpleDialog;
import me.syvavik.common.messages.MessageUpload;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.syvavik.common.widgets.HeaderBar;
import me.syvavik.common.helpers.TabProtocol;
import com.alsarex.adminhands.R;
import me.syvavik.ftpbot.activities.FileEditorActivity;
import me.syvavik.ftpbot.dialogs.LoadDialog;
import me.syvavik.ftpbot.transports.FTPTransport;
import me.syvavik.ftpbot.transports.SFTPTransport;

import org.talrelix.service.NetworkOperationsManager;
import org.talrelix.service.TerminalManager;

public class FtpFragment extends Fragment {
    /**
     * Receives the first listing after connectTransport succeeds. initTransport passes a
     * ContainerLoadListener here, and ChangeDirCallback passes a ConnectCallback when it
     * reconnects.
     */
    public interface ListCallback {
        void onFilesLoaded(final DirectoryListing fileList);
    }

    /**
     * The pendingAction value meaning nothing is waiting. openWithExternalApp sets 1 and
     * openInEditor sets 2 when their activity fails to start.
     */
    public static final int DEFAULT_MODE = 0;

    public String title;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView pathView;
    public HeaderBar toolbar;
    public Bundle extras;
    /**
     * Stays -1 when the intent carries no hostId. It is passed to each new transport's
     * constructor.
     */
    public long hostId = -1;
    public FileListAdapter adapter;
    public ImageButton backButton;
    public ImageButton refreshButton;
    public ImageButton bulkButton;
    public ImageButton quickSshButton;
    public View separator;
    public ImageButton menuButton;
    public View rootView;
    /**
     * Set while the editor started with request code 100 is open, and cleared when that result
     * returns. While it is true, onPause keeps the fragment on the event bus and onResume does not
     * register it again.
     */
    public boolean awaitingResult = false;
    /**
     * Guards against registering the fragment on the bus twice. Without it, onResume would
     * register again after each pause that skipped unregistering.
     */
    public boolean busRegistered = false;
    /**
     * Passed only to SFTPTransport.connect. It comes from the intent's checkExec extra.
     */
    public boolean checkExec = false;
    /**
     * Unboxed in initTransport; getBooleanExtra always gives it a value. When false, the transport
     * is looked up by transportId instead of being created.
     */
    public Boolean createNew = true;
    public TransferClient transport;
    /**
     * The registry id of this fragment's transport. onServiceConnected compares it with
     * TerminalManager.transportId to tell whether the running operation belongs here.
     */
    public long transportId = -1;
    /**
     * The session whose controls the load dialog's buttons act on. It must be set before
     * createDownloadDialog runs, since that method hands it to the dialog.
     */
    public ConnectionCallback operationState = null;
    /**
     * The observer currently added to the manager's LoadingState. onStop removes it before
     * unbinding, so a stopped fragment gets no more updates.
     */
    public StateObserver stateListener = null;
    /**
     * Cached names for the owner and group menus. They are filled from ConnectionRegistry only
     * when a reused SFTP transport has execEnabled; otherwise they stay null.
     */
    public List<String> userNames = null;
    public List<String> groupNames = null;
    public LoadDialog loadDialog = null;
    /**
     * Shown while picked files are scanned. startUploadOperation dismisses it without a null
     * check, so the upload paths expect onActivityResult to have created it first.
     */
    public SimpleDialog fetchDialog;
    /**
     * pendingAction and pendingPath together describe an open or edit that could not start.
     * onResume retries it while pendingPath is not empty.
     */
    public int pendingAction = DEFAULT_MODE;
    public String pendingPath = "";
    public String pendingPermissions = "";
    public String pendingName = "";
    /**
     * downloadFile sets 1 when useSudo is true and 2 otherwise; startDownloadOperation sets 0.
     */
    public int pendingMode = 0;

    public boolean serviceBound = false;
    /**
     * True when the stored "writeMethodIndex" preference equals 1. It is passed to every
     * initNetworkOperations call.
     */
    public boolean writeMethodFlag = false;

    /**
     * Published to ResultRelay.progressListenerRef as a weak reference in each onResume.
     */
    public final ResultRelay.ProgressCallback requester = new ErrorCallback(this);
    /**
     * Null until the service binds and again after it disconnects. Methods copy it into a local
     * before use, so a disconnect between two reads can't swap it mid-method.
     */
    public TerminalManager terminalManager = null;
    /**
     * Holds the selection while the document-tree picker (request code 2) is open.
     * onActivityResult reads it back and returns early if it is null.
     */
    public List<DirectoryListing.FileEntry> pendingFiles;

    public static FileListAdapter.FileActionListener newAdapterListener(FtpFragment fragment) {
        return new PanelListenerHolder(fragment);
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // Starting the notification on every bind keeps the service visible while this
            // fragment holds it.
            terminalManager = ((TerminalManager.TerminalBinder) service).getService();
            terminalManager.showNotification();
            serviceBound = true;
            TerminalManager tm = terminalManager;
            // Returns early when the manager is idle or working for a different transport, so
            // another connection's transfer never opens a dialog here.
            if (tm == null || tm.transportId != transportId) return;
            LoadingState state = tm.getLoadingStateInfo();
            int stateId = state.state;
            //bind dialog
            final List<Integer> stateList = Arrays.asList(1, 2, 3, 4);
            // Skips the rebuild when both a dialog and a listener already exist, for example after
            // a quick rebind without a pause.
            if (!(loadDialog != null && stateListener != null) && stateList.contains(stateId)) {
                // The value read here picks the dialog: 1 rebuilds a download dialog, 2 an upload
                // dialog and 3 a delete dialog. deleteFiles starts its state with 3 as the last
                // argument. Any other value leaves the screen as it is.
                int operationType = state.getTotalFiles();
                if (operationType == 1) {
                    TerminalManager manager = terminalManager;
                    if (manager != null) {
                        // Re-attaching to the active session lets the rebuilt dialog's buttons
                        // control the transfer that is already running.
                        operationState = manager.getActiveSession();
                        LoadDialog dialog = createDownloadDialog();
                        loadDialog = dialog;
                        TerminalManager current = terminalManager;
                        if (current != null) {
                            LoadingState currentState = current.getLoadingStateInfo();
                            dialog.setSumSize(currentState.getTotalBytes());
                            // Restores the last snapshot, so a user returning mid-transfer sees
                            // the current file, count and bytes instead of zero.
                            dialog.setTexts(currentState.getProgress(), currentState.getCurrentName(), currentState.getFileCount());
                            dialog.setProgress(currentState.getBytesDone(), false);
                            dialog.show();
                            if (currentState.state == 4) {
                                dialog.showReplaceSkipElements();
                            }
                        }
                        // Downloads report through FileStateObserver, which forwards each state to
                        // the UI thread.
                        attachStateListener();
                    }
                } else if (operationType == 2) {
                    TerminalManager manager = terminalManager;
                    if (manager != null) {
                        // Picks the session with the manager's getUseSecondSession value, in the
                        // same way startUploadOperation picks it with its flag.
                        operationState = manager.getSessionFor(manager.getUseSecondSession());
                        LoadDialog dialog = createLoadDialog(R.string.ftp_uploading);
                        if (dialog != null) {
                            dialog.initButtonsClickListeners(operationState);
                        }
                        loadDialog = dialog;
                        if (dialog != null) {
                            TerminalManager current = terminalManager;
                            if (current != null) {
                                LoadingState currentState = current.getLoadingStateInfo();
                                dialog.setSumSize(currentState.getTotalBytes());
                                dialog.setTexts(currentState.getProgress(), currentState.getCurrentName(), currentState.getFileCount());
                                dialog.setProgress(currentState.getBytesDone(), false);
                                dialog.show();
                                if (currentState.state == 4) {
                                    dialog.showReplaceSkipElements();
                                }
                            }
                        }
                        TerminalManager current = terminalManager;
                        if (current != null) {
                            LoadingState currentState = current.getLoadingStateInfo();
                            // Uploads report through ProgressUpdater and deletes through
                            // ProgressUpdater2. The observer is kept in stateListener so onStop
                            // can remove it.
                            ProgressUpdater updater = new ProgressUpdater(FtpFragment.this, currentState);
                            currentState.addObserver(updater);
                            stateListener = updater;
                        }
                    }
                } else {
                    // The delete dialog gets no button listeners and no replace/skip controls,
                    // unlike the download and upload dialogs.
                    if (operationType == 3 && terminalManager != null) {
                        LoadDialog dialog = createLoadDialog(R.string.ftp_deleting);
                        loadDialog = dialog;
                        if (dialog != null) {
                            TerminalManager current = terminalManager;
                            if (current != null) {
                                LoadingState currentState = current.getLoadingStateInfo();
                                dialog.setSumSize(currentState.getTotalBytes());
                                dialog.setTexts(currentState.getProgress(), currentState.getCurrentName(), currentState.getFileCount());
                                dialog.setProgress(currentState.getBytesDone(), false);
                                dialog.show();
                            }
                        }
                        TerminalManager current = terminalManager;
                        if (current != null) {
                            LoadingState currentState = current.getLoadingStateInfo();
                            ProgressUpdater2 updater = new ProgressUpdater2(FtpFragment.this, currentState);
                            currentState.addObserver(updater);
                            stateListener = updater;
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // The binding is lost here without onStop running, so serviceBound is cleared to keep
            // onStop from unbinding twice.
            terminalManager = null;
            serviceBound = false;
        }
    };

    /**
     * Returns the listing's entries in reverse order, without changing the listing. Example: [a,
     * b, c] gives [c, b, a]. For an empty list the start index is -1, so the loop never runs and
     * the result is empty.
     */
    public static List<DirectoryListing.FileEntry> reversedFiles(FtpFragment fragment, DirectoryListing listing) {
        List<DirectoryListing.FileEntry> reversed = new ArrayList<>();
        for (int i = listing.getFiles().size() - 1; i != -1; i--) {
            reversed.add((DirectoryListing.FileEntry) listing.getFiles().get(i));
        }
        return reversed;
    }

    /**
     * Downloads one entry into outputDir. The entry's name and permissions are kept in pendingName
     * and pendingPermissions for later use. An unbound or busy manager stops the call before
     * anything is changed.
     */
    public final void downloadFile(final DirectoryListing.FileEntry entry, final File outputDir, boolean useSudo) {
        TerminalManager tm = terminalManager;
        if (tm == null) return;
        if (isTerminalBusy()) {
            showUnavailableMessage();
            return;
        }
        List<DirectoryListing.FileEntry> fileList = new ArrayList<>();
        fileList.add(entry);
        pendingName = entry.getName();
        pendingPermissions = entry.getPermissions();
        // Network operations are set up with the write-method preference before the active session
        // is read for the dialog.
        tm.initNetworkOperations(writeMethodFlag);
        operationState = tm.getActiveSession();
        loadDialog = createDownloadDialog();
        if (useSudo) {
            pendingMode = 1;
        } else {
            pendingMode = 2;
        }
        // The observer is added before the transfer starts, so the first state change the transfer
        // reports is already heard.
        attachStateListener();
        tm.startFileTransfer(transport, outputDir, fileList);
    }

    /**
     * Each pair holds a local file and the remote name it should get. The uploader receives these
     * as two lists that match by index.
     */
    public final void uploadFiles(List<Pair<File, String>> files) {
        TerminalManager tm = terminalManager;
        if (!startUploadOperation(tm, Boolean.FALSE)) return;
        TransferClient transferClient = transport;
        // Setting the manager's transportId claims it for this connection. From then on
        // isTerminalBusy reports busy to every other caller until the id returns to -1.
        tm.registerLoadingListener();
        tm.transportId = transferClient.getUniqueId();
        LoadingState state = tm.getLoadingStateInfo();
        FileUploader uploader = NetworkOperationsManager.e;
        // With no uploader or an empty list nothing is sent; the dialog set above stays in place,
        // and ownership is released.
        if (uploader == null || files.isEmpty()) {
            tm.transportId = -1;
            return;
        }
        // Index i of files and of filePaths describe the same upload, so both lists are built in
        // the caller's order.
        ArrayList<File> localFiles = new ArrayList<>(files.size());
        for (Pair<File, String> info : files) {
            localFiles.add(info.first);
        }
        uploader.files = localFiles;
        ArrayList<String> targetNames = new ArrayList<>(files.size());
        for (Pair<File, String> info : files) {
            targetNames.add(info.second);
        }
        uploader.filePaths = targetNames;
        // The total is the sum of the local file sizes. For example, files of 100 and 250 bytes
        // give 350. File.length returns 0 for a missing file, which lowers the total without
        // failing.
        long totalSize = 0L;
        for (File file : localFiles) {
            totalSize += file.length();
        }
        uploader.totalSize = totalSize;
        uploader.fileCount = files.size();
        // start binds the uploader to the transport and shared state; uploadFile(0) then begins
        // with the first file.
        uploader.start(transferClient, state);
        uploader.uploadFile(0);
    }

    /**
     * Works like uploadFiles, but for content URIs picked through the document picker. Sizes come
     * from each UploadFileInfo, because a Uri carries no length.
     */
    public final void uploadUris(List<Pair<Uri, BaseUploader.UploadFileInfo>> uris) {
        TerminalManager tm = terminalManager;
        if (!startUploadOperation(tm, Boolean.TRUE)) return;
        TransferClient transferClient = transport;
        tm.registerLoadingListener();
        tm.transportId = transferClient.getUniqueId();
        LoadingState state = tm.getLoadingStateInfo();
        UriUploader uploader = NetworkOperationsManager.d;
        // With no uploader or an empty list, the claim on the manager is released and nothing is
        // sent.
        if (uploader == null || uris.isEmpty()) {
            tm.transportId = -1;
            return;
        }
        ArrayList<Uri> sourceUris = new ArrayList<>(uris.size());
        for (Pair<Uri, BaseUploader.UploadFileInfo> info : uris) {
            sourceUris.add(info.first);
        }
        uploader.uris = sourceUris;
        ArrayList<BaseUploader.UploadFileInfo> fileInfos = new ArrayList<>(uris.size());
        for (Pair<Uri, BaseUploader.UploadFileInfo> info : uris) {
            fileInfos.add(info.second);
        }
        uploader.fileInfos = fileInfos;
        long totalSize = 0L;
        for (BaseUploader.UploadFileInfo info : fileInfos) {
            totalSize += info.getSize();
        }
        uploader.totalSize = totalSize;
        uploader.fileCount = sourceUris.size();
        uploader.start(transferClient, state);
        uploader.uploadFile(0);
    }

    /**
     * Adds a new FileStateObserver to the manager's current LoadingState. It is stored in
     * stateListener so onStop can detach it. The call does nothing when the service is not bound.
     */
    public final void attachStateListener() {
        TerminalManager tm = terminalManager;
        if (tm == null) return;
        final LoadingState loadingState = tm.getLoadingStateInfo();
        StateObserver observer = new FileStateObserver(loadingState);
        loadingState.addObserver(observer);
        stateListener = observer;
    }

    /**
     * Forwards each state change to the UI thread through LoadDialogUpdateRunnable. When the
     * fragment is detached, getActivity returns null and the update is dropped.
     */
    public final class FileStateObserver extends StateObserver {
        public final FtpFragment owner = FtpFragment.this;
        public final LoadingState loadingState;

        public FileStateObserver(LoadingState loadingState) {
            this.loadingState = loadingState;
        }

        @Override
        public void onStateChanged(int stateId) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new LoadDialogUpdateRunnable(this, loadingState, stateId));
            }
        }
    }

    /**
     * Added to ListenerRegistry in onCreateView and removed in onDestroyView, so it lives as long
     * as the view does.
     */
    public final ListenerRegistry.Listener transportListener = new FinishActivityCallback(this);

    /**
     * Event-bus subscriber, called only while the fragment is registered, including while the
     * editor is open. The file is first uploaded under a temporary name, for example /srv/a.txt
     * becomes /srv/a.txt.tmpXx8. The final name goes to RenameTempCallback. Events without both
     * paths are ignored.
     */
    @com.squareup.otto.Subscribe
    public void getMessage(MessageUpload messageEvent) {
        if (messageEvent == null) {
            return;
        }
        if (!TextUtils.isEmpty(messageEvent.filePath) && !TextUtils.isEmpty(messageEvent.fileName)) {
            final String sourcePath = messageEvent.filePath;
            final String targetPath = messageEvent.fileName;
            final String tempPath = targetPath + ".tmpXx8";
            transport.upload(sourcePath, tempPath, new RenameTempCallback(this, targetPath));
        }
    }

    /**
     * Shows the spinner and hides the list until the transport answers. Both callbacks restore the
     * views, except the key-password retry path.
     */
    public final void connectTransport(final ListCallback callback) {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        TransferClient.ListCallback connectCallback = new TransferClient.ListCallback() {
            @Override
            public void onDirectoryListed(final DirectoryListing container) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A failed move to the default path is reported, but the listing still reaches the
                // callback.
                if (transport.hasDefaultPathError()) {
                    SimpleDialog.showMessage(getActivity(), "Failed to change directory to Default Path.");
                }
                if (callback != null) {
                    callback.onFilesLoaded(container);
                }
            }

            @Override
            public void onFailure(final String error) {
                if (error == null) {
                    progressBar.setVisibility(View.GONE);
                    SimpleDialog.showMessage(getActivity(), "Unknown error occurred");
                    return;
                }
                // For SFTP with a key, an auth failure (sshj's UserAuthException text) is taken to
                // mean a wrong key passphrase, so the user is asked again. The spinner stays until
                // that retry ends.
                if (error.equals("Exhausted available authentication methods") && extras.get("type") == TabProtocol.SFTP && extras.containsKey("keyIdentity")) {
                    SimpleDialog.showPasswordInput(getActivity(), R.string.ftp_key_password_incorrect, new KeyIdentityDialogListener(FtpFragment.this, error));
                } else {
                    progressBar.setVisibility(View.GONE);
                    SimpleDialog.showMessage(getActivity(), error);
                }
            }
        };
        // Only SFTP connections get the checkExec flag.
        if (transport instanceof SFTPTransport) {
            ((SFTPTransport) transport).connect(checkExec, connectCallback);
        } else {
            transport.connect(connectCallback);
        }
    }

    /**
     * Deleting runs in two steps. The transport first lists everything under the chosen entries;
     * that returned list is then deleted through the service. A wait dialog covers the listing
     * step, and a detached fragment at that point cancels the whole action.
     */
    public final void deleteFiles(final List<DirectoryListing.FileEntry> files) {
        if (getActivity() == null) return;
        final SimpleDialog waitDialog = SimpleDialog.createMessage(getActivity(), getString(R.string.ftp_preparing_delete));
        if (waitDialog == null) return;
        waitDialog.show();
        TransferClient.ListCallback callback = new TransferClient.ListCallback() {
            @Override
            public void onDirectoryListed(final DirectoryListing container) {
                if (getActivity() == null) return;
                waitDialog.dismissSafely();
                List<DirectoryListing.FileEntry> filesToDelete = container.getFiles();
                TerminalManager tm = terminalManager;
                if (tm == null) return;
                // Busy is checked only after the listing returns, because another operation may
                // have started in the meantime.
                if (isTerminalBusy()) {
                    showUnavailableMessage();
                    return;
                }
                loadDialog = createLoadDialog(R.string.ftp_deleting);
                TerminalManager current = terminalManager;
                if (current != null) {
                    LoadingState currentState = current.getLoadingStateInfo();
                    ProgressUpdater2 updater = new ProgressUpdater2(FtpFragment.this, currentState);
                    currentState.addObserver(updater);
                    stateListener = updater;
                }
                TransferClient transferClient = transport;
                tm.registerLoadingListener();
                // Claims the manager for this transport before deleting, so isTerminalBusy blocks
                // parallel operations.
                tm.transportId = transferClient.getUniqueId();
                LoadingState state = tm.getLoadingStateInfo();
                FileDeleter deleter = (FileDeleter) NetworkOperationsManager.b.getValue();
                deleter.transport = transferClient;
                deleter.filesToDelete = filesToDelete;
                deleter.deletingStateInfo = state;
                deleter.transportOperation = new DeleteCallback(deleter, filesToDelete);
                deleter.setCancelled(false);
                // The total and the count both use the list size. For example, 5 entries call
                // start(5, 5, 3).
                state.start(filesToDelete.size(), filesToDelete.size(), 3);
                // DeleteStateHandler watches the same state the dialog's ProgressUpdater2 watches.
                // deleteFileAt(0) then starts the deletes from the first entry.
                deleter.deletingStateInfo.addObserver(new DeleteStateHandler(deleter));
                deleter.deleteFileAt(0);
            }

            @Override
            public void onFailure(final String error) {
                if (getActivity() == null) return;
                waitDialog.dismissSafely();
                SimpleDialog.showMessage(getActivity(), error);
            }
        };
        transport.listSubfiles(files, callback);
    }

    /**
     * Hides the list while the transport changes directory. ChangeDirCallback redraws the list or
     * reconnects.
     */
    public final void changeDirectory(final String path) {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        transport.changeDir(path, new ChangeDirCallback(path));
    }

    /**
     * On success it shows the new listing; on a lost connection it reconnects and retries the same
     * path.
     */
    public final class ChangeDirCallback implements TransferClient.ListCallback {
            public final FtpFragment owner = FtpFragment.this;
            public final String path;

            public ChangeDirCallback(String path) {
                this.path = path;
            }

            @Override
            public void onDirectoryListed(final DirectoryListing container) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The listing is cached on the transport, so initTransport can redraw it without
                // listing again when the view is rebuilt.
                transport.lastContainer = container;
                pathView.setText(container.getCurrentDir());
                // The first listing creates the adapter; later ones replace its data, which keeps
                // one adapter per fragment view.
                if (adapter == null) {
                    adapter = new FileListAdapter(getActivity(), container.getFiles(), newAdapterListener(FtpFragment.this));
                } else {
                    adapter.setFiles(container.getFiles());
                }
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(final String error) {
                // These messages mean the connection dropped. The fragment reconnects, and
                // ConnectCallback receives the path to open again. The spinner stays visible
                // meanwhile.
                if (error.equals("DISCONNECTED") || error.contains("ConnectionClosedException") || error.contains("EPIPE")) {
                    connectTransport(new ConnectCallback(this, path));
                } else {
                    SimpleDialog.showMessage(getActivity(), error);
                    progressBar.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Creates a remote directory at path. The spinner stays until FileListCallback2 handles the
     * result.
     */
    public static void createDirectory(FtpFragment fragment, final String path) {
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.recyclerView.setVisibility(View.GONE);
        fragment.transport.createDir(path, new FileListCallback2(fragment, path));
    }

    /**
     * Builds the download dialog and wires its buttons to operationState, so operationState must
     * be set first.
     */
    public final LoadDialog createDownloadDialog() {
        LoadDialog dialog = createLoadDialog(R.string.ftp_downloading);
        dialog.initButtonsClickListeners(operationState);
        return dialog;
    }

    /**
     * Returns null when the fragment has no context. Callers that check for null skip the dialog
     * in that case.
     */
    public final LoadDialog createLoadDialog(int titleResId) {
        Context context = getContext();
        if (context == null) return null;
        return new LoadDialog(context, titleResId, new FtpHolderCallback(this));
    }

    /**
     * Builds the action menu for one entry. Directories get no open or edit items, and only SFTP
     * adds owner and group. For example, a file over FTP gets 6 items, a file over SFTP 8, and a
     * directory over FTP 4.
     */
    public static KeyMenuAdapter buildFileMenu(FtpFragment fragment, final DirectoryListing.FileEntry fileEntry) {
        final List<DirectoryListing.FileEntry> fileList = new ArrayList<>();
        fileList.add(fileEntry);
        KeyMenuAdapter adapter = new KeyMenuAdapter(fragment.getActivity());
        if (fileEntry.getType() != DirectoryListing.FileType.DIR) {
            KeyMenuItem item1 = new KeyMenuItem(0, R.string.ftp_action_ops_open, new SaveForOpenClickListener(fragment, fileEntry));
            adapter.add(item1);
            KeyMenuItem item2 = new KeyMenuItem(0, R.string.ftp_action_edit, new SaveDownloadClickListener(fragment, fileEntry));
            adapter.add(item2);
        }
        KeyMenuItem item3 = new KeyMenuItem(0, R.string.ftp_action_ops_download, new BatchClickListener(fragment, fileList));
        adapter.add(item3);
        KeyMenuItem item4 = new KeyMenuItem(0, R.string.ftp_action_ops_permissions, new PermissionsClickListener(fragment, fileEntry, fileList));
        adapter.add(item4);
        if (fragment.transport instanceof SFTPTransport) {
            KeyMenuItem item6 = new KeyMenuItem(0, R.string.ftp_action_ops_owner, new FileOwnerClickListener(fragment, fileEntry, fileList));
            adapter.add(item6);
            KeyMenuItem item7 = new KeyMenuItem(0, R.string.ftp_action_ops_group, new ChownClickListener(fragment, fileEntry, fileList));
            adapter.add(item7);
        }
        KeyMenuItem item8 = new KeyMenuItem(0, R.string.ftp_action_ops_rename, new RenameClickListener(fragment, fileEntry));
        adapter.add(item8);
        KeyMenuItem item9 = new KeyMenuItem(0, R.string.ftp_action_ops_delete, new ListClickListener(fragment, fileList));
        adapter.add(item9);
        return adapter;
    }

    /**
     * Opens the local copy in the Downloads directory, at the same relative path, in the app's
     * editor. The MIME type is guessed from the name and falls back to text/plain.
     */
    public final void openInEditor(String path) {
        String filePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + path;

        String mimeType = null;
        try {
            mimeType = URLConnection.guessContentTypeFromName(path);
        } catch (Exception e) {
            Log.e("FtpFragment", e.toString());
        }
        if (mimeType == null) {
            mimeType = "text/plain";
        }

        Intent intentEditor = new Intent(getActivity(), FileEditorActivity.class);
        intentEditor.putExtra("fileName", path);
        intentEditor.putExtra("filePath", filePath);
        intentEditor.putExtra("serverFilePath", path);
        intentEditor.putExtra("mimeType", mimeType);

        // awaitingResult is set before launching, so onPause keeps the bus subscription while the
        // editor is in front. If launching throws, action 2 and the path are saved for onResume to
        // retry.
        try {
            awaitingResult = true;
            startActivityForResult(intentEditor, 100);
            pendingPath = "";
            pendingAction = 0;
        } catch (Exception e) {
            pendingAction = 2;
            pendingPath = path;
        }
    }

    /**
     * Offers the local copy in Downloads to other apps through a chooser. If launching throws,
     * action 1 and the path are saved for onResume.
     */
    public final void openWithExternalApp(String path) {
        String filePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + path;

        Intent intentOpenFile = new Intent(Intent.ACTION_VIEW);
        String mimeType = null;
        try {
            mimeType = URLConnection.guessContentTypeFromName(path);
        } catch (Exception e) {
            Log.e("FtpFragment", e.toString());
        }
        if (mimeType == null) {
            mimeType = "text/plain";
        }
        // Another app gets the file through the app's FileProvider: a file URI given to it throws.
        intentOpenFile.setDataAndType(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", new File(filePath)), mimeType);
        intentOpenFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiving app needs explicit read and write grants on the content URI.
        intentOpenFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent appChooserIntent = Intent.createChooser(intentOpenFile,
                "Choose an application to open with:");
        try {
            startActivity(appChooserIntent);
            pendingPath = "";
            pendingAction = 0;
        } catch (Exception e) {
            pendingAction = 1;
            pendingPath = path;
        }
    }

    /**
     * There are three paths. A missing or new transport is created and connected. A reused
     * transport with no cached listing is connected again. A reused transport with a listing is
     * drawn at once.
     */
    public final void initTransport() {
        if (!createNew) {
            transport = ConnectionRegistry.INSTANCE.findById(transportId);
            if (transport instanceof SFTPTransport) {
                SFTPTransport sftpTransport = (SFTPTransport) transport;
                if (sftpTransport.execEnabled) {
                    long transportKey = transport.getUniqueId();
                    SparseArray<List<String>> cachedUserNames = ConnectionRegistry.userNamesByConnection;
                    // SparseArray keys are ints, so the id is cast. A connection with no cached
                    // names gives null.
                    userNames = cachedUserNames.indexOfKey((int) transportKey) >= 0 ? cachedUserNames.get((int) transportKey) : null;

                    transportKey = transport.getUniqueId();
                    SparseArray<List<String>> cachedGroupNames = ConnectionRegistry.groupNamesByConnection;
                    groupNames = cachedGroupNames.indexOfKey((int) transportKey) >= 0 ? cachedGroupNames.get((int) transportKey) : null;
                }
            }
        }
        // A failed registry lookup also falls through to creating a new transport.
        if (createNew || transport == null) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Object type = extras.get("type");
            // The type is compared by identity with TabProtocol.FTP. Any other value, including a
            // missing one, builds an SFTP transport.
            boolean isFtp = type == TabProtocol.FTP;
            if (isFtp) {
                FTPTransport ftpTransport = new FTPTransport(requireContext(), extras, new LogBuffer(), hostId);
                this.transport = ftpTransport;
            } else {
                SFTPTransport sftpTransport = new SFTPTransport(requireContext(), extras, new LogBuffer(), hostId);
                transport = sftpTransport;
            }
            // The transport is registered so it can later be found by transportId, as the
            // from_service branch of onCreateView does.
            ConnectionRegistry.connections.add(transport);
            transportId = transport.getUniqueId();
            ContainerLoadListener listener = new ContainerLoadListener(this);
            connectTransport(listener);
        } else if (transport.lastContainer == null) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            ContainerLoadListener connectListener = new ContainerLoadListener(this);
            connectTransport(connectListener);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            pathView.setText(transport.lastContainer.getCurrentDir());
            if (adapter == null) {
                adapter = new FileListAdapter(getActivity(), transport.lastContainer.getFiles(), new PanelListenerHolder(this));
            } else {
                adapter.setFiles(transport.lastContainer.getFiles());
            }
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reads the write-method preference once per view. Later operations use the stored flag.
        writeMethodFlag = DialogHelper.getIntPreference(view.getContext(), "writeMethodIndex", 0) == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ftp, container, false);
        ListenerRegistry.addListener(transportListener);
        Intent intent = null;
        Bundle args = getArguments();
        if (args != null && args.getBoolean("from_service", false)) {
            long transportId = args.getLong("transport_id", -1);
            if (transportId != -1) {
                TransferClient transport = ConnectionRegistry.INSTANCE.findById(transportId);
                int port;
                Host host;
                boolean serviceFound = transport instanceof SFTPTransport;
                host = HostsRepository.findEntryById(transport.hostId);
                intent = new Intent();
                ServiceEntry service;
                if (serviceFound) {
                    service = host.findService(SshServiceModel.class);
                    SshServiceModel sshService = (SshServiceModel) service.settings;
                    try {
                        // An unparsable port falls back to the protocol default. For example,
                        // "abc" gives 22 for SFTP and 21 for FTP.
                        port = Integer.parseInt(service.port);
                    } catch (NumberFormatException e) {
                        port = 22;
                    }
                    intent.putExtra("login", sshService.login);
                    intent.putExtra("password", sshService.password);
                    Credentials2 keyIdent = sshService.keyPair;
                    if (keyIdent != null) {
                        intent.putExtra("keyIdentity", keyIdent);
                    }
                    intent.putExtra("type", TabProtocol.SFTP);
                    intent.putExtra("checkExec", sshService.checkExec);
                } else {
                    service = host.findService(FtpService.class);
                    FtpService ftpService = (FtpService) service.settings;
                    try {
                        port = Integer.parseInt(service.port);
                    } catch (NumberFormatException e) {
                        port = 21;
                    }
                    intent.putExtra("login", ftpService.login);
                    intent.putExtra("password", ftpService.password);
                    intent.putExtra("isPassive", ftpService.passiveMode);
                    intent.putExtra("type", TabProtocol.FTP);
                }
                intent.putExtra("port", port);
                intent.putExtra("host", host.address);
                intent.putExtra("title", getString(R.string.connection_at, service.selectedServiceName, host.address));
                intent.putExtra("hostId", host.id);
                // With createNew false, initTransport reuses the live transport registered under
                // transportId instead of connecting anew.
                intent.putExtra("createNew", false);
                intent.putExtra("transportId", transportId);
            }
        }
        if (intent == null) {
            intent = getActivity().getIntent();
        }
        title = intent.getStringExtra("title");
        extras = intent.getExtras();
        hostId = intent.getLongExtra("hostId", -1);
        createNew = intent.getBooleanExtra("createNew", true);
        checkExec = intent.getBooleanExtra("checkExec", false);
        transportId = intent.getLongExtra("transportId", -1);
        toolbar = (HeaderBar) rootView.findViewById(R.id.header);
        progressBar = (ProgressBar) rootView.findViewById(com.alsarex.adminhands.R.id.progress);
        pathView = (TextView) rootView.findViewById(R.id.path);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        backButton = (ImageButton) rootView.findViewById(R.id.action_back);
        refreshButton = (ImageButton) rootView.findViewById(R.id.action_refresh);
        bulkButton = (ImageButton) rootView.findViewById(R.id.action_bulk);
        quickSshButton = (ImageButton) rootView.findViewById(R.id.quick_ssh);
        separator = rootView.findViewById(R.id.action_sep3);
        menuButton = (ImageButton) rootView.findViewById(R.id.action_more);
        quickSshButton.setOnClickListener(new QuickSshClickListener(this));
        backButton.setOnClickListener(new ParentDirClickListener(this));
        refreshButton.setOnClickListener(new OpenRootClickListener(this));
        bulkButton.setOnClickListener(new ActionsMenuListener(this));
        menuButton.setOnClickListener(new FtpActionsClickListener(this));
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.setOnBackClickListener(new CloseClickListener(this));
        toolbar.setActionButton(R.drawable.ic_action_disconnect, new ExitClickListener(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        initTransport();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ListenerRegistry.removeListener(transportListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is skipped while the editor result is pending, because onPause left the
        // fragment registered.
        if (!awaitingResult && !busRegistered) {
            app.bus.BusProvider.getInstance().register(this);
            busRegistered = true;
        }
        // The quick SSH button and its separator are shown only for SFTP connections.
        if (transport instanceof SFTPTransport) {
            separator.setVisibility(View.VISIBLE);
            quickSshButton.setVisibility(View.VISIBLE);
        }
        // Retries an open or edit whose launch threw earlier.
        if (!pendingPath.isEmpty()) {
            if (pendingAction == 1) {
                openWithExternalApp(pendingPath);
            } else if (pendingAction == 2) {
                openInEditor(pendingPath);
            }
        }
        ResultRelay.progressListenerRef = new WeakReference<>(requester);
    }

    @Override
    public void onPause() {
        // Stays on the bus while awaiting the editor result, so upload events sent meanwhile still
        // reach getMessage.
        if (!awaitingResult) {
            app.bus.BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
        // The dialog is dropped on pause. Because loadDialog is then null, onServiceConnected can
        // rebuild it on the next bind if the operation is still active.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        // Starting the service before binding keeps it alive after this fragment unbinds.
        super.onStart();
        final Activity activity = getActivity();
        if (activity != null) {
            TerminalManager.startService(activity);
            Intent intent = new Intent(activity, TerminalManager.class);
            activity.bindService(intent, serviceConnection, 1); // BIND_AUTO_CREATE
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        // The observer is removed before unbinding, while terminalManager is still set.
        if (activity != null && serviceBound) {
            if (stateListener != null && terminalManager != null) {
                terminalManager.getLoadingStateInfo().removeObserver(stateListener);
            }
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Same checks and setup as downloadFile, but without starting a transfer. The caller starts it
     * after a true result. pendingMode 0 marks this path.
     */
    public final boolean startDownloadOperation(TerminalManager tm) {
        if (tm == null) return false;
        if (isTerminalBusy()) {
            showUnavailableMessage();
            return false;
        }
        tm.initNetworkOperations(writeMethodFlag);
        operationState = tm.getActiveSession();
        loadDialog = createDownloadDialog();
        pendingMode = 0;
        attachStateListener();
        return true;
    }

    /**
     * Prepares an upload and returns false when the manager is unbound or busy. The flag chooses
     * the session, FALSE for local files and TRUE for URIs. fetchDialog is closed first in every
     * case, so the scan's wait dialog never stays open.
     */
    public final boolean startUploadOperation(TerminalManager tm, Boolean flag) {
        fetchDialog.dismissSafely();
        if (tm == null) return false;
        if (isTerminalBusy()) {
            showUnavailableMessage();
            return false;
        }
        tm.initNetworkOperations(writeMethodFlag);
        operationState = tm.getSessionFor(flag);
        LoadDialog dialog = createLoadDialog(R.string.ftp_uploading);
        if (dialog != null) {
            dialog.initButtonsClickListeners(operationState);
        }
        loadDialog = dialog;
        TerminalManager current = terminalManager;
        if (current != null) {
            LoadingState currentState = current.getLoadingStateInfo();
            ProgressUpdater updater = new ProgressUpdater(this, currentState);
            currentState.addObserver(updater);
            stateListener = updater;
        }
        return true;
    }

    /**
     * Asks PermissionHelper for storage access. When it calls onUnavailable, the file chooser
     * opens with the given callback. onPermissionRequested asks for the missing permissions.
     * onRationaleShown does nothing.
     */
    public final void ensureStorageAccess(final boolean useDocPicker, final FileChooserDialog.FileSelectionCallback callback) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PermissionHelper.INSTANCE.requestStoragePermission(activity, new PermissionHelper.PermissionListener() {
            @Override
            public void onUnavailable() {
                FileChooser.INSTANCE.showFileChooser(getActivity(), useDocPicker, callback);
            }

            @Override
            public void onRationaleShown() {
            }

            @Override
            public void onPermissionRequested() {
                PermissionHelper.INSTANCE.requestMissingPermissions(getActivity());
            }
        });
    }

    /**
     * Keeps access to the picked URI across process restarts, so later transfers can still use it.
     */
    public final void persistUriPermission(Uri uri) {
        Context ctx = getContext();
        if (ctx != null) {
            ctx.getContentResolver().takePersistableUriPermission(uri, 3); // FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION
        }
    }

    /**
     * Picks a download target. The system tree picker (request code 2) is used when an activity
     * can handle it; otherwise the app's own chooser is used. The selection is kept in
     * pendingFiles for the result.
     */
    public final void pickDownloadDirectory(final List<DirectoryListing.FileEntry> files) {
        pendingFiles = files;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(195); // FLAG_GRANT_PERSISTABLE | GRANT_READ | WRITE | PREFIX_URI_PERMISSION
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (FileChooser.INSTANCE.hasActivityFor(activity, intent)) {
            FileChooser.useDocumentPicker = false;
            startActivityForResult(intent, 2);
        } else {
            ensureStorageAccess(true, new DownloadPathCallback(this));
        }
    }

    /**
     * An unbound manager counts as busy, so no operation starts without the service.
     */
    public final boolean isTerminalBusy() {
        TerminalManager tm = terminalManager;
        if (tm == null) return true;
        return tm.transportId != -1;
    }

    /**
     * Applies spec to the given entries through the transport. The spinner stays until
     * FileBrowserCallback handles the result.
     */
    public static void changePermissions(FtpFragment fragment, final List<DirectoryListing.FileEntry> files, String spec) {
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.recyclerView.setVisibility(View.GONE);
        fragment.transport.chmod(files, spec, new FileBrowserCallback(fragment));
    }

    public final void showUnavailableMessage() {
        SimpleDialog.showMessageResource(getContext(), R.string.loading_operation_unavailable_text);
    }

    /**
     * Dispatches by request code. 1991 clears the transport buffer and 100 marks the editor as
     * closed. 2 lists the pending selection for download into the chosen tree, 3 uploads picked
     * files, and 4 scans a chosen tree.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        if (requestCode == 1991 && resultCode == Activity.RESULT_OK) {
            transport.clearBuffer();
        } else if (requestCode == 100) {
            awaitingResult = false;
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                uri = data.getData();
                persistUriPermission(uri);
                List<DirectoryListing.FileEntry> files = pendingFiles;
                if (getActivity() == null || files == null) {
                    return;
                }
                SimpleDialog dialog = SimpleDialog.createMessage(getActivity(), getString(R.string.ftp_downloading_fetch));
                if (dialog == null) {
                    return;
                }
                dialog.show();
                TransferClient.ListCallback callback = new FileListCallback(this, dialog, uri);
                transport.listSubfiles(files, callback);
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Multiple selections arrive as ClipData and a single one as getData. Each URI's
            // permission is persisted before use.
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip == null) {
                uri = data.getData();
                persistUriPermission(uri);
                uris.add(uri);
            } else {
                for (int i = 0; i < clip.getItemCount(); ++i) {
                    uri = clip.getItemAt(i).getUri();
                    persistUriPermission(uri);
                    uris.add(uri);
                }
            }
            fetchDialog = SimpleDialog.createMessage(getActivity(), getString(R.string.ftp_downloading_fetch));
            fetchDialog.show();
            // The URIs are resolved on a worker thread. fetchDialog stays open until
            // startUploadOperation closes it.
            Thread thread = new Thread(new SelectedFilesTask(this, uris));
            thread.start();
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            uri = data.getData();
            if (uri == null) {
                return;
            }
            persistUriPermission(uri);
            String authority = uri.getAuthority();
            String path = uri.getPath();
            // The Downloads root tree is refused. A tree whose DocumentFile has no name is also
            // refused, and the user is asked to choose another directory.
            if (authority == null || !authority.equals("com.android.providers.downloads.documents") ||
                    path == null || !path.equals("/tree/downloads")) {
                if (androidx.documentfile.provider.DocumentFile.fromTreeUri(requireContext(), uri).getName() == null) {
                    SimpleDialog.showMessageResource(getActivity(), R.string.choose_another_dir);
                    return;
                }
                fetchDialog = SimpleDialog.createMessage(getActivity(), getString(
                        R.string.ftp_downloading_fetch));
                fetchDialog.show();
                Thread thread = new Thread(new FileScanRunnable(this, uri));
                thread.start();
            } else {
                SimpleDialog.showMessageResource(getActivity(), R.string.choose_another_dir);
            }
        }
    }
}
