/*
 * Describes one action run against a list of hosts, with a buffer, status, progress and progress
 * maximum kept per host in parallel lists indexed by host position. Hosts are stored by id and
 * resolved to objects from HostsProvider's in-memory model, so which hosts an action has depends
 * on that model at the time of resolution. getJSONObject and parseJSONObject round-trip an action
 * through JSON, and parsing drops positions whose host no longer exists. Settings live in a Bundle
 * that is flattened to a small JSON object and rebuilt from it.
 */
package com.alsarex.adminhands.actions;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alsarex.adminhands.HostsProvider;
import com.alsarex.adminhands.models.ArrayOfGroupViewModel;
import com.alsarex.adminhands.models.GroupViewModel;
import com.alsarex.adminhands.models.HostViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.syvavik.common.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action {

    /**
     * Statuses are persisted by ordinal, so reordering these constants changes what stored actions
     * parse back to. The four from CONNECTING to EXECUTING count as executing.
     */
    public enum Status {READY, ENQUEUED, SUCCEED, FAILED, INTERRUPTED, CONNECTING, UPLOADING, DOWNLOADING, EXECUTING}

    /**
     * Comes from the constructor or from JSON, falling back to ActionsStack.createId() when the
     * JSON has no number.
     */
    private long mNumber;
    private Bundle mSettings;
    private List<HostViewModel> mHostList;
    /**
     * Ids are what gets persisted and what update() resolves back to host objects.
     */
    private List<Long> mHostListIds;
    /**
     * These four lists hold one entry per host position and must stay the same length as
     * mHostListIds.
     */
    private List<Buffer> mBufferList;
    private List<Status> mStatusList;
    private List<Long> mProgressList;
    private List<Integer> mProgressMaxList;

    /**
     * hostList must be non-null; each host starts READY with progress 0 of 0 and an empty buffer,
     * and settings stay null until setSettings.
     */
    public Action(long number, List<HostViewModel> hostList) {
        mNumber = number;
        mHostList = hostList;
        mHostListIds = new ArrayList<>();

        for (int i = 0; i < mHostList.size(); i++) {
            mHostListIds.add(mHostList.get(i).getId());
        }

        mBufferList = new ArrayList<>();
        mStatusList = new ArrayList<>();
        mProgressList = new ArrayList<>();
        mProgressMaxList = new ArrayList<>();

        for (int i = 0; i < mHostList.size(); i++) {
            mBufferList.add(new Buffer());
            mStatusList.add(Status.READY);
            mProgressList.add(Long.valueOf(0));
            mProgressMaxList.add(Integer.valueOf(0));
        }
    }

    public Action(JSONObject o) throws JSONException {
        parseJSONObject(o);
    }

    public void update(){
        // Hosts whose ids are no longer found in the current model are left out, so the host list
        // can shrink while the per-host lists keep their length.
        mHostList = getHostViewModelsByIds(mHostListIds);
    }

    public long getNumber() {
        return mNumber;
    }

    public Bundle getSettings() {
        return mSettings;
    }

    public void setSettings(Bundle settings) {
        mSettings = settings;
    }

    public List<HostViewModel> getHostsList() {
        return mHostList;
    }

    public void setHostsList(List<HostViewModel> hostList) {
        mHostList = hostList;
    }

    public Status getStatus(int position) {
        // position must be within the per-host lists, or List.get throws
        // IndexOutOfBoundsException; the same holds for the other indexed getters and setters.
        return mStatusList.get(position);
    }

    public void setStatus(int position, Status status) {
        mStatusList.set(position, status);
    }

    public long getProgress(int position){
        return mProgressList.get(position);
    }

    public void setProgress(int position, long progress){
        mProgressList.set(position, progress);
    }

    public int getProgressMax(int position) {
        return mProgressMaxList.get(position);
    }

    public void setProgressMax(int position, int max) {
        mProgressMaxList.set(position, max);
    }

    public List<Status> getStatusList() {
        // Returns a copy, so callers cannot change statuses through it.
        return new ArrayList<>(mStatusList);
    }

    public void appendToBuffer(int position, String text) {
        Buffer buffer = mBufferList.get(position);
        // The null check only covers a null entry, and an out-of-range position still throws.
        if (buffer != null) {
            buffer.append(text);
        }
    }

    public String getBuffer(int position) {
        Buffer buffer = mBufferList.get(position);
        return buffer != null ? buffer.get() : null;
    }

    public void clearBuffer(int position) {
        // A position past the end is ignored, and a valid one gets a fresh Buffer instead of
        // having the old one emptied.
        if (mBufferList.size() > position) {
            mBufferList.set(position, new Buffer());
        }
    }

    public String getBufferLastLine(int position){
        Buffer buffer = mBufferList.get(position);
        return buffer != null ? buffer.getLastLine() : null;
    }

    public boolean isOneContainsStatus(Status status) {
        for (Status s : mStatusList) {
            if (s == status) {
                return true;
            }
        }
        return false;
    }

    public boolean isOneExecuting() {
        for (Status s : mStatusList) {
            if (s == Status.CONNECTING || s == Status.UPLOADING
                    || s == Status.DOWNLOADING || s == Status.EXECUTING) {
                return true;
            }
        }
        return false;
    }


    public boolean isExecuting(int position) {
        // An empty or null status list yields false for any position; otherwise the position must
        // be in range.
        return mStatusList == null || mStatusList.size() == 0 ? false : (mStatusList.get(position) == Status.CONNECTING
                || mStatusList.get(position) == Status.UPLOADING
                || mStatusList.get(position) == Status.DOWNLOADING
                || mStatusList.get(position) == Status.EXECUTING);
    }

    /**
     * Results follow the order of ids. Each id stops at the first matching host across groups,
     * unknown ids are skipped, and a repeated id is added twice; for example, ids [7, 3] with only
     * 7 present yield [host 7]. With no model installed the result is empty.
     */
    public List<HostViewModel> getHostViewModelsByIds(List<Long> ids){
        List<HostViewModel> hosts = new ArrayList<>();
        ArrayOfGroupViewModel arrayOfGroupViewModel = HostsProvider.INSTANCE.getInMemoryModel();

        if (arrayOfGroupViewModel == null) {
            return  hosts;
        }

        for (long id : ids) {

            boolean stop = false;
            List<GroupViewModel> groups = arrayOfGroupViewModel.getGroupViewModels();

            for (GroupViewModel groupViewModel : groups){
                List<HostViewModel> listHostViewModels = groupViewModel.getHosts();

                if (listHostViewModels == null || listHostViewModels.size() == 0) {
                    continue;
                }

                for (HostViewModel hostViewModel : listHostViewModels) {
                    if (id == hostViewModel.getId()) {
                        hosts.add(hostViewModel);
                        stop = true;
                        break;
                    }
                }

                if (stop){
                    break;
                }
            }
        }
        return hosts;
    }

    /**
     * A null or empty bundle gives an empty object. Otherwise command and selectedFile are written
     * only when non-empty, and selectedFile keeps just its file name, so "/a/b/run.sh" becomes
     * "run.sh". protocolN and operationN are always written, as 0 when absent, and actionId is
     * written under "stackActionN".
     */
    private JSONObject getJSONfromBundle(Bundle mSettings) throws JSONException {
        JSONObject jSettings = new JSONObject();
        if (mSettings != null && !mSettings.isEmpty()) {
            String command = mSettings.getString("command");
            if (!TextUtils.isEmpty(command))
                jSettings.put("command", command);
                String selectedFile = mSettings.getString("selectedFile");
            if (!TextUtils.isEmpty(selectedFile))
                jSettings.put("selectedFile", (new File(selectedFile)).getName());
            jSettings.put("protocolN", mSettings.getInt("protocolN"));
            jSettings.put("operationN", mSettings.getInt("operationN"));
            jSettings.put("stackActionN", mSettings.getLong("actionId"));
        }
        return  jSettings;
    }

    /**
     * stackActionN, protocolN and operationN are required, since getLong and getInt throw
     * JSONException when they are missing. The ordinals index Protocol.values() and
     * Operation.values() to rebuild the enums, and a missing command or selectedFile becomes "".
     */
    private Bundle parseJsonToBundle(JSONObject jSettings) throws JSONException {
        Bundle bundle = new Bundle();
        bundle.putLong("actionId", jSettings.getLong("stackActionN"));
        bundle.putSerializable("protocol", Protocol.values()[jSettings.getInt("protocolN")]);
        bundle.putInt("protocolN", jSettings.getInt("protocolN"));
        bundle.putSerializable("operation", Operation.values()[jSettings.getInt("operationN")]);
        bundle.putInt("operationN", jSettings.getInt("operationN"));
        if (jSettings.has("command")) {
            bundle.putString("command", jSettings.getString("command"));
        } else {
            bundle.putString("command", "");
        }
        if (jSettings.has("selectedFile")) {
            bundle.putString("selectedFile", jSettings.getString("selectedFile"));
        } else {
            bundle.putString("selectedFile", "");
        }
        return bundle;
    }

    /**
     * Writes each per-host list as an array in position order, with statuses as ordinals and
     * buffers as JSON strings that parseJSONObject reads back with getString. An action with no
     * host ids cannot be serialized and throws.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("number", mNumber);
        JSONObject jSettings = getJSONfromBundle(mSettings);
        if (jSettings != null) {
            o.put("settings", jSettings);
        }

        JSONArray jHostList = new JSONArray();
        if (mHostListIds.size() > 0) {
            for (int i = 0; i < mHostListIds.size(); i++) {
                jHostList.put(mHostListIds.get(i));
            }
        } else {
            throw new JSONException("Size of host list equal = 0;");
        }
        o.put("hostList", jHostList);

        JSONArray jBufferList = new JSONArray();
        for (int i = 0; i < mBufferList.size(); i++) {
            jBufferList.put(mBufferList.get(i).getJSONString());
        }
        o.put("bufferList", jBufferList);

        JSONArray jStatusList = new JSONArray();
        for (int i = 0; i < mStatusList.size(); i++) {
            jStatusList.put(mStatusList.get(i).ordinal());
        }
        o.put("statusList", jStatusList);

        JSONArray jProgressList = new JSONArray();
        for (int i = 0; i < mProgressList.size(); i++) {
            jProgressList.put(mProgressList.get(i));
        }
        o.put("progressList", jProgressList);

        JSONArray jProgressMaxList = new JSONArray();
        for (int i = 0; i < mProgressMaxList.size(); i++) {
            jProgressMaxList.put(mProgressMaxList.get(i));
        }
        o.put("progressMaxList", jProgressMaxList);

        return o;
    }

    /**
     * Rebuilds every list from scratch and resolves ids against the current in-memory model. A
     * position is kept only if its host exists, and the same positions are then taken from each
     * per-host array; for example, hostList [4, 9] with host 9 gone keeps position 0 only. The
     * call throws when no host survives.
     */
    public void parseJSONObject(JSONObject o) throws JSONException {

        if (o.has("number")) {
            mNumber = o.getLong("number");
        } else {
            mNumber = ActionsStack.createId();
        }
        if (o.has("settings")) {
            JSONObject oSettings = o.getJSONObject("settings");
            mSettings = parseJsonToBundle(oSettings);
        } else {
            mSettings = null;
        }
        mHostList = new ArrayList<>();
        mHostListIds = new ArrayList<>();
        mBufferList = new ArrayList<>();
        mStatusList = new ArrayList<>();
        mProgressList = new ArrayList<>();
        mProgressMaxList = new ArrayList<>();

        List<Integer> keptPositions = new ArrayList<>();
        if (o.has("hostList")) {
            JSONArray jHostListIds = o.getJSONArray("hostList");

            for (int i = 0; i < jHostListIds.length(); i++) {
                List<Long> singleId = new ArrayList<>();
                // Each id is resolved on its own, so the index i of every kept id can be recorded.
                singleId.add(Long.valueOf(jHostListIds.getLong(i)).longValue());
                // Only positions whose host still exists are kept, so the per-host lists stay
                // aligned with the host list.
                if (getHostViewModelsByIds(singleId).size() > 0) {
                    keptPositions.add(i);
                    mHostListIds.add(singleId.get(0));
                }
            }
            mHostList = getHostViewModelsByIds(mHostListIds);
        }

        if (mHostList.size() > 0) {
            // Once at least one host is kept, bufferList, statusList, progressList and
            // progressMaxList must all be present, or getJSONArray throws.
            JSONArray jBufferList = o.getJSONArray("bufferList");
            for (int i = 0; i < jBufferList.length(); i++) {
                Buffer buffer = null;
                try {
                    // A buffer that fails to parse is replaced by an empty one, so the buffer list
                    // keeps one entry per kept position.
                    JSONObject oBuffer = new JSONObject(jBufferList.getString(i));
                    buffer = new Buffer(oBuffer);
                } catch (JSONException e) {
                    Log.e("Action", "JSON Exception when parse buffer " + i);
                }

                if (buffer == null) {
                    buffer = new Buffer();
                }

                if (keptPositions.contains(i)) {
                    mBufferList.add(buffer);
                }
            }
            JSONArray jStatusList = o.getJSONArray("statusList");
            for (int i = 0; i < jStatusList.length(); i++) {
                if (keptPositions.contains(i)) {
                    // A stored ordinal outside Status.values() throws
                    // ArrayIndexOutOfBoundsException rather than JSONException.
                    mStatusList.add(Status.values()[jStatusList.getInt(i)]);
                }
            }
            JSONArray jProgressList = o.getJSONArray("progressList");
            for (int i = 0; i < jProgressList.length(); i++) {
                if (keptPositions.contains(i)) {
                    mProgressList.add(Long.valueOf(jProgressList.getLong(i)).longValue());
                }
            }
            JSONArray jProgressMaxList = o.getJSONArray("progressMaxList");
            for (int i = 0; i < jProgressMaxList.length(); i++) {
                if (keptPositions.contains(i)) {
                    mProgressMaxList.add(Integer.valueOf(jProgressMaxList.getInt(i)));
                }
            }
        } else {
            throw new JSONException("Size  of host list equal 0.");
        }
    }
}
