/*
 * Keeps one application-wide map of actions keyed by action number and hands out action ids from a
 * shared counter. It saves and restores that map as JSON in actions.json in the app's files
 * directory. Each load or save runs on a new thread that works on INSTANCE directly and reports
 * through a handler made on the caller's thread, which then calls the callback. The map is null
 * until loaded or first added to, and removeHost, updateHost and filterHosts edit the hosts of
 * stored actions in place.
 */
package app.documents;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.callback.Refreshable;
import app.model2.Host;
import app.model2.HostGroup;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

public enum ActionStack {
    INSTANCE;

    public interface  Callback {
        void onSuccess();
        void onFailure(Exception e);
    }

    /**
     * Holds the last id handed out; it is saved as lastId so ids keep rising across restarts.
     */
    public static AtomicLong idCounter = new AtomicLong();

    /**
     * Keyed by Action.number; null until fromJson, addAction, toJson or a failed load creates it.
     */
    public HashMap<Long, Action> actions;

    /**
     * Increments and returns the new value, so a counter at 4 gives 5 and the first id from 0 is
     * 1; the class lock also orders this against the locked sections in toJson and fromJson.
     */
    public static synchronized long nextId() {
        long value = idCounter.getAndIncrement();
        value = idCounter.get();
        return value;
    }

    public Action getAction(long actionId)
    {
        if (actions == null)
            return null;
        return actions.get(actionId);
    }

    public List<Action> getSortedActions()
    {
        // Returns null when nothing was loaded; otherwise a new list ordered by ascending action
        // number.
        if (actions == null)
            return null;
        List<Action> sortedList = new ArrayList<>(this.actions.values());
        Collections.sort(sortedList, new Comparator<Action>() {
            @Override
            public int compare(Action o1, Action o2) {
                return (int)(o1.number - o2.number);
            }
        });
        return sortedList;
    }

    public String toJson() throws JSONException {
        // Creates the map if missing so an unloaded stack serializes as no actions; an action that
        // fails to serialize is logged and skipped while the rest are saved.
        if (actions == null)
            actions = new HashMap<>();
        JSONObject stackJson = new JSONObject();
        JSONArray actionList = new JSONArray();
        for (Map.Entry<Long, Action> entry : this.actions.entrySet()) {
            try {
                actionList.put(entry.getValue().toJson());
            } catch (JSONException jsonE) {
                Log.e("ActionsStack", "JSONObject without host list.");
            }
        }
        stackJson.put("actions", actionList);
        long id;
        synchronized (ActionStack.class) {
            id = idCounter.get();
        }
        stackJson.put("lastId", id);
        return stackJson.toString();
    }

    public void fromJson(String json) throws JSONException {
        // The map is replaced before parsing, so a string that isn't valid JSON leaves the stack
        // empty and throws.
        actions = new HashMap<>();
        Action action = null;
        JSONObject stackJson = new JSONObject(json);
        // The counter is restored before actions are parsed, because actions without a number take
        // their id from nextId.
        if (stackJson.has("lastId")) {
            long id = stackJson.getLong("lastId");
            synchronized (ActionStack.class) {
                idCounter.set(id);
            }
        }
        if (stackJson.has("actions")) {
            JSONArray actionList = stackJson.getJSONArray("actions");
            for (int i = 0; i < actionList.length(); i++) {
                try {
                    // An unreadable action, such as one whose hosts no longer resolve, is logged
                    // and skipped; a later action with the same number overwrites an earlier one.
                    action = new Action(actionList.getJSONObject(i));
                    actions.put(action.number, action);
                } catch (JSONException jsonE) {
                    Log.e("ActionsStack", "Action = null");
                }
            }
        }
    }

    public void addAction(Action action)
    {
        if (actions == null)
            actions = new HashMap<>();
        // Replaces any stored action with the same number.
        actions.put(action.number, action);
    }

    /**
     * On failure, including a missing file, the stack is reset to an empty map, and refresh runs
     * in both cases; with a null activity this happens at once on the calling thread.
     */
    public void loadFromFile(Activity activity, Refreshable refreshable) {
        ActionStack stack = this;
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                refreshable.refresh();
            }

