/*
 * Shows a remote file listing over FTP or SFTP and runs file operations on it: browsing, creating
 * folders, renaming, chmod, deleting, uploading, downloading, opening a file in another app or in
 * a built-in editor, and opening an SSH console at the current directory. All remote work goes
 * through one Transport in mTransport, which is registered in TransportsStack so a later instance
 * can reuse it by id instead of connecting again. A single-step operation shows mProgress and
 * calls the transport with a callback. On success the returned IContainer becomes the transport's
 * lastContainer and its files go into the FileAdapter. Multi-file transfers and deletes are driven
 * by DownloadDialog or UploadDialog through ProcessingAction objects, which share the
 * mIsInterrupted flag for cancelling, and uploads can also arrive as MessageUpload events on the
 * event bus.
 */
package me.syvavik.ftpbot.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import me.syvavik.common.Buffer;
import me.syvavik.common.EventBus;
import me.syvavik.common.dialogs.FileDialog;
import me.syvavik.common.dialogs.MaterialDialogHelper;
import me.syvavik.common.dialogs.MenuCheckboxDialog;
import me.syvavik.common.dialogs.MenuDialog;
import me.syvavik.common.dialogs.SimpleDialog;
import me.syvavik.common.helpers.PrefsHelper;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;
import me.syvavik.common.messages.MessageUpload;
import me.syvavik.common.messages.MessageUploadResponse;
import me.syvavik.common.ui.LogsActivity;
import me.syvavik.common.widgets.HeaderBar;
import me.syvavik.ftpbot.ConnectionType;
import com.alsarex.adminhands.R;
import me.syvavik.ftpbot.activities.FileEditorActivity;
import me.syvavik.ftpbot.containers.IContainer;
import me.syvavik.ftpbot.dialogs.DownloadDialog;
import me.syvavik.ftpbot.dialogs.UploadDialog;
import me.syvavik.ftpbot.transports.SFTPTransport;
import me.syvavik.ftpbot.transports.Transport;
import me.syvavik.ftpbot.transports.TransportsStack;
import me.syvavik.ftpbot.transports.edtftpj_FTPTransport;

import org.talrelix.ConsoleActivity;
import org.talrelix.transport.SSH;

/**
 * Takes all of its connection settings from the hosting activity's intent rather than from
 * fragment arguments, so the activity must be started with the extras read in initIntentExtras.
 */
public class FilesFragment extends Fragment {
    /**
     * Request code for FileEditorActivity. onActivityResult matches it to clear
     * isOpenActivityResult once the editor returns.
     */
    public static final int INTENT_FILEEDITOR = 100;
    /**
     * Read from the "hostId" extra and passed to any transport this fragment creates. It stays -1
     * when the extra is absent.
     */
    public long hostId = -1;
    ViewGroup mContainer;
    ViewGroup mActions;
    ProgressBar mProgress;
    TextView mPath;
    RecyclerView mList;
    HeaderBar mHeader;
    ImageButton mActionBack;
    ImageButton mActionRefresh;
    ImageButton mActionBulk;
    ImageButton mActionMore;
    ImageButton mActionQuickSsh;
    View mRootView;
    View mSeparator3;

    /**
     * The one transport every operation uses. It is either taken from TransportsStack by
     * transportId or created in initTransport, and it carries lastContainer, the listing that was
     * shown most recently.
     */
    private Transport mTransport;
    /**
     * Created lazily by the first success callback that has a container. Later listings only
     * replace its files through setFiles, so the chosen view type, sort and folder priority
     * persist across directory changes.
     */
    private FileAdapter mAdapter;
    /**
     * True while the built-in editor is open. It keeps onPause from unregistering from the event
     * bus, and onActivityResult clears it when the editor result comes back.
     */
    boolean isOpenActivityResult = false;

    private String mIntentTitle;
    /**
     * Holds all intent extras, including "type", "host", "port", "login", "password", "keyPath"
     * and "keyPassword". askForKeyPassword writes the entered key password into it before the
     * transport is rebuilt.
     */
    private Bundle mIntentBundle;// & user's auth related
    /**
     * When false, initTransport first tries to reuse an existing transport looked up by
     * transportId. A failed lookup falls through to creating a new one.
     */
    private Boolean isCreateNew = true;// Transport related
    /**
     * Left at -1 unless the intent says createNew is false.
     */
    private long transportId = -1;// Transport related
    /**
     * Shared by every ProcessingAction. onCancel sets it so interrupt is sent only once, progress
     * callbacks pass it to the dialog, and each new file or finished transfer resets it to false.
     */
    private boolean mIsInterrupted = false;

    /**
     * The adapter's row layouts. The change-view menu item steps through these in ordinal order
     * and wraps from the last back to the first.
     */
    public enum ViewType {
        ALL,
        PERMISSIONS
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views must be looked up before initHeader and initList use them, and
        // initTransport runs last because it immediately touches mProgress, mList, mPath and the
        // adapter.
        mRootView = inflater.inflate(R.layout.fragment_ftp, container, false);
        initIntentExtras();
        initView();
        initHeader();
        initList();
        initTransport();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is repeated on each resume so that getMessage receives MessageUpload events
        // only while the fragment is in the foreground, or while the editor is open.
        EventBus.getInstance().register(this);
        // The Quick SSH button and its separator are made visible only for SFTP transports.
        // Nothing here hides them again, so they keep the visibility the layout gives them
        // otherwise.
        if (mTransport instanceof SFTPTransport) {
            mSeparator3.setVisibility(View.VISIBLE);
            mActionQuickSsh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // When the built-in editor was started from this fragment, the fragment stays subscribed
        // while paused, so getMessage can still start uploads during editing.
        if (!isOpenActivityResult)
            EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1991 is the request code the logs menu item uses for LogsActivity. An OK result from
        // that screen empties the transport's log buffer.
        if (requestCode == 1991 && resultCode == Activity.RESULT_OK) {
            mTransport.clearBuffer();
        } else if (requestCode == INTENT_FILEEDITOR) {
            isOpenActivityResult = false;
        }
    }

    /**
     * ".." moves up one remote directory level. Unlike the header back arrow, this does not close
     * the screen.
     */
    public void onBackPressed() {
        changeDir("..");
    }

