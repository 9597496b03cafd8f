/*
 * Holds one batch operation run on a list of hosts and converts it to and from JSON. Each host has
 * a log buffer, a status, a progress value and a maximum progress, kept in lists parallel to the
 * hosts. The JSON constructor resolves stored host ids against the cached host groups and drops
 * ids with no match, together with their per-host entries. It fails when no host remains, and
 * toJson writes the same keys back. Status, protocol and operation are stored as enum ordinals,
 * and the other constructor starts every host at READY with zero progress.
 */
package app.documents;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.common.HostsRepository;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.HostGroup;
import app.util3.LogBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action {

    /**
     * Null when the action has no settings; otherwise holds both the enum values and their
     * ordinals, and toJson writes back only the ordinals.
     */
    public Bundle settings;
    public List<Host> hosts;
    /**
     * Ids in the same order as hosts; toJson saves these ids, not the host objects.
     */
    public List<Long> hostIds;
    public long number;
    /**
     * From here on, each per-host list is indexed like hosts: entry i belongs to hosts.get(i).
     */
    public List<LogBuffer> buffers;
    public List<Status> statuses;
    public List<Long> progressList;
    public List<Integer> progressMaxList;

    public Action(JSONObject json) throws JSONException
    {
        // Without a stored number a fresh id is taken from ActionStack, whose counter
        // ActionStack.fromJson restores before it parses actions.
        if (json.has("number"))
            number = json.getLong("number");
        else
            number = ActionStack.nextId();

        // An empty settings object, which toJson writes when there are no settings, reads back as
        // null settings.
        if (json.has("settings") && json.getJSONObject("settings").length() != 0) {
            JSONObject settingsJson = json.getJSONObject("settings");
            settings = new Bundle();
            // The stored key stackActionN becomes actionId here, and toJson maps it back; the
            // ordinals index straight into values(), so they must be in range of the current
            // enums.
            settings.putLong("actionId", settingsJson.getLong("stackActionN"));
            settings.putSerializable("protocol", Protocol.values()[settingsJson.getInt("protocolN")]);
            settings.putInt("protocolN", settingsJson.getInt("protocolN"));
            settings.putSerializable("operation", ActionOperation.values()[settingsJson.getInt("operationN")]);
            settings.putInt("operationN", settingsJson.getInt("operationN"));
            // Missing strings default to empty, and toJson omits empty strings again.
            if (settingsJson.has("command")) {
                settings.putString("command", settingsJson.getString("command"));
            } else
                settings.putString("command", "");

            if (settingsJson.has("selectedFile")) {
                settings.putString("selectedFile", settingsJson.getString("selectedFile"));
            } else
                settings.putString("selectedFile", "");

            if (settingsJson.has("selectedFileUri")) {
                settings.putString("selectedFileUri", settingsJson.getString("selectedFileUri"));
            } else
                settings.putString("selectedFileUri", "");
        } else
            settings = null;

        hosts = new ArrayList<>();
        hostIds = new ArrayList<>();
        // Positions in hostIds of ids that resolve to no host, collected in ascending order.
        List<Integer> missing = new ArrayList<>();

        buffers = new ArrayList<>();
        statuses = new ArrayList<>();
        progressList = new ArrayList<>();
        progressMaxList = new ArrayList<>();

        if (json.has("hostList")) {
            JSONArray hostList = json.getJSONArray("hostList");
            for (int i = 0; i < hostList.length(); i++) {
                hostIds.add(hostList.getLong(i));
            }
            // Resolve stored host ids against the hosts of the known groups
            List<Host> foundHosts = new ArrayList<>();
            // Hosts are looked up by id across all groups; ids with no match are dropped, together
            // with their entries in hostIds and the per-host lists.
            GroupList groupList = HostsRepository.cachedModel;
            // With no cached model nothing resolves, hosts stays empty and the constructor throws
            // below.
            if (groupList != null) {
                for (Long hostId : hostIds) {
                    long id = hostId;
                    boolean found = false;
                    for (HostGroup group : groupList.groups) {
                        List<Host> groupHosts = group.hosts;
                        if (groupHosts != null && groupHosts.size() != 0) {
                            for (Host host : groupHosts) {
                                if (id == host.id) {
                                    foundHosts.add(host);
                                    found = true;
                                    break;
                                }
                            }
                            if (found)
                                break;
                        }
                    }
                    // foundHosts.size() + missing.size() equals this id's position in hostIds,
                    // because each earlier id went to exactly one of the two lists; for ids 5, 7,
                    // 9 with 7 unknown, it records 1.
                    if (!found)
                        missing.add(foundHosts.size() + missing.size());
                }
            }
            hosts = foundHosts;
        }
        // Also reached when the JSON has no hostList, since hosts is then the fresh empty list.
        if (hosts.size() <= 0)
            throw new JSONException("Size  of host list equal 0.");

        // getJSONArray throws when the key is absent, so bufferList, statusList and both progress
        // lists are required.
        JSONArray bufferList = json.getJSONArray("bufferList");
        for (int i = 0; i < bufferList.length(); i++) {
            LogBuffer buffer;
            try {
                Object obj = bufferList.get(i);
                // Each buffer is stored as a string holding a JSON object, as toJson writes it; a
                // non-string or unparsable entry becomes an empty LogBuffer, so the list keeps one
                // entry per stored element.
                if (obj instanceof String) {
                    JSONObject recoveredMessedLogBuffer = new JSONObject((String)obj);
                    buffer = new LogBuffer(recoveredMessedLogBuffer);
                } else {
                    throw new JSONException("JSONArray["+i+"] not a string.");
                }
            } catch (JSONException jsone) {
                Log.e("Action", "JSON Exception when parse buffer "+i);
                buffer = null;
            }

            if (buffer == null)
                buffer = new LogBuffer();
            buffers.add(buffer);
        }

        JSONArray statusList = json.getJSONArray("statusList");
        for (int i = 0; i < statusList.length(); i++) {
            // Statuses are stored as Status ordinals.
            statuses.add(Action.Status.values()[statusList.getInt(i)]);
        }

        JSONArray progressList = json.getJSONArray("progressList");
        for (int i = 0; i < progressList.length(); i++) {
            this.progressList.add(progressList.getLong(i));
        }

        JSONArray progressMaxList = json.getJSONArray("progressMaxList");
        for (int i = 0; i < progressMaxList.length(); i++) {
            this.progressMaxList.add(progressMaxList.getInt(i));
        }

        // Removes from the last recorded index down so earlier indices stay valid; with missing 1
        // and 3, index 3 goes first, then 1.
        for (int i = missing.size() - 1; i >= 0; i--) {
            int index = missing.get(i);
            removeAt(hostIds, index);
            removeAt(buffers, index);
            removeAt(statuses, index);
            removeAt(this.progressList, index);
            removeAt(this.progressMaxList, index);
        }
    }

    /**
     * Removes by position only when the list is long enough, so a list shorter than hostIds is
     * left alone.
     */
    private static void removeAt(List<?> list, int index)
    {
        if (index < list.size())
            list.remove(index);
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("number", number);

        JSONObject settingsJson = new JSONObject();
        // Only non-empty strings are written; the constructor turns absent ones back into empty
        // strings.
        if (settings != null && !settings.isEmpty()) {
            String command = settings.getString("command");
            if (!TextUtils.isEmpty(command))
                settingsJson.put("command", command);

            String selectedFile = settings.getString("selectedFile");
            if (!TextUtils.isEmpty(selectedFile))
                settingsJson.put("selectedFile", new File(selectedFile).getName());

            String selectedFileUri = settings.getString("selectedFileUri");
            if (!TextUtils.isEmpty(selectedFileUri))
                settingsJson.put("selectedFileUri", selectedFileUri);

            // Bundle.getInt and getLong return 0 for a missing key.
            settingsJson.put("protocolN", settings.getInt("protocolN"));
            settingsJson.put("operationN", settings.getInt("operationN"));
            settingsJson.put("stackActionN", settings.getLong("actionId"));
        }
        json.put("settings", settingsJson);

        JSONArray hostListJson = new JSONArray();
        // An action without host ids can't be saved; ActionStack.toJson logs it and leaves it out.
        if (hostIds.size() <= 0)
            throw new JSONException("Size of host list equal = 0;");
        for (int i = 0; i < hostIds.size(); i++) {
            hostListJson.put(hostIds.get(i));
        }
        json.put("hostList", hostListJson);

        JSONArray bufferList = new JSONArray();
        for (int i = 0; i < buffers.size(); i++) {
            LogBuffer buffer = buffers.get(i);
            JSONObject bufferObj = new JSONObject();
            String builder = buffer.buffer.toString();
            if (!TextUtils.isEmpty(buffer.lastLine)) {
                bufferObj.put("lastLine", buffer.lastLine);
            }
            if (!TextUtils.isEmpty(builder)) {
                bufferObj.put("builder", builder);
            }
            // The buffer object goes in as its string form, matching the string the constructor
            // expects.
            bufferList.put(bufferObj.toString());
        }
        json.put("bufferList", bufferList);

        JSONArray statusList = new JSONArray();
        for (int i = 0; i < statuses.size(); i++) {
            statusList.put(statuses.get(i).ordinal());
        }
        json.put("statusList", statusList);

        JSONArray progressList = new JSONArray();
        for (int i = 0; i < this.progressList.size(); i++) {
            progressList.put(this.progressList.get(i));
        }
        json.put("progressList", progressList);

        JSONArray progressMaxList = new JSONArray();
        for (int i = 0; i < this.progressMaxList.size(); i++) {
            progressMaxList.put(this.progressMaxList.get(i));
        }
        json.put("progressMaxList", progressMaxList);
        return json;
    }

    /**
     * No bounds check: hostIndex must be below the number of statuses.
     */
    public Status getStatus(int hostIndex)
    {
        return statuses.get(hostIndex);
    }

    // Is last operation on host running?
    public boolean isRunning(int hostIndex)
    {
        // Returns false only when there are no statuses at all; otherwise hostIndex must be in
        // range.
        if (statuses == null || statuses.size() == 0)
            return false;
        Status current = statuses.get(hostIndex);
        return (current == Action.Status.CONNECTING
                || current == Action.Status.UPLOADING
                || current == Action.Status.DOWNLOADING
                || current == Action.Status.EXECUTING);
    }

    public boolean hasRunning()
    {
        // True when any host is CONNECTING, UPLOADING, DOWNLOADING or EXECUTING; READY, ENQUEUED
        // and the finished states don't count.
        for (Status current: statuses) {
            if (current == Action.Status.CONNECTING
                    || current == Action.Status.UPLOADING
                    || current == Action.Status.DOWNLOADING
                    || current == Action.Status.EXECUTING)
                return true;
        }
        return false;
    }

    /** True if any host is running or still waits in the queue. */
    public boolean hasRunningOrQueued()
    {
        return hasRunning() || statuses.contains(Status.ENQUEUED);
    }

    public void setProgress(int hostIndex, long value)
    {
        // List.set needs an existing entry, so hostIndex must be below the host count; both
        // constructors fill these lists per host.
        this.progressList.set(hostIndex, value);
    }

    public void setProgressMax(int hostIndex, int value)
    {
        this.progressMaxList.set(hostIndex, value);
    }

    /**
     * Derives hostIds from the hosts and adds one entry per host to each per-host list, keeping
     * them parallel; the given hosts list itself is kept as the field.
     */
    public Action(long number, List<Host> hosts) {
        this.number = number;
        this.hosts = hosts;
        hostIds = new ArrayList<>();
        for (int i = 0; i < this.hosts.size(); i++) {
            hostIds.add(this.hosts.get(i).id);
        }
        buffers = new ArrayList<>();
        statuses = new ArrayList<>();
        progressList = new ArrayList<>();
        progressMaxList = new ArrayList<>();
        for (int i = 0; i < this.hosts.size(); i++) {
            this.buffers.add(new LogBuffer());
            this.statuses.add(Status.READY);
            this.progressList.add(0l);
            this.progressMaxList.add(0);
        }
    }

    /**
     * Saved as ordinals, so reordering or inserting constants changes the meaning of stored
     * actions.
     */
    public enum Status {
        READY,
        ENQUEUED,
        SUCCEED,
        FAILED,
        INTERRUPTED,
        CONNECTING,
        UPLOADING,
        DOWNLOADING,
        EXECUTING
    }
}
