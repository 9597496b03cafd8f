/*
 * Keeps the app's actions in one shared map keyed by action number, with a class-wide counter that
 * hands out new numbers. The map is saved to and loaded from actions.json in the app's files
 * directory on worker threads, and the result comes back to the caller's thread through a Handler
 * as a listener callback. restore wraps loading so that its listener is called even when loading
 * fails. The update helpers change each action's host list when a host or group is edited or
 * deleted, and drop any action that is left with no hosts.
 */
package com.alsarex.adminhands.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alsarex.adminhands.listeners.RestoreActionsListener;
import com.alsarex.adminhands.models.GroupViewModel;
import com.alsarex.adminhands.models.HostViewModel;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import me.syvavik.common.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stack of actions (operations)
 */
public enum ActionsStack {
    INSTANCE;
    /**
     * Message codes put in Message.what by LoadFile and SaveFile; the handlers built in loadFile
     * and saveToFile turn them into onSuccess or onFailure.
     */
    public static final int HANDLER_FAILURE = 2;
    public static final int HANDLER_SUCCESS = 1;
    /**
     * Appended to getFilesDir(), so the file sits in the app's private files directory; removeFile
     * writes out the same name itself.
     */
    private static final String FILENAME_JSON = "/actions.json";
    /**
     * Last id of any action
     */
    private static AtomicLong idCounter = new AtomicLong();
    /**
     * Null until set, put or parseJsonString creates it. put with an existing number replaces that
     * action. The map is read and replaced both by callers and by the LoadFile and SaveFile
     * threads.
     */
    private HashMap<Long, Action> mActionHashMap;

    /**
     * Set the first id
     *
     * @param id the starting identifier
     */
    public static synchronized void setId(long id) {
        // parseJsonString calls this with the saved "lastId", so numbers handed out after a reload
        // go on from where the saved stack stopped.
        idCounter.set(id);
    }

    /**
     * Create an Id and return it
     */
    public static synchronized long createId() {
        // Returns the value after the increment: after setId(5) this returns 6, and getId then
        // also returns 6. All three static methods synchronize on the class, so the increment and
        // the read act as one step.
        idCounter.getAndIncrement();
        return idCounter.get();
    }

    /**
     * Returns the current Id
     */
    public static synchronized long getId() {
        return idCounter.get();
    }

    /**
     * Setter for mActionHashMap
     */
    public void set(HashMap<Long, Action> actions) {
        // Stores the given map itself, not a copy, so later put and delete calls change the
        // caller's map.
        this.mActionHashMap = actions;
    }

    public HashMap<Long, Action> get() {
        return mActionHashMap;
    }

    /**
     * Adding action into current stack
     */
    public void put(Action action) {
        if (mActionHashMap == null) {
            mActionHashMap = new HashMap<>();
        }
        mActionHashMap.put(action.getNumber(), action);
    }

    /**
     * Get a single operation by number
     *
     * @return action by number (id)
     */
    public Action get(long number) {
        // Returns null both when no map exists yet and when the number is absent.
        if (mActionHashMap == null) return null;
        return mActionHashMap.get(number);
    }

    /**
     * Delete the action by number
     */
    public void delete(long number) {
        if (mActionHashMap == null) return;
        mActionHashMap.remove(number);
    }

    public int size() {
        if (mActionHashMap == null) return 0;
        return mActionHashMap.size();
    }

    //restore actions from the default file
    public void restore(Activity activity, RestoreActionsListener listener) {
        // The listener is called on both paths. On failure the stack is reset to an empty map, so
        // code that runs after restore never finds a null map.
        ActionsStack.INSTANCE.loadDefaultFile(activity, new ActionsListener() {
            @Override
            public void onSuccess() {
                listener.restoredActions();
            }

            @Override
            public void onFailure(Exception e) {
                ActionsStack.INSTANCE.set(new HashMap<Long, Action>());
                listener.restoredActions();
            }
        });
    }

    public List<Action> getAll() {
        // Returns null, not an empty list, when no map has been set.
        if (mActionHashMap == null) return null;
        List<Action> actionList = new ArrayList<>(mActionHashMap.values());
        Collections.sort(actionList, new Comparator<Action>() {
            @Override
            public int compare(Action o1, Action o2) {
                // Sorts by number in ascending order, which is creation order when numbers come
                // from createId.
                return (int) (o1.getNumber() - o2.getNumber());
            }
        });

        return actionList;
    }