    private void initIntentExtras() {
        Intent intent = getActivity().getIntent();
        // The title is optional. initHeader only applies it when it is non-null.
        mIntentTitle = intent.getStringExtra("title");
        mIntentBundle = intent.getExtras();
        hostId = intent.getLongExtra("hostId", -1);
        // Defaults to true, so a caller that omits "createNew" always gets a fresh connection.
        isCreateNew = intent.getBooleanExtra("createNew", true);
        if (!isCreateNew) {
            transportId = intent.getLongExtra("transportId", -1);
        }
    }

    private void initHeader() {
        if (mIntentTitle != null) {
            mHeader.setTitle(mIntentTitle);
        }
        // Back only closes the activity. The transport is not disconnected or removed from
        // TransportsStack, so it remains available for reuse by id.
        mHeader.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // Disconnect asks for confirmation first. On yes it removes the transport from
        // TransportsStack, disconnects it and closes the activity, while no only dismisses the
        // dialog.
        mHeader.setActionButton(R.drawable.ic_action_disconnect, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDialog.showQuestion(getActivity(), R.string.exit_attempt,
                        new SimpleDialog.InputDialogListener() {
                            @Override
                            public void onPositive(AlertDialog dialog, String text) {
                                dialog.dismiss();
                                // Removal comes before disconnect, so no later lookup by this
                                // unique id can return the closing transport.
                                TransportsStack.INSTANCE.removeTransportById(mTransport.getUniqueId());
                                mTransport.disconnect();
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onNegative(AlertDialog dialog, String text) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    private void initView() {

        // Binds every widget from the inflated layout and wires the action buttons. It must run
        // before any method that reads these fields.
        mHeader = mRootView.findViewById(R.id.header);
        mContainer = mRootView.findViewById(R.id.container);
        mActions = mRootView.findViewById(R.id.actions);
        mProgress = mRootView.findViewById(R.id.progress);
        mPath = mRootView.findViewById(R.id.path);
        mList = mRootView.findViewById(R.id.list);
        mActionBack = mRootView.findViewById(R.id.action_back);
        mActionRefresh = mRootView.findViewById(R.id.action_refresh);
        mActionBulk = mRootView.findViewById(R.id.action_bulk);
        mActionQuickSsh = mRootView.findViewById(R.id.quick_ssh);
        mSeparator3 = mRootView.findViewById(R.id.action_sep3);
        mActionMore = mRootView.findViewById(R.id.action_more);


        // The premium flag is read once, when the view is built. A purchase made afterwards is not
        // seen by this button until the view is created again.
        boolean isPremiumFeatureBought =PrefsHelper.getBoolean(getActivity(), PrefsHelper.Data.PREMIUM_FEATURES_BOUGHT);
        mActionQuickSsh.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Without the purchase, the click only shows a toast built from the upgrade text
                // with "Quick SSH" filled in, and no console is opened.
                if (!isPremiumFeatureBought) {
                    String text = String.format(getString(R.string.purchases_upgrade_text), "Quick SSH");
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The console reuses the SFTP connection's own credentials from the intent bundle,
                // so no new login is asked for.
                int port = mIntentBundle.getInt("port");
                String username = mIntentBundle.getString("login");
                String password = mIntentBundle.getString("password");
                String host = mIntentBundle.getString("host");
                String keyPath = mIntentBundle.getString("keyPath");
                String keyPassword = mIntentBundle.getString("keyPassword");

                Intent intent = new Intent(getContext(), ConsoleActivity.class);
                intent.setData(SSH.formatUrl(username, host, port));
                intent.putExtra("password", password);
                intent.putExtra("key_path", keyPath);
                intent.putExtra("hide_back_button", true);
                // Sends a cd to the current remote directory as the console's first command. For
                // example, pwd "/var/my dir" becomes "cd '/var/my dir'\n", and the quoting keeps
                // spaces and quotes in the path intact.
                intent.putExtra("command", String.format("cd %s\n", quoteForShell(mTransport.pwd())));
                // The key password extra is added only when one is known, either from the intent
                // or entered after an auth failure.
                if (!TextUtils.isEmpty(keyPassword)) {
                    intent.putExtra("key_password", keyPassword);
                }
                intent.putExtra("title", getActivity().getString(R.string.connection_at, "SSH", host));
                getActivity().startActivity(intent);
            }
        });

        mActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as onBackPressed: moves up one directory.
                changeDir("..");
            }
        });

        mActionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing to "." re-lists the current directory. The show-hidden toggle and the
                // transfer actions use this same call to refresh.
                changeDir(".");
            }
        });

        mActionBulk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bulk menu acts on the rows that are checked at the moment this button is
                // tapped. See getBulkOperationsMenu.
                new MenuDialog
                        .Builder(getActivity())
                        .setTitle(getString(R.string.ftp_actions_title))
                        .setMenuAdapter(getBulkOperationsMenu())
                        .build()
                        .show();
            }
        });

        mActionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the general actions menu: upload, sort, logs, view type, new folder and
                // hidden files.
                new MenuDialog
                        .Builder(getActivity())
                        .setTitle(getString(R.string.ftp_actions_title))
                        .setMenuAdapter(getActionsMenu())
                        .build()
                        .show();
            }
        });
    }

    private void initList() {
        // Fixed size assumes row changes never change the RecyclerView's own dimensions.
        // DefaultItemAnimator animates item changes.
        mList.setHasFixedSize(true);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.setItemAnimator(new DefaultItemAnimator());
    }

    private void initTransport() {
        // Reuse path: a transport that is still in TransportsStack under transportId keeps its
        // session and its last listing.
        if (!isCreateNew) {
            mTransport = TransportsStack.INSTANCE.getTransportById(transportId);
        }

        if (!isCreateNew && mTransport != null) {
            // A cached listing is shown at once, without any network call. The progress bar is
            // shown and hidden again within the same call.
            if (mTransport.lastContainer != null) {
                mProgress.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
                mPath.setText(mTransport.lastContainer.getCurrentDir());
                if (mAdapter == null) {
                    mAdapter = new FileAdapter(getActivity(), mTransport.lastContainer.getFiles(), getListener());
                } else {
                    mAdapter.setFiles(mTransport.lastContainer.getFiles());
                }
                mList.setAdapter(mAdapter);
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
            } else {
                // A reused transport that has never produced a listing is connected again. The
                // callback stores the first listing as lastContainer and shows it.
                mProgress.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
                reconnect(new FilesFragment.AfterCompletedOperation() {
                    @Override
                    public void perform(IContainer value) {
                        mTransport.lastContainer = value;
                        mPath.setText(value.getCurrentDir());
                        if (mAdapter == null) {
                            mAdapter = new FileAdapter(getActivity(), value.getFiles(), getListener());
                        } else {
                            mAdapter.setFiles(value.getFiles());
                        }
                        mList.setAdapter(mAdapter);

                    }
                });

            }

        } else {

            // Fresh path, taken when createNew is true or when the lookup by transportId returned
            // nothing.
            mProgress.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            // The "type" extra chooses the transport class: FTP gets the FTP transport and
            // anything else gets SFTPTransport. Each new transport gets a new Buffer that collects
            // its log text.
            if (mIntentBundle.get("type") == ConnectionType.FTP) {
                mTransport = new edtftpj_FTPTransport(getContext(), mIntentBundle, new Buffer(), hostId);
            } else {
                mTransport = new SFTPTransport(getContext(), mIntentBundle, new Buffer(), hostId);
            }
            // The transport is registered before connecting, so it can be found by its unique id
            // even if connecting fails.
            TransportsStack.INSTANCE.put(mTransport);
            reconnect(new FilesFragment.AfterCompletedOperation() {
                @Override
                public void perform(IContainer value) {
                    mTransport.lastContainer = value;
                    mPath.setText(value.getCurrentDir());
                    if (mAdapter == null) {
                        mAdapter = new FileAdapter(getActivity(), value.getFiles(), getListener());
                    } else {
                        mAdapter.setFiles(value.getFiles());
                    }
                    mList.setAdapter(mAdapter);

                }
            });
        }
    }

    @Subscribe
    public void getMessage(MessageUpload message) {
        if (message == null) {
            return;
        }
        if (!TextUtils.isEmpty(message.filePath) && !TextUtils.isEmpty(message.fileName)) {
            // The upload goes to the current remote directory, and progress is reported back over
            // the bus rather than through a dialog.
            uploadFile(message.filePath, message.fileName);
        }

    }

    //--- Operations BLOCK ---//

    private void reconnect(final AfterCompletedOperation operation) {
        // Connects mTransport and hands the resulting container to operation. It does not store
        // lastContainer itself, so each operation decides what to do with the fresh listing.
        mProgress.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mTransport.connect(new Transport.TransportOperation() {
            @Override
            public void onSuccess(IContainer container) {
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                if (operation != null) {
                    operation.perform(container);
                }
            }

            @Override
            public void onFailure(final String message) {
                // An SFTP auth failure with a key file is treated as a wrong key password and
                // leads to a password prompt. Any other failure hides the progress bar and shows
                // the message.
                if (message.equals("USERAUTH fail") && mIntentBundle.get("type") == ConnectionType.SFTP && mIntentBundle.containsKey("keyPath")) {
                    askForKeyPassword(message);
                } else {
                    mProgress.setVisibility(View.GONE);
                    SimpleDialog.showMessage(getActivity(), message);
                }
            }
        });
    }

    /**
     * On OK the entered password is saved in mIntentBundle and initTransport runs again with the
     * updated bundle. On cancel the original auth error is shown.
     */
    private void askForKeyPassword(final String errorMessage) {
        SimpleDialog.showPasswordInput(getActivity(), R.string.ftp_key_password_incorrect, new SimpleDialog.InputDialogListener() {
            @Override
            public void onPositive(AlertDialog dialog, String password) {
                dialog.dismiss();
                mIntentBundle.putString("keyPassword", password);
                initTransport();
            }

            @Override
            public void onNegative(AlertDialog dialog, String text) {
                dialog.dismiss();
                // Cancel hides the progress bar but leaves the list hidden, since reconnect hid it
                // before the failure.
                mProgress.setVisibility(View.GONE);
                SimpleDialog.showMessage(getActivity(), errorMessage);
            }
        });
    }

    /**
     * Creates a folder and shows the listing the transport returns, which is stored as
     * lastContainer for later reuse.
     */
    private void createDir(final String name) {
        mProgress.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mTransport.createDir(name, new Transport.TransportOperation() {
            @Override
            public void onSuccess(IContainer container) {
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mTransport.lastContainer = container;
                mPath.setText(container.getCurrentDir());
                if (mAdapter == null) {
                    mAdapter = new FileAdapter(getActivity(), container.getFiles(), getListener());
                } else {
                    mAdapter.setFiles(container.getFiles());
                }
                mList.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(String message) {
                // A failure whose text equals "DISCONNECTED" or contains
                // "ConnectionClosedException" or "EPIPE" counts as a dropped connection. The code
                // reconnects and then repeats createDir with the same name, while other failures
                // are shown as a message.
                if (message.equals("DISCONNECTED") || message.contains("ConnectionClosedException") || message.contains("EPIPE")) {
                    reconnect(new FilesFragment.AfterCompletedOperation() {
                        @Override
                        public void perform(IContainer value) {
                            createDir(name);
                        }
                    });
                } else {
                    SimpleDialog.showMessage(getActivity(), message);
                    mProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Changes the remote directory. path may be relative: a row name, ".." or "." to refresh, or
     * an absolute path from lastContainer after an interrupt.
     */
    private void changeDir(final String path) {
        mProgress.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mTransport.changeDir(path, new Transport.TransportOperation() {
            @Override
            public void onSuccess(IContainer container) {
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mTransport.lastContainer = container;
                mPath.setText(container.getCurrentDir());
                if (mAdapter == null) {
                    mAdapter = new FileAdapter(getActivity(), container.getFiles(), getListener());
                } else {
                    mAdapter.setFiles(container.getFiles());
                }
                mList.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(String message) {
                // Uses the same dropped-connection test as createDir. After reconnecting it
                // repeats the same changeDir, so a refresh or navigation still completes.
                if (message.equals("DISCONNECTED") || message.contains("ConnectionClosedException") || message.contains("EPIPE")) {
                    reconnect(new FilesFragment.AfterCompletedOperation() {
                        @Override
                        public void perform(IContainer value) {
                            changeDir(path);
                        }
                    });
                } else {
                    SimpleDialog.showMessage(getActivity(), message);
                    mProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * True only for MEDIA_MOUNTED. A read-only mount or any other storage state returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Downloads one file into the public Downloads directory and hands it to an app chooser. The
     * work runs through a DownloadDialog with a one-item list and getOpenAction.
     */
    private void openFile(final IContainer.File file) {
        if (!isExternalStorageWritable()) {
            Toast.makeText(getActivity(), "Can't save file for Open operation.", Toast.LENGTH_LONG).show();
            return;
        }
        List<IContainer.File> names = new ArrayList<>();
        names.add(file);
        final DownloadDialog dialog = new DownloadDialog(getActivity());
        dialog.startProcessing(R.string.ftp_receiving_file, getOpenAction(dialog, names));
        dialog.show();
    }

    /**
     * Uploads one local file to the current remote directory and reports the result as
     * MessageUploadResponse events instead of through a dialog.
     */
    public void uploadFile(String currentpath, String name) {
        mTransport.upload(currentpath, name, new Transport.FileOperation() {
            @Override
            public void onSuccess() {
                // Success is posted as (100, true) and failure as (0, true). The boolean marks the
                // final event, and intermediate progress events carry false.
                EventBus.getInstance().post(new MessageUploadResponse(100,true));
            }

            @Override
            public void onProgress(long progress, boolean absolute) {
                // The raw progress value is divided by 1000 before it is posted. For example,
                // 250000 becomes 250.
                EventBus.getInstance().post(new MessageUploadResponse(new Long(progress / 1000).intValue(),false));
            }

            @Override
            public void onFailure(String message) {
                EventBus.getInstance().post(new MessageUploadResponse(0,true));
            }
        });
    }

    /**
     * Same download path as openFile, but the file then opens in FileEditorActivity through
     * getEditAction.
     */
    private void openFileBuiltInFileEditor(final IContainer.File file) {
        if (!isExternalStorageWritable()) {
            Toast.makeText(getActivity(), "Can't save file for Open operation.", Toast.LENGTH_LONG).show();
            return;
        }
        List<IContainer.File> names = new ArrayList<>();
        names.add(file);
        final DownloadDialog dialog = new DownloadDialog(getActivity());
        dialog.startProcessing(R.string.ftp_receiving_file, getEditAction(dialog, names));
        dialog.show();
    }

    /**
     * Single-call delete of the given files, used outside the per-file delete dialog. The listing
     * returned afterwards replaces the view.
     */
    private void delete(final List<IContainer.File> ops) {
        mProgress.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mTransport.delete(ops, new Transport.TransportOperation() {
            @Override
            public void onSuccess(@NonNull IContainer container) {
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mTransport.lastContainer = container;
                mPath.setText(container.getCurrentDir());
                if (mAdapter == null) {
                    mAdapter = new FileAdapter(getActivity(), container.getFiles(), getListener());
                } else {
                    mAdapter.setFiles(container.getFiles());
                }
                mList.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(@NonNull String message) {
                // Unlike createDir and changeDir, failures here are never retried after a
                // reconnect. The list is shown again and the message displayed.
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                SimpleDialog.showMessage(getActivity(), message);
            }
        });
    }

    /**
     * code is the permission text from the permissions dialog, passed to the transport unchanged
     * and applied to each file in value.
     */
    private void chmod(final List<IContainer.File> value, final String code) {
        mProgress.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mTransport.chmod(value, code, new Transport.TransportOperation() {
            @Override
            public void onSuccess(IContainer container) {
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mTransport.lastContainer = container;
                mPath.setText(container.getCurrentDir());
                if (mAdapter == null) {
                    mAdapter = new FileAdapter(getActivity(), container.getFiles(), getListener());
                } else {
                    mAdapter.setFiles(container.getFiles());
                }
                mList.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(String message) {
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                SimpleDialog.showMessage(getActivity(), message);
            }
        });
    }

    /**
     * ov is the current row name and nv the user's input, both relative to the current remote
     * directory.
     */
    private void rename(final String ov, final String nv) {
        mProgress.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mTransport.rename(ov, nv, new Transport.TransportOperation() {
            @Override
            public void onSuccess(@NonNull IContainer container) {
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mTransport.lastContainer = container;
                mPath.setText(container.getCurrentDir());
                if (mAdapter == null) {
                    mAdapter = new FileAdapter(getActivity(), container.getFiles(), getListener());
                } else {
                    mAdapter.setFiles(container.getFiles());
                }
                mList.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(@NonNull String message) {
                mProgress.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                SimpleDialog.showMessage(getActivity(), message);
            }
        });
    }


    //--- Menus BLOCK ---//

    private FileAdapter.OnClickListener getListener() {
        // Row click listener shared by every adapter instance the fragment creates.
        return new FileAdapter.OnClickListener() {
            @Override
            public void onClick(IContainer.File file) {
                // Symlinks are treated as directories and entered. If the target is a file,
                // changeDir fails and shows the transport's message.
                if (file.getType() == IContainer.FileType.DIR || file.getType() == IContainer.FileType.SYMLINK) {
                    changeDir(file.getName());
                } else if (file.getType() == IContainer.FileType.FILE) {
                    new MenuDialog
                            .Builder(getActivity())
                            .setTitle(getString(R.string.ftp_action_operations))
                            .setMenuAdapter(getOperationsMenu(file))
                            .build()
                            .show();
                }
            }

            // A long press opens the operations menu for any row type, which is the way to reach
            // the operations for directories.
            @Override
            public void onLongClick(IContainer.File file) {
                new MenuDialog
                        .Builder(getActivity())
                        .setTitle(getString(R.string.ftp_action_operations))
                        .setMenuAdapter(getOperationsMenu(file))
                        .build()
                        .show();
            }
        };
    }

    /**
     * Built again each time the more button is tapped, so the hidden-files label reflects the
     * current setting.
     */
    private KeyMenuAdapter getActionsMenu() {
        KeyMenuAdapter menu = new KeyMenuAdapter(getActivity());
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_upload_file, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileUploadDialog();
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_upload_folder, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFolderUploadDialog();
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_sort, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox shows the adapter's current folders-first setting, and toggling it
                // changes the adapter right away. The sort items themselves come from getSortMenu.
                new MenuCheckboxDialog
                        .Builder(getActivity())
                        .setTitle(getString(R.string.ftp_action_sort_title))
                        .setMenuAdapter(getSortMenu())
                        .build(mAdapter.getFoldersPriority(), new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                mAdapter.setFoldersPriority(b);
                            }
                        })
                        .show();
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_logs, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the transport's log text. Request code 1991 lets onActivityResult clear
                // the buffer when the logs screen returns OK.
                Intent intent = new Intent(getActivity(), LogsActivity.class);
                intent.putExtra("text", mTransport.getBuffer().get());
                startActivityForResult(intent, 1991);
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_change_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing before the first listing has created the adapter.
                if (mAdapter == null) return;
                int current = mAdapter.getViewType().ordinal();
                // Cycles through the view types. With two values, ALL (0) goes to PERMISSIONS (1),
                // and from 1, which equals length - 1, it wraps back to ALL.
                if (current == FilesFragment.ViewType.values().length - 1) {
                    mAdapter.setViewType(FilesFragment.ViewType.values()[0]);
                } else {
                    mAdapter.setViewType(FilesFragment.ViewType.values()[++current]);
                }
                mAdapter.notifyDataSetChanged();
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_create_folder, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDialog.showInput(getActivity(), R.string.ftp_action_create_folder_text, "",
                        new SimpleDialog.InputDialogListener() {
                            @Override
                            public void onPositive(AlertDialog dialog, String text) {
                                dialog.dismiss();
                                createDir(text);
                            }

                            @Override
                            public void onNegative(AlertDialog dialog, String text) {
                                dialog.dismiss();
                                // Cancel only hides the progress bar, since nothing was started.
                                mProgress.setVisibility(View.GONE);
                            }
                        });
            }
        }));
        // The label describes what tapping will do: hide when hidden files are currently shown,
        // show otherwise.
        int title = mTransport.getShowHidden() ? R.string.ftp_action_hide_hidden : R.string.ftp_action_show_hidden;
        menu.addItem(new KeyMenuItem(0, title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the transport's flag and re-lists with ".", so the next listing applies
                // it.
                mTransport.setShowHidden(!mTransport.getShowHidden());
                changeDir(".");
            }
        }));
        return menu;
    }

    /**
     * Each entry sorts with the chosen key and keeps the adapter's current folders-first setting.
     */
    private KeyMenuAdapter getSortMenu() {
        KeyMenuAdapter menu = new KeyMenuAdapter(getActivity());
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_sort_by_name, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.sortBy(FileAdapter.SortType.NAME, mAdapter.getFoldersPriority());
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_sort_by_type, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.sortBy(FileAdapter.SortType.TYPE, mAdapter.getFoldersPriority());
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_sort_by_size, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.sortBy(FileAdapter.SortType.SIZE, mAdapter.getFoldersPriority());
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_sort_by_date, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.sortBy(FileAdapter.SortType.DATE, mAdapter.getFoldersPriority());
            }
        }));
        return menu;
    }

    /**
     * names wraps the single file so the download and delete paths can share the list-based code
     * used by bulk operations.
     */
    private KeyMenuAdapter getOperationsMenu(final IContainer.File file) {
        final List<IContainer.File> names = new ArrayList<>();
        names.add(file);
        KeyMenuAdapter menu = new KeyMenuAdapter(getActivity());
        // Open and edit are offered only for non-directories, so symlinks get them too.
        if (file.getType() != IContainer.FileType.DIR) {
            menu.addItem(new KeyMenuItem(0, R.string.ftp_action_ops_open, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFile(file);
                }
            }));
            menu.addItem(new KeyMenuItem(0, R.string.modifica, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFileBuiltInFileEditor(file);
                }
            }));
        }
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_ops_download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownloadDialog(names);
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_ops_permissions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permissions dialog is pre-filled with the file's current permission text,
                // and OK applies the edited text through chmod.
                MaterialDialogHelper.showInputPermissionsFile(getActivity(), getString(R.string.ftp_set_permissions), file.getPermissions(), getString(R.string.ok), getString(R.string.cancel), new MaterialDialogHelper.InputDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        chmod(names, text);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();

                    }
                });
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_ops_rename, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDialog.showInput(getActivity(), R.string.ftp_rename, file.getName(),
                        new SimpleDialog.InputDialogListener() {
                            @Override
                            public void onPositive(AlertDialog dialog, String text) {
                                dialog.dismiss();
                                // Rename passes the row's current name with the new text. Renaming
                                // to the same name still calls the transport.
                                rename(file.getName(), text);
                            }

                            @Override
                            public void onNegative(AlertDialog dialog, String text) {
                                dialog.dismiss();
                            }
                        });
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_ops_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(names);
            }
        }));
        return menu;
    }

    /**
     * Returns null when there is no adapter or it has no rows. Otherwise it builds download,
     * permissions and delete items over the checked rows.
     */
    private KeyMenuAdapter getBulkOperationsMenu() {
        if (mAdapter == null) {
            return null;
        }
        if (mAdapter.getItemCount() == 0) {
            return null;
        }
        final List<IContainer.File> names = new ArrayList<>();
        // Snapshot of the rows checked when the menu is built. Checking rows afterwards does not
        // change this list.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            IContainer.File file = mAdapter.getItem(i);
            if (file.isChecked()) {
                names.add(file);
            }
        }
        KeyMenuAdapter menu = new KeyMenuAdapter(getActivity());
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_ops_download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!names.isEmpty()) {
                    showDownloadDialog(names);
                } else {
                    Toast.makeText(getContext(), getString(R.string.ftp_select_any_file), Toast.LENGTH_SHORT).show();
                }
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_ops_permissions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (names.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.ftp_select_any_file), Toast.LENGTH_SHORT).show();
                    return;
                }
                // With several files there is no single current value, so the dialog starts from
                // "000".
                MaterialDialogHelper.showInputPermissionsFile(getActivity(), getString(R.string.ftp_set_permissions), "000", getString(R.string.ok), getString(R.string.cancel), new MaterialDialogHelper.InputDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        chmod(names, text);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();

                    }
                });
            }
        }));
        menu.addItem(new KeyMenuItem(0, R.string.ftp_action_ops_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!names.isEmpty()) {
                    showDeleteDialog(names);
                } else {
                    Toast.makeText(getContext(), getString(R.string.ftp_select_any_file), Toast.LENGTH_SHORT).show();
                }
            }
        }));
        return menu;
    }

    /**
     * Picks one local file and uploads it through an UploadDialog with a one-item list.
     */
    private void showFileUploadDialog() {

        new FileDialog
                .Builder(getActivity())
                .setFileIcon(R.drawable.ic_chooser_file)
                .setFolderIcon(R.drawable.ic_chooser_folder)
                .setSelectFolderMode(false)
                .setFileDialogListener(new FileDialog.FileDialogListener() {
                    @Override
                    public void onSelected(String path) {
                        final List<String> names = new ArrayList<>();
                        names.add(path);
                        final UploadDialog dialog = new UploadDialog(getActivity());
                        dialog.startProcessing(R.string.ftp_uploading, getUploadAction(dialog, names));
                        dialog.show();
                    }
                }).build().show();
    }

    /**
     * Picks a local folder and uploads it together with everything below it.
     */
    private void showFolderUploadDialog() {

        new FileDialog
                .Builder(getActivity())
                .setFileIcon(R.drawable.ic_chooser_file)
                .setFolderIcon(R.drawable.ic_chooser_folder)
                .setSelectFolderMode(true)
                .setFileDialogListener(new FileDialog.FileDialogListener() {
                    @Override
                    public void onSelected(String path) {
                        final List<String> names = new ArrayList<>();
                        names.add(path);
                        // The chosen folder comes first, followed by its contents in depth-first
                        // order, so parents precede children. For example: /a, /a/b, /a/b/c, /a/d.
                        names.addAll(scanDirectory(path));
                        final UploadDialog dialog = new UploadDialog(getActivity());
                        dialog.startProcessing(R.string.ftp_uploading, getUploadAction(dialog, names));
                        dialog.show();
                    }
                }).build().show();
    }

    /**
     * Asks the transport to expand the selection first, so the dialog then deletes the returned
     * entries one at a time with progress.
     */
    private void showDeleteDialog(final List<IContainer.File> names) {
        final SimpleDialog progress = SimpleDialog.buildProgressMessage(getActivity(), getString(R.string.ftp_preparing_delete));
        progress.show();
        mTransport.listSubfiles(names, new Transport.TransportOperation() {
            @Override
            public void onSuccess(@NonNull IContainer container) {
                progress.dismiss();
                final DownloadDialog dialog = new DownloadDialog(getActivity());
                // The deleted entries are those of the container from listSubfiles, not the
                // original selection.
                dialog.startProcessing(R.string.ftp_deleting, getDeleteAction(dialog, container.getFiles()));
                dialog.show();
            }

            @Override
            public void onFailure(@NonNull String message) {
                progress.dismiss();
                SimpleDialog.showMessage(getActivity(), message);
            }
        });
    }

    /**
     * Asks for a local target folder, expands the selection with listSubfiles, then downloads each
     * returned entry into that folder.
     */
    private void showDownloadDialog(final List<IContainer.File> names) {

        new FileDialog
                .Builder(getActivity())
                .setFileIcon(R.drawable.ic_chooser_file)
                .setFolderIcon(R.drawable.ic_chooser_folder)
                .setSelectFolderMode(true)
                .setFileDialogListener(new FileDialog.FileDialogListener() {
                    @Override
                    public void onSelected(final String dirName) {
                        final SimpleDialog dialog = SimpleDialog.buildProgressMessage(getActivity(), getString(R.string.ftp_downloading_fetch));
                        dialog.show();
                        mTransport.listSubfiles(names, new Transport.TransportOperation() {
                            @Override
                            public void onSuccess(@NonNull IContainer container) {
                                dialog.dismiss();
                                final DownloadDialog dlgs = new DownloadDialog(getActivity());
                                dlgs.startProcessing(R.string.ftp_downloading, getDownloadAction(dlgs, dirName, container.getFiles()));
                                dlgs.show();
                            }

                            @Override
                            public void onFailure(@NonNull String message) {
                                dialog.dismiss();
                                SimpleDialog.showMessage(getActivity(), message);
                            }
                        });
                    }
                }).build().show();
    }

    //--- Helpers BLOCK ---//

    private static String quoteForShell(String value) {
        // Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
        // quote, reopen). For example, a'b becomes 'a'\''b'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Recursively collects absolute paths of all entries under path, each directory followed
     * directly by its contents.
     */
    private List<String> scanDirectory(String path) {
        List<String> names = new ArrayList<>();
        File[] files = new File(path).listFiles();
        // listFiles returns null for a missing or unreadable path, which yields an empty list
        // instead of an error.
        if (files != null) {
            for (File file : files) {
                names.add(file.getAbsolutePath());
                if (file.isDirectory()) {
                    names.addAll(scanDirectory(file.getAbsolutePath()));
                }
            }
        }
        return names;
    }

    /**
     * Continuation run by reconnect after a successful connect, given the freshly connected
     * container.
     */
    public interface AfterCompletedOperation {
        void perform(IContainer value);
    }

    //--- Actions BLOCK ---//

    private DownloadDialog.ProcessingAction getOpenAction(final DownloadDialog dialog, final List<IContainer.File> names) {
        // Action for the open-in-app flow. The dialog calls onInit for the list, onProcessFile for
        // each entry, and onCancel when the user cancels.
        return new DownloadDialog.ProcessingAction() {
            @Override
            public List<IContainer.File> onInit() {
                return names;
            }

            @Override
            public void onProcessFile(int index, final IContainer.File file) {
                // Each file starts uncancelled, so a cancel from an earlier transfer does not
                // affect this one.
                mIsInterrupted = false;
                File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                mTransport.download(file.getName(), downloadDirectory.getAbsolutePath(), file.getType(), new Transport.FileOperation() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        mProgress.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);
                        // Refreshes the remote listing after the download completes.
                        changeDir(".");
                        String filePath = downloadDirectory.getAbsolutePath() + "/" + file.getName();
                        Intent open = new Intent(Intent.ACTION_VIEW);
                        // The MIME type is guessed from the file name's extension, and an
                        // unrecognised name falls back to text/plain so the chooser can still
                        // offer an app.
                        String mime = URLConnection.guessContentTypeFromName(file.getName());
                        if (mime == null) {
                            mime = "text/plain";
                        }
                        open.setDataAndType(Uri.fromFile(new File(filePath)), mime);
                        // NEW_TASK plus the read/write grant flags let the chosen app run
                        // separately and access the downloaded file.
                        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent intentChooser = Intent.createChooser(open, "Choose an application to open with:");
                        try {
                            // If no app can handle the chooser intent, nothing is shown.
                            startActivity(intentChooser);
                        } catch (ActivityNotFoundException anfe) {
                        }
                        mIsInterrupted = false;
                    }

                    @Override
                    public void onProgress(long value, boolean absolute) {
                        if (absolute) {
                            dialog.setProgress(value, mIsInterrupted);
                        } else {
                            dialog.addProgress(value, mIsInterrupted);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dialog.dismiss();
                        mList.setVisibility(View.VISIBLE);
                        if (message != null) {
                            // A dropped connection reconnects and starts the whole open flow again
                            // for the same file, including a new dialog.
                            if (message.equals("DISCONNECTED") || message.contains("ConnectionClosedException") || message.contains("EPIPE")) {
                                reconnect(new FilesFragment.AfterCompletedOperation() {
                                    @Override
                                    public void perform(IContainer value) {
                                        openFile(file);
                                    }
                                });
                            } else if (message.equals("Interrupted")) {
                                // After a user cancel, the session is reconnected and the view
                                // returns to the last shown directory.
                                reconnect(new FilesFragment.AfterCompletedOperation() {
                                    @Override
                                    public void perform(IContainer value) {
                                        // Prefers lastContainer's directory and uses the fresh
                                        // container's directory only when there is no usable last
                                        // listing. For example, lastContainer "/srv/www" wins over
                                        // the post-connect home directory.
                                        String path = (mTransport == null || mTransport.lastContainer == null || TextUtils.isEmpty(mTransport.lastContainer.getCurrentDir())) ?
                                                value.getCurrentDir() : mTransport.lastContainer.getCurrentDir();
                                        changeDir(path);
                                    }
                                });
                            } else {
                                SimpleDialog.showMessage(getActivity(), message);
                            }

                        } else {
                            // The message here is null, so the dialog gets a null text.
                            SimpleDialog.showMessage(getActivity(), message);
                        }
                        mIsInterrupted = false;
                    }
                });
            }

            @Override
            public void onFinish() {
                // Called when the dialog runs out of files. It closes the dialog and refreshes the
                // listing.
                dialog.dismiss();
                changeDir(".");
            }

            @Override
            public void onCancel() {
                // interrupt is sent only once per transfer, and repeated cancel taps are ignored
                // until the flag is reset.
                if (!mIsInterrupted) {
                    mTransport.interrupt();
                    mIsInterrupted = true;
                }
            }
        };
    }

    /**
     * Like getOpenAction, but the downloaded copy is opened in FileEditorActivity for the result,
     * and the listing is not refreshed on success.
     */
    private DownloadDialog.ProcessingAction getEditAction(final DownloadDialog dialog, final List<IContainer.File> names) {
        return new DownloadDialog.ProcessingAction() {
            @Override
            public List<IContainer.File> onInit() {
                return names;
            }

            @Override
            public void onProcessFile(int index, final IContainer.File file) {
                mIsInterrupted = false;
                File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                mTransport.download(file.getName(), downloadDirectory.getAbsolutePath(), file.getType(), new Transport.FileOperation() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        mProgress.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);
                        final String filePath = downloadDirectory.getAbsolutePath() + "/" + file.getName();
                        String mime = URLConnection.guessContentTypeFromName(file.getName());
                        if (mime == null) {
                            mime = "text/plain";
                        }
                        final String mimeType = mime;
                        // The editor gets the local copy's path plus the remote name.
                        // serverFilePath is only the name, relative to the current remote
                        // directory.
                        Intent open = new Intent(getActivity(), FileEditorActivity.class);
                        open.putExtra("fileName", file.getName());
                        open.putExtra("filePath", filePath);
                        open.putExtra("serverFilePath", file.getName());
                        open.putExtra("mimeType", mimeType);
                        try {
                            // Set before starting the editor, so the onPause that follows keeps
                            // the fragment on the event bus.
                            isOpenActivityResult = true;
                            startActivityForResult(open, INTENT_FILEEDITOR);
                        } catch (ActivityNotFoundException anfe) {
                        }
                        mIsInterrupted = false;
                    }

                    @Override
                    public void onProgress(long value, boolean absolute) {
                        if (absolute) {
                            dialog.setProgress(value, mIsInterrupted);
                        } else {
                            dialog.addProgress(value, mIsInterrupted);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dialog.dismiss();
                        mList.setVisibility(View.VISIBLE);
                        if (message != null) {
                            // A dropped connection reconnects and reruns the whole edit flow for
                            // this file.
                            if (message.equals("DISCONNECTED") || message.contains("ConnectionClosedException") || message.contains("EPIPE")) {
                                reconnect(new FilesFragment.AfterCompletedOperation() {
                                    @Override
                                    public void perform(IContainer value) {
                                        openFileBuiltInFileEditor(file);
                                    }
                                });
                            } else if (message.equals("Interrupted")) {
                                reconnect(new FilesFragment.AfterCompletedOperation() {
                                    @Override
                                    public void perform(IContainer value) {
                                        String path = (mTransport == null || mTransport.lastContainer == null || TextUtils.isEmpty(mTransport.lastContainer.getCurrentDir())) ?
                                                value.getCurrentDir() : mTransport.lastContainer.getCurrentDir();
                                        changeDir(path);
                                    }
                                });
                            } else {
                                SimpleDialog.showMessage(getActivity(), message);
                            }

                        } else {
                            SimpleDialog.showMessage(getActivity(), message);
                        }
                        mIsInterrupted = false;
                    }
                });
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                changeDir(".");
            }

            @Override
            public void onCancel() {
                if (!mIsInterrupted) {
                    mTransport.interrupt();
                    mIsInterrupted = true;
                }
            }
        };
    }

    /**
     * Action for file and folder uploads. The dialog supplies each entry as a local part and a
     * remote part.
     */
    private UploadDialog.ProcessingAction getUploadAction(final UploadDialog dialog, final List<String> names) {
        return new UploadDialog.ProcessingAction() {
            @Override
            public List<String> onInit() {
                return names;
            }

            @Override
            public void onProcessFile(int index, String local, String remote) {
                mIsInterrupted = false;
                // The local source path is the two parts joined, and the remote name is the second
                // part alone.
                mTransport.upload(local + remote, remote, new Transport.FileOperation() {
                    @Override
                    public void onSuccess() {
                        // Tells the dialog this file succeeded, so it can move on to the next
                        // entry.
                        dialog.processNextFile(true);
                        mIsInterrupted = false;
                    }

                    @Override
                    public void onProgress(long value, boolean absolute) {
                        if (absolute) {
                            dialog.setProgress(value, mIsInterrupted);
                        } else {
                            dialog.addProgress(value, mIsInterrupted);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dialog.dismiss();
                        // An interrupt reconnects and returns to the last directory. Other
                        // failures show the message, and the remaining files are not attempted
                        // because the dialog is dismissed.
                        if (message != null && message.equals("Interrupted")) {
                            reconnect(new FilesFragment.AfterCompletedOperation() {
                                @Override
                                public void perform(IContainer value) {
                                    String path = (mTransport == null || mTransport.lastContainer == null || TextUtils.isEmpty(mTransport.lastContainer.getCurrentDir())) ?
                                            value.getCurrentDir() : mTransport.lastContainer.getCurrentDir();
                                    changeDir(path);
                                }
                            });
                        } else {
                            SimpleDialog.showMessage(getActivity(), message);
                        }
                        // This refresh runs right away on every failure, before the reconnect
                        // started above has finished.
                        changeDir(".");
                        mIsInterrupted = false;
                    }
                });
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                changeDir(".");
            }

            @Override
            public void onCancel() {
                if (!mIsInterrupted) {
                    mTransport.interrupt();
                    mIsInterrupted = true;
                }
            }
        };
    }

    /**
     * Action for the delete dialog: removes one entry per call, in the order returned by
     * listSubfiles.
     */
    private DownloadDialog.ProcessingAction getDeleteAction(final DownloadDialog dialog, final List<IContainer.File> names) {
        return new DownloadDialog.ProcessingAction() {
            @Override
            public List<IContainer.File> onInit() {
                return names;
            }

            @Override
            public void onProcessFile(int index, final IContainer.File file) {
                mIsInterrupted = false;
                List<IContainer.File> listFiles = new ArrayList<>();
                listFiles.add(file);
                // Each entry is wrapped in its own one-item list, so a failure stops the run at
                // that entry.
                mTransport.delete(listFiles, new Transport.TransportOperation() {
                    @Override
                    public void onSuccess(IContainer container) {
                        // The container returned by the transport is ignored here, and onFinish
                        // refreshes the listing once at the end.
                        dialog.processNextFile(true);
                        mIsInterrupted = false;
                    }

                    @Override
                    public void onFailure(String message) {
                        dialog.dismiss();
                        if (message != null && message.equals("Interrupted")) {
                            reconnect(new FilesFragment.AfterCompletedOperation() {
                                @Override
                                public void perform(IContainer value) {
                                    String path = (mTransport == null || mTransport.lastContainer == null || TextUtils.isEmpty(mTransport.lastContainer.getCurrentDir())) ?
                                            value.getCurrentDir() : mTransport.lastContainer.getCurrentDir();
                                    changeDir(path);
                                }
                            });
                        } else {
                            SimpleDialog.showMessage(getActivity(), message);
                        }
                        mIsInterrupted = false;
                    }
                });
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                changeDir(".");
            }

            @Override
            public void onCancel() {
                // Cancelling a delete only sets the flag. No interrupt is sent to the transport,
                // so the current delete call finishes normally.
                mIsInterrupted = true;
            }
        };
    }

    /**
     * Action for downloads to a chosen local folder. Each entry is fetched into toDir under its
     * remote name.
     */
    private DownloadDialog.ProcessingAction getDownloadAction(final DownloadDialog dialog, final String toDir, final List<IContainer.File> names) {
        return new DownloadDialog.ProcessingAction() {
            @Override
            public List<IContainer.File> onInit() {
                return names;
            }

            @Override
            public void onProcessFile(int index, final IContainer.File file) {
                mIsInterrupted = false;
                mTransport.download(file.getName(), toDir, file.getType(), new Transport.FileOperation() {
                    @Override
                    public void onSuccess() {
                        // Moves to the next file. mIsInterrupted is not reset here, unlike the
                        // other actions.
                        dialog.processNextFile(true);
                    }

                    @Override
                    public void onProgress(long value, boolean absolute) {
                        if (absolute) {
                            dialog.setProgress(value, mIsInterrupted);
                        } else {
                            dialog.addProgress(value, mIsInterrupted);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dialog.dismiss();
                        if (message != null && message.equals("Interrupted")) {
                            reconnect(new FilesFragment.AfterCompletedOperation() {
                                @Override
                                public void perform(IContainer value) {
                                    String path = (mTransport == null || mTransport.lastContainer == null || TextUtils.isEmpty(mTransport.lastContainer.getCurrentDir())) ?
                                            value.getCurrentDir() : mTransport.lastContainer.getCurrentDir();
                                    changeDir(path);
                                }
                            });
                        } else {
                            SimpleDialog.showMessage(getActivity(), message);
                        }
                        mIsInterrupted = false;
                    }
                });
            }

            @Override
            public void onFinish() {
                // Closes the dialog without refreshing the listing, since downloading does not
                // change the remote directory.
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                // Sends a single interrupt. The transport's resulting "Interrupted" failure leads
                // to a reconnect and a return to the last directory.
                if (!mIsInterrupted) {
                    mTransport.interrupt();
                    mIsInterrupted = true;
                }
            }
        };
    }

}
