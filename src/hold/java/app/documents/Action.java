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

import org.json.JSONException;

/**
 * One queued operation over a list of hosts; the per-host lists (buffers, statuses, progress,
 * progress max) are indexed by host position and kept the same length.
 */
public class Action {

    public Bundle settings;
    public List<Host> hosts;
    public List<Long> hostIds;
    public long number;
    public List<LogBuffer> buffers;
    public List<Status> statuses;
    public List<Long> progressList;
    public List<Integer> progressMaxList;

    /**
     * Rebuilds an action from its stored form; throws JSONException when no stored host id matches
     * a host of the current groups.
     */
    public Action(l.c.b_2 json)
    {
        // An action without a stored number takes a fresh id from the stack counter.
        if (json.b_4.containsKey("number"))
            number = json.h("number");
        else
            number = ActionStack.nextId();

        if (json.b_4.containsKey("settings")) {
            l.c.b_2 settingsJson = json.g("settings");
            settings = new Bundle();
            settings.putLong("actionId", settingsJson.h("stackActionN"));
            // Protocol and operation are stored by ordinal, so reordering either enum changes what
            // saved actions mean; an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
            settings.putSerializable("protocol", Protocol.values()[settingsJson.e("protocolN")]);
            settings.putInt("protocolN", settingsJson.e("protocolN"));
            settings.putSerializable("operation", ActionOperation.values()[settingsJson.e("operationN")]);
            settings.putInt("operationN", settingsJson.e("operationN"));
            // Missing optional strings become empty strings, so later readers never get null for
            // these keys.
            if (settingsJson.b_4.containsKey("command")) {
                settings.putString("command", settingsJson.i("command"));
            } else
                settings.putString("command", "");

            if (settingsJson.b_4.containsKey("selectedFile")) {
                settings.putString("selectedFile", settingsJson.i("selectedFile"));
            } else
                settings.putString("selectedFile", "");

            if (settingsJson.b_4.containsKey("selectedFileUri")) {
                settings.putString("selectedFileUri", settingsJson.i("selectedFileUri"));
            } else
                settings.putString("selectedFileUri", "");
        } else
            settings = null;

        hosts = new ArrayList<>();
        hostIds = new ArrayList<>();

        buffers = new ArrayList<>();
        statuses = new ArrayList<>();
        progressList = new ArrayList<>();
        progressMaxList = new ArrayList<>();

        if (json.b_4.containsKey("hostList")) {
            l.c.a hostList = json.f("hostList");
            for (int i = 0; i < hostList.d(); i++) {
                hostIds.add(hostList.c(i));
            }
            // Resolve stored host ids against the hosts of the known groups
            List<Host> foundHosts = new ArrayList<>();
            // Hosts are looked up by id across all groups; ids with no match are dropped, so hosts
            // can end up shorter than hostIds and the per-host lists.
            GroupList groupList = HostsRepository.groupList;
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
                            // Stops at the first group holding the id, so a host present in two
                            // groups is added once.
                            if (found)
                                break;
                        }
                    }
                }
            }
            hosts = foundHosts;
        }
        // Also reached when hostList is absent, since hosts starts empty.
        if (hosts.size() <= 0)
            throw new JSONException("Size  of host list equal 0.");

        l.c.a bufferList = json.f("bufferList");
        for (int i = 0; i < bufferList.d(); i++) {
            LogBuffer buffer;
            try {
                // Each buffer is stored as a JSON string, not a nested object, matching what
                // toJson writes.
                Object obj = bufferList.get(i);
                if (obj instanceof String) {
                    l.c.b_2 recoveredMessedLogBuffer = new l.c.b_2((String)obj);
                    buffer = new LogBuffer(recoveredMessedLogBuffer);
                } else {
                    throw new JSONException("JSONArray["+i+"] not a string.");
                }
            } catch (JSONException jsone) {
                Log.e("Action", "JSON Exception when parse buffer "+i);
                // A buffer that fails to parse is replaced by an empty one rather than skipped,
                // keeping buffer positions aligned with hosts.
                buffer = null;
            }

            if (buffer == null)
                buffer = new LogBuffer();
            buffers.add(buffer);
        }

        l.c.a statusList = json.f("statusList");
        for (int i = 0; i < statusList.d(); i++) {
            // Statuses are stored by ordinal, so Status members must only be appended, never
            // reordered.
            statuses.add(Action.Status.values()[statusList.a(i)]);
        }

        l.c.a progressList = json.f("progressList");
        for (int i = 0; i < progressList.d(); i++) {
            this.progressList.add(progressList.c(i));
        }

        l.c.a progressMaxList = json.f("progressMaxList");
        for (int i = 0; i < progressMaxList.d(); i++) {
            this.progressMaxList.add(progressMaxList.a(i));
        }
    }

    /**
     * Writes the action in the form the JSON constructor reads; an empty settings object is
     * written when there are no settings.
     */
    public l.c.b_2 toJson()
    {
        l.c.b_2 json = new l.c.b_2();
        json.r("number", number);

        l.c.b_2 settingsJson = new l.c.b_2();
        if (settings != null && !settings.isEmpty()) {
            String command = settings.getString("command");
            if (!TextUtils.isEmpty(command))
                settingsJson.r("command", command);

            String selectedFile = settings.getString("selectedFile");
            if (!TextUtils.isEmpty(selectedFile))
                settingsJson.r("selectedFile", new File(selectedFile).getName());

            String selectedFileUri = settings.getString("selectedFileUri");
            if (!TextUtils.isEmpty(selectedFileUri))
                settingsJson.r("selectedFileUri", selectedFileUri);

            settingsJson.r("protocolN", settings.getInt("protocolN"));
            settingsJson.r("operationN", settings.getInt("operationN"));
            settingsJson.r("stackActionN", settings.getLong("actionId"));
        }
        json.r("settings", settingsJson);

        l.c.a hostListJson = new l.c.a();
        // Refuses to save an action with no host ids; ActionStack.toJson logs and skips such
        // actions.
        if (hostIds.size() <= 0)
            throw new JSONException("Size of host list equal = 0;");
        for (int i = 0; i < hostIds.size(); i++) {
            hostListJson.e(hostIds.get(i));
        }
        json.r("hostList", hostListJson);

        l.c.a bufferList = new l.c.a();
        for (int i = 0; i < buffers.size(); i++) {
            LogBuffer buffer = buffers.get(i);
            l.c.b_2 bufferObj = new l.c.b_2();
            String builder = buffer.builder.toString();
            // Empty lastLine and builder are left out, so an empty buffer is saved as "{}".
            if (!TextUtils.isEmpty(buffer.lastLine)) {
                bufferObj.r("lastLine", buffer.lastLine);
            }
            if (!TextUtils.isEmpty(builder)) {
                bufferObj.r("builder", builder);
            }
            bufferList.e(bufferObj.toString());
        }
        json.r("bufferList", bufferList);

        l.c.a statusList = new l.c.a();
        for (int i = 0; i < statuses.size(); i++) {
            statusList.e(statuses.get(i).ordinal());
        }
        json.r("statusList", statusList);

        l.c.a progressList = new l.c.a();
        for (int i = 0; i < this.progressList.size(); i++) {
            progressList.e(this.progressList.get(i));
        }
        json.r("progressList", progressList);

        l.c.a progressMaxList = new l.c.a();
        for (int i = 0; i < this.progressMaxList.size(); i++) {
            progressMaxList.e(this.progressMaxList.get(i));
        }
        json.r("progressMaxList", progressMaxList);
        return json;
    }

    public Status getStatus(int hostIndex)
    {
        return statuses.get(hostIndex);
    }

    // Is last operation on host running?
    public boolean isRunning(int hostIndex)
    {
        if (statuses == null || statuses.size() == 0)
            return false;
        Status current = statuses.get(hostIndex);
        return (current == Action.Status.CONNECTING
                || current == Action.Status.UPLOADING
                || current == Action.Status.DOWNLOADING
                || current == Action.Status.EXECUTING);
    }

    /**
     * True if any host is still in an active state: connecting, uploading, downloading or
     * executing.
     */
    public boolean hasRunning()
    {
        for (Status current: statuses) {
            if (current == Action.Status.CONNECTING
                    || current == Action.Status.UPLOADING
                    || current == Action.Status.DOWNLOADING
                    || current == Action.Status.EXECUTING)
                return true;
        }
        return false;
    }

    public void setProgress(int hostIndex, long value)
    {
        this.progressList.set(hostIndex, value);
    }

    public void setProgressMax(int hostIndex, int value)
    {
        this.progressMaxList.set(hostIndex, value);
    }

    /**
     * New action with every host READY, zero progress and an empty buffer, one entry per host.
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