    //whether the group contains the host
    public boolean intersection(GroupViewModel group, HostViewModel host) {
        List<HostViewModel> list = group.getHosts();

        // A group with a null or empty host list contains no host. Otherwise the check uses
        // List.contains, so it relies on HostViewModel equality.
        if (list == null || list.size() == 0) {
            return false;
        } else {
            if (list.contains(host)) {
                return true;
            }
            return false;
        }

    }

    //update group delete
    public void updateGroupDelete(GroupViewModel group) {
        // Needs a non-null map, as after restore. Each action keeps only the hosts the group
        // contains, and an action left with none is removed.
        Iterator<Map.Entry<Long, Action>> it = mActionHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Action> a = it.next();

            List<HostViewModel> list = a.getValue().getHostsList();

            // Actions that already have no hosts are removed without checking the group.
            if (list == null || list.size() <= 0) {
                it.remove();
                continue;
            }

            List<HostViewModel> iLL = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (intersection(group, list.get(i))) {
                    iLL.add(list.get(i));
                }
            }

            // The filtered list replaces the action's old list even when the action is about to be
            // removed.
            a.getValue().setHostsList(iLL);

            if (iLL.size() > 0) {
                continue;
            }
            it.remove();

        }
    }

    //update the hosts when deleting them
    public void updateDeleteModel(HostViewModel host) {

        // Needs a non-null map. Removing through the iterators lets entries be deleted during the
        // loop without a ConcurrentModificationException.
        Iterator<Map.Entry<Long, Action>> it = mActionHashMap
                .entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Long, Action> action = it.next();

            List<HostViewModel> list = action.getValue().getHostsList();

            // An action whose host list is null is removed outright.
            if (list == null) {
                it.remove();
                continue;
            }

            Iterator<HostViewModel> itList = list.iterator();

            while (itList.hasNext()) {
                HostViewModel hotstViewM = itList.next();

                // Compared by id, so a separately loaded instance of the same host is removed too.
                if (hotstViewM.getId() == host.getId()) {
                    //delete host
                    itList.remove();
                }
            }

            // An action whose list was already empty is also removed here, even though no host
            // matched.
            if (list != null && list.size() <= 0) {
                //there were no hosts in the list
                it.remove();
            }
        }
    }

    //update host when editing host
    public void updateEditHost(HostViewModel host) {

        Iterator<Map.Entry<Long, Action>> it = mActionHashMap
                .entrySet().iterator();

        while (it.hasNext()) {


            Map.Entry<Long, Action> a = it.next();

            List<HostViewModel> list = a.getValue().getHostsList();

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Each entry with the same id is replaced by the passed object itself, so the
                    // action shares the edited instance. The list must support set. No action is
                    // removed here.
                    if (list.get(i).getId() == host.getId()) {
                        list.set(i, host);
                    }
                }
            }

        }

    }

    /**
     * Gives current action stack as JSON string
     */
    public String getJSONString() throws JSONException {
        // The map is created first, so an empty stack serializes as an empty "actions" array plus
        // "lastId".
        if (mActionHashMap == null) mActionHashMap = new HashMap<>();
        JSONObject object = new JSONObject();

        JSONArray actionsArray = new JSONArray();
        for (Map.Entry<Long, Action> host : mActionHashMap.entrySet()) {
            try {
                // An action whose getJSONObject throws is logged and left out of the saved array;
                // the rest are still written.
                JSONObject hostObject = host.getValue().getJSONObject();
                actionsArray.put(hostObject);
            } catch (JSONException ex) {
                Log.e("ActionsStack", "JSONObject without host list.");
            }
        }

        object.put("actions", actionsArray);
        // The counter is stored so that parseJsonString can restore it.
        object.put("lastId", getId());
        return object.toString();
    }

    /**
     * Parses the JSON object
     */
    public void parseJsonString(String str) throws JSONException {
        // The old map is replaced before parsing, so malformed text leaves an empty stack and
        // throws to the caller.
        mActionHashMap = new HashMap<>();

        JSONObject object = new JSONObject(str);
        // If "lastId" is missing, the counter keeps its current value.
        if (object.has("lastId")) {
            setId(object.getLong("lastId"));
        }
        if (object.has("actions")) {
            JSONArray actionsArray = object.getJSONArray("actions");
            for (int i = 0; i < actionsArray.length(); ++i) {
                try {
                    Action action = new Action(actionsArray.getJSONObject(i));
                    mActionHashMap.put(action.getNumber(), action);
                } catch (JSONException ex) {
                    Log.e("ActionsStack", "Action = null");
                }
            }
        }
    }

    /**
     * Load the default file to restore actions
     */
    public void loadDefaultFile(Context context, ActionsListener listener) {
        loadFile(context.getFilesDir().getAbsolutePath() + FILENAME_JSON, listener);
    }

    /**
     * Load a file to restore actions
     */
    public void loadFile(String filename, final ActionsListener listener) {
        // new Handler() binds to the Looper of the calling thread, so loadFile must run on a
        // thread that has one, such as the main thread. Listener callbacks then run there too. A
        // null listener is allowed.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_SUCCESS:
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        break;

                    case HANDLER_FAILURE:
                        if (listener != null) {
                            // For failures, msg.obj carries the exception that LoadFile caught.
                            listener.onFailure((Exception) msg.obj);
                        }
                        break;
                }
            }
        };

        // Reading and parsing run on a new thread, and parseJsonString replaces the shared map
        // from that thread.
        Thread thread = new Thread(new LoadFile(filename, handler));
        thread.start();
    }

    /**
     * Writing actions to the default file
     */
    public void saveToDefaultFile(final Context context, ActionsListener listener) {
        saveToFile(context, context.getFilesDir().getAbsolutePath() + FILENAME_JSON, listener);
    }

    /**
     * Writing actions to file
     */
    public void saveToFile(final Context context, String filename, final ActionsListener listener) {
        // Same Handler pattern as loadFile: the callbacks run on the thread that called
        // saveToFile.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_SUCCESS:
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        break;

                    case HANDLER_FAILURE:
                        if (listener != null) {
                            listener.onFailure((Exception) msg.obj);
                        }
                        break;
                }
            }
        };

        Thread thread = new Thread(new SaveFile(filename, handler));
        thread.start();
    }

    /**
     * Copy the current file
     *
     * @param context                context
     * @param destinationFileNames the name of the copied file
     */
    public void copyFile(Context context, String destinationFileNames) throws IOException {
        // A missing source file makes FileInputStream throw FileNotFoundException, which reaches
        // the caller as an IOException. FileOutputStream truncates any existing destination.
        File sourceFile = new File(context.getFilesDir().getAbsolutePath() + FILENAME_JSON);
        File destinationFile = new File(destinationFileNames);

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destinationFile).getChannel();
            // Copies source.size() bytes into the destination starting at its position 0.
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Deleting a file
     */
    public void removeFile(Context context) {
        // The boolean result is ignored, so a missing file raises no error.
        File file = new File(context.getFilesDir().getAbsolutePath() + "/actions.json");
        file.delete();
    }

    /**
     * Interface of load events
     */
    public interface ActionsListener {
        void onSuccess();

        void onFailure(Exception exception);
    }

    /**
     * Load the file in the background
     */
    public static class LoadFile implements Runnable {
        private String mFileName;
        private Handler mHandler;

        public LoadFile(String fileName, Handler handler) {
            this.mFileName = fileName;
            mHandler = handler;
        }

        @Override
        public void run() {
            try {
                // readLine drops the line breaks. Between JSON tokens they are only whitespace, so
                // the joined text parses the same.
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(mFileName)));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                ActionsStack.INSTANCE.parseJsonString(sb.toString());

                // The map is attached to the message, but the handlers in loadFile and saveToFile
                // read only what.
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SUCCESS, ActionsStack.INSTANCE.mActionHashMap));
            } catch (Exception e) {
                // Any exception, from a missing file to bad JSON, is reported as HANDLER_FAILURE
                // with the exception in obj.
                Logger.warn("Unable to load file: " + e);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE, e));
            }
        }
    }

    /**
     * Saving the file in the background
     */
    public static class SaveFile implements Runnable {
        private String mFileName;
        private Handler mHandler;

        public SaveFile(String fileName, Handler handler) {
            mFileName = fileName;
            mHandler = handler;
        }

        @Override
        public void run() {
            try {
                // An empty stack writes nothing and removes the previous file from disk, then
                // reports success.
                if (ActionsStack.INSTANCE.size() > 0) {
                    // Writing to a .tmp file first means a write that throws leaves the existing
                    // actions.json in place.
                    String filenameTemp = mFileName + ".tmp";
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(filenameTemp));
                    os.write(ActionsStack.INSTANCE.getJSONString().getBytes());
                    os.close();

                    File file = new File(filenameTemp);
                    if (file.length() > 0) {
                        // The temp file replaces the target only when it holds bytes.
                        file.renameTo(new File(mFileName));
                    }

                } else if (ActionsStack.INSTANCE.mActionHashMap != null) {
                    new File(mFileName).delete();
                }
                // Success is reported even when nothing was written, including when the map is
                // null.
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SUCCESS, ActionsStack.INSTANCE.mActionHashMap));
            } catch (Exception e) {
                Logger.warn("Unable to save file: " + e);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE, e));
            }
        }
    }
}
