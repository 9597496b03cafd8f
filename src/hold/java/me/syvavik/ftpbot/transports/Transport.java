/*
 * Defines what a remote file connection must provide: connecting, listing, transfers, permission
 * changes, renaming, creating and deleting. Each operation takes a callback. TransportOperation's
 * success receives a container, FileOperation's success adds progress reports, and both have a
 * failure method that takes a message. A transport keeps its connection parameters Bundle and a
 * Buffer, and takes a process-wide id from TransportsStack when it is built. It also remembers the
 * last working directory for each host, port and login in a JSON map stored in preferences;
 * savePath writes that map and savedPath reads it.
 */
package me.syvavik.ftpbot.transports;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import me.syvavik.common.Buffer;
import me.syvavik.common.helpers.PrefsHelper;
import me.syvavik.common.helpers.TabProtocol;
import me.syvavik.ftpbot.containers.IContainer;
import me.syvavik.ftpbot.containers.IContainer.File;
import me.syvavik.ftpbot.containers.IContainer.FileType;

public abstract class Transport {
    public static final int HANDLER_SUCCESS = 1;
    public static final int HANDLER_FAILURE = 2;

    public interface IOperation {
        void onFailure(String message);
    }

    public interface TransportOperation extends IOperation {
        void onSuccess(IContainer container);
    }

    public interface FileOperation extends IOperation {
        void onSuccess();
        void onProgress(long progress, boolean skip);
    }
    private Bundle mParams;
    private Buffer mBuffer;
    private boolean mShowHidden = true;
    private long mID = -1;
    public long hostId = -1;
    public IContainer lastContainer = null;
    public TabProtocol protocol;

    public long getUniqueId() {
        return mID;
    }

    public Transport(@NonNull Bundle params, @NonNull Buffer buffer, long hostId, TabProtocol protocol) {
        mParams = params;
        mBuffer = buffer;
        this.hostId = hostId;
        // Draws the next value from the shared counter, so ids differ between transports unless
        // TransportsStack.setID rewinds the counter.
        this.mID = TransportsStack.createID();
        this.protocol = protocol;
    }
    public void setShowHidden(boolean showHidden) {
        mShowHidden = showHidden;
    }
    public boolean getShowHidden() {
        return mShowHidden;
    }
    public Buffer getBuffer() {
        return mBuffer;
    }
    /**
     * Swaps in a new Buffer instead of emptying the old one. A reference obtained earlier from
     * getBuffer still points at the old contents.
     */
    public void clearBuffer() {
        mBuffer = new Buffer();
    }
    public Bundle getParams() { return mParams; }

    public abstract void connect(@NonNull TransportOperation operation);
    public abstract void changeDir(@NonNull String dir, @NonNull TransportOperation operation);
    public abstract void listSubfiles(@NonNull List<File> files, @NonNull TransportOperation operation);
    public abstract void download(@NonNull String from, @NonNull String to, @NonNull FileType type,
                                  @NonNull FileOperation operation);
    public abstract void upload(@NonNull String from, @NonNull String to, @NonNull FileOperation operation);
    public abstract void disconnect();
    public abstract void interrupt();
    public abstract String pwd();
    public abstract void chmod(@NonNull List<File> files, @NonNull String value, @NonNull TransportOperation operation);
    public abstract void rename(@NonNull String from, @NonNull String to, @NonNull TransportOperation operation);
    public abstract void createDir(@NonNull String name, @NonNull TransportOperation operation);
    public abstract void delete(@NonNull List<File> files, @NonNull TransportOperation operation);

    /**
     * Builds the map key as host:port:login, so host h, port 21 and login u give "h:21:u". A
     * missing port reads as 0 and a missing string prints as "null".
     */
    private String getSavePathUniqKey() {
        Bundle params = getParams();
        String host = params.getString("host");
        int port = params.getInt("port");
        String login = params.getString("login");
        return String.format("%s:%d:%s", host, port, login);
    }

    public void savePath(Context context) {
        String last_path = pwd();
        // Without a current directory nothing is written, and the old entry for this key stays.
        if (last_path == null) return;
        String saved_paths = PrefsHelper.getString(context, "saved_paths");
        HashMap<String, String> paths;
        if (!TextUtils.isEmpty(saved_paths)) {
            paths = new Gson().fromJson(saved_paths, HashMap.class);
        } else {
            paths = new HashMap<>();
        }
        // Only this connection's key is replaced; paths saved for other hosts are written back
        // unchanged.
        paths.put(getSavePathUniqKey(), last_path);
        saved_paths = new Gson().toJson(paths);
        PrefsHelper.putString(context, "saved_paths", saved_paths);
    }

    public String savedPath(Context context) {
        String saved_paths = PrefsHelper.getString(context, "saved_paths");
        HashMap<String, String> paths;
        // If the stored text parses to no map, the method returns null. Otherwise it returns the
        // path saved under this connection's key, or null if none was saved.
        paths = new Gson().fromJson(saved_paths, HashMap.class);
        if (paths == null) return null;
        return paths.get(getSavePathUniqKey());
    }

}
