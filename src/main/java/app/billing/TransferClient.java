/*
 * Abstract base for a remote file client: subclasses supply connecting, listing, directory
 * changes, deletes, renames, chmod, transfers and cancellation, each reporting through a callback.
 * The base holds the connection parameters bundle, a log buffer, the host id and a per-instance id
 * taken from a shared counter. It also remembers the last working directory per host, port and
 * login as a JSON map in a string preference, written by savePath and read by savedPath.
 */
package app.billing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.util3.DialogHelper;
import app.util3.LogBuffer;
import me.syvavik.common.helpers.TabProtocol;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class TransferClient {

    /**
     * Base failure callback; the list, boolean and transfer callbacks extend it to add their
     * success methods.
     */
    public interface FailureCallback {
        void onFailure(String message);
    }

    public interface ListCallback extends FailureCallback {
        void onDirectoryListed(DirectoryListing result);
    }

    /**
     * Does not extend FailureCallback, so it declares its own onFailure next to a typed onSuccess.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(String message);
    }

    public interface BooleanCallback extends FailureCallback {
        void onSuccess(Boolean exists);
    }

    public interface TransferListener extends FailureCallback {
        void onProgress(long progress, boolean isComplete);

        void onFinished();
    }

    public static final int HANDLER_SUCCESS = 1;
    public static final int HANDLER_FAILURE = 2;

    public static final int EXISTS = 2;
    public static final int NOT_EXISTS = 1;
    public static final int ERROR = 3;

    private LogBuffer mBuffer;
    private boolean mShowHidden = true;
    private Bundle mParams;
    /**
     * Replaced in the constructor by a value from the shared counter, so -1 is never seen on a
     * built instance.
     */
    private long uniqueId = -1;
    public long hostId = -1;
    public DirectoryListing lastContainer = null;
    public TabProtocol protocol;
    public boolean mHasDefaultPathError = false;

    public TransferClient(Bundle parameters, LogBuffer buffer, long hostId, TabProtocol protocol) {
        mParams = parameters;
        mBuffer = buffer;
        this.hostId = hostId;
        // take the next connection id from the shared counter
        long connId;
        // Increment and read happen under the ConnectionRegistry class lock so two constructors
        // running together cannot both read the same value; a counter at 4 gives this client 5.
        synchronized (ConnectionRegistry.class) {
            AtomicLong counter = ConnectionRegistry.nextId;
            counter.getAndIncrement();
            connId = counter.get();
        }
        this.uniqueId = connId;
        this.protocol = protocol;
    }

    public abstract void connect(ListCallback callback);

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract void listSubfiles(List<DirectoryListing.FileEntry> files, ListCallback callback);

    public abstract String pwd();

    public abstract void changeDir(String dirName, ListCallback callback);

    public abstract void createDir(String dirName, ListCallback callback);

    public abstract void delete(List<DirectoryListing.FileEntry> fileName, ListCallback callback);

    public abstract void deleteFilesByName(List<NamedFlag> fileName, ListCallback callback);

    public abstract void delete(DirectoryListing.FileEntry fileName, ListCallback callback);

    public abstract void rename(String old, String current, ListCallback callback);

    public abstract void chmod(List<DirectoryListing.FileEntry> fileNames, String value, ListCallback callback);

    public abstract void download(String path, String name, Uri destUri, Context context, DirectoryListing.FileType dirOrFile, TransferListener callback);

    public abstract void download(String path, String name, DirectoryListing.FileType dirOrFile, TransferListener callback);

    public abstract void upload(Uri source, Context context, String destParent, TransferListener callback);

    public abstract void upload(String source, String destParent, TransferListener callback);

    public abstract void existsFile(String source, ResultCallback<Boolean> callback);

    public abstract void fileTypesAreTheSame(String source, String destParent, ResultCallback<Boolean> callback);

    public abstract void fileTypesAreTheSame(Uri src, String destParent, ResultCallback<Boolean> callback);

    /**
     * Uploads are cancelled by name-and-flag entries, while downloads are cancelled by destination
     * Uris.
     */
    public abstract void cancelUploading(List<TransferClient.NamedFlag> to);

    public abstract void cancelDownloading(List<Uri> toRemove, Context context);

    public abstract void interrupt();

    public abstract void sendKeepAlive();

    public void clearBuffer() {
        // Swaps in a new buffer instead of emptying the old one, so a buffer obtained earlier
        // through getBuffer keeps its content.
        mBuffer = new LogBuffer();
    }

    public LogBuffer getBuffer() {
        return mBuffer;
    }

    public Bundle getParams() {
        return mParams;
    }

    public boolean getShowHidden() {
        return mShowHidden;
    }

    public void setShowHidden(boolean flag) {
        mShowHidden = flag;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public boolean hasDefaultPathError() {
        return mHasDefaultPathError;
    }

    /**
     * Builds the map key from host, port and login, for example host h, port 22, login u gives
     * "h:22:u"; a missing port becomes 0 because Bundle.getInt defaults to 0.
     */
    private String getSavePathUniqKey() {
        Bundle params = getParams();
        String host = params.getString("host");
        int port = params.getInt("port");
        String login = params.getString("login");
        return String.format("%s:%d:%s", host, port, login);
    }

    /**
     * Reads the whole map, puts or overwrites the entry for this connection's key and writes it
     * all back, so paths saved for other hosts are kept; a null pwd saves nothing.
     */
    public void savePath(Context context) {
        String dir = pwd();
        if (dir == null)
            return;
        String val = DialogHelper.getStringPreference(context, "saved_paths");
        HashMap<String, String> data = TextUtils.isEmpty(val)
            ? new HashMap<String, String>()
            : new Gson().fromJson(val, HashMap.class);
        data.put(getSavePathUniqKey(), dir);
        DialogHelper.putStringPreference(context, "saved_paths", new Gson().toJson(data));
    }

    /**
     * Gson returns null for a null or empty string, which gives a null result here, the same as an
     * unknown key.
     */
    public String savedPath(Context context) {
        String val = DialogHelper.getStringPreference(context, "saved_paths");
        HashMap<String, String> data = new Gson().fromJson(val, HashMap.class);
        return data == null ? null : data.get(getSavePathUniqKey());
    }

    /**
     * Pairs a file name with a boolean flag; it is the element type for deleteFilesByName and
     * cancelUploading.
     */
    public static class NamedFlag {
        public String name;
        public boolean enabled;

        public NamedFlag(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }
    }
}