            @Override
            public void onFailure(Exception e) {
                stack.actions = new HashMap<>();
                refreshable.refresh();
            }
        };
        if (activity == null)
            callback.onFailure(new IllegalStateException("context is null"));
        else {
            File folder = activity.getFilesDir();
            String path = folder.getAbsolutePath()+"/"+"actions.json";
            // The handler binds to the calling thread's looper, so this must run on a thread that
            // has one, such as the main thread.
            LoadHandler handler = new LoadHandler(stack, callback);
            Thread t = new Thread(new LoadTask(path, handler));
            t.start();
        }
    }

    /**
     * Uses the same threading as loadFromFile; a null callback is ignored by the handler.
     */
    public void saveToFile(Context context, Callback callback) {
        String path = context.getFilesDir().getAbsolutePath()+"/"+"actions.json";
        SaveHandler handler = new SaveHandler(this, callback);
        Thread t = new Thread(new SaveTask(path, handler));
        t.start();
    }

    public int size() {
        if (actions == null)
            return 0;
        return actions.size();
    }

    public static class SaveTask implements Runnable {
        public String path;
        public Handler handler;

        public SaveTask(String path, Handler handler) {
            super();
            this.path = path;
            this.handler = handler;
        }

        public void run(){
            try {
                Looper.prepare();
                ActionStack actionStack = ActionStack.INSTANCE;
                // An empty stack removes the previous file; a stack never loaded leaves it.
                if (actionStack.size() > 0) {
                    // Writing to a temporary file first and renaming it only when it has content
                    // leaves the previous file in place if the write fails.
                    String newPath = path+".tmp";
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(newPath));
                    out.write(actionStack.toJson().getBytes());
                    out.close();
                    File f = new File(newPath);
                    if (f.length() > 0) {
                        f.renameTo(new File(path));
                    }
                } else if (actionStack.actions != null) {
                    new File(path).delete();
                }
                // what 1 means success and 2 means failure with the exception as obj, as both
                // handlers expect.
                handler.sendMessage(this.handler.obtainMessage(1, actionStack.actions));
            }
            catch (Exception e) {
                Logger.warn("Unable to save file: "+e);
                handler.sendMessage(this.handler.obtainMessage(2, e));
            }

        }
    }

    public static class LoadTask implements Runnable {
        public String path;
        public Handler handler;

        public LoadTask(String path, Handler handler) {
            super();
            this.path = path;
            this.handler = handler;
        }

        public void run(){
            try {
                InputStream inputStream = new FileInputStream(path);
                BufferedReader byteReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line;
                // Lines are joined without separators, which is harmless for JSON written by
                // toJson because org.json escapes line breaks inside strings.
                while ((line = byteReader.readLine()) != null) {
                    buffer.append(line);
                }
                ActionStack actionStack = ActionStack.INSTANCE;
                // fromJson fills the singleton's map on this worker thread; the message only
                // signals that it finished.
                actionStack.fromJson(buffer.toString());
                handler.sendMessage(this.handler.obtainMessage(1, actionStack.actions));
            }
            catch (Exception e) {
                Logger.warn("Unable to load file: "+e);
                handler.sendMessage(this.handler.obtainMessage(2, e));
            }
        }
    }

    /**
     * Expects actions to be non-null; actions with a null host list, or left with no hosts, are
     * dropped.
     */
    public void removeHost(Host host) {
        Iterator<Map.Entry<Long, Action>> it = this.actions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Action> entry = it.next();
            List<Host> hosts = entry.getValue().hosts;
            if (hosts == null) {
                it.remove();
                continue;
            }
            for (Iterator<Host> i = hosts.iterator(); i.hasNext();) {
                Host next = i.next();
                // Matches by id, so a separately loaded instance of the same host is removed too.
                if (next.id == host.id)
                    i.remove();
            }
            if (hosts.size() <= 0)
                it.remove();
        }
    }

    /**
     * Puts updatedHost at each position whose id matches, across all actions, keeping the order;
     * it also expects a non-null map.
     */
    public void updateHost(Host updatedHost) {
        for (Map.Entry<Long, Action> entry : this.actions.entrySet()) {
            List<Host> hosts = entry.getValue().hosts;
            if (hosts == null || hosts.size() <= 0)
                continue;
            for (int i = 0; i < hosts.size(); i++) {
                Host host = hosts.get(i);
                if (host.id == updatedHost.id)
                    hosts.set(i, updatedHost);
            }
        }
    }

    // Keep only the hosts that are contained within the group.
    // If action has no hosts, remove action
    public void filterHosts(HostGroup hostGroup) {
        Iterator<Map.Entry<Long, Action>> it = this.actions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Action> entry = it.next();
            List<Host> hosts = entry.getValue().hosts;
            // If action has empty host list
            if (hosts == null || (hosts != null && hosts.size() <= 0)) {
                it.remove();
                continue;
            }

            // Filter by host group
            List<Host> filteredHosts = new ArrayList<>();
            for (int i = 0; i < hosts.size(); i++) {
                boolean found = false;
                Host current = hosts.get(i);
                // With no hosts in the group every host is skipped, so every action ends up
                // removed.
                if (hostGroup.hosts == null || hostGroup.hosts.size() == 0)
                    continue;
                // Membership uses Host.equals, unlike the id comparison in removeHost and
                // updateHost.
                if (hostGroup.hosts.contains(current))
                    found = true;
                if (found) {
                    filteredHosts.add(hosts.get(i));
                }
            }
            entry.getValue().hosts = filteredHosts;
            // If in action filteredHosts empty
            if (filteredHosts.size() > 0)
                continue;
            it.remove();
        }
    }

}
