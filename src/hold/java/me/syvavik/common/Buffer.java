/*
 * Keeps a growing text log in which each appended line gets a minute-resolution timestamp and a
 * trailing newline, and separately remembers the last line as given. The log and the last line
 * round-trip through a JSON object with two optional string keys: getJSONString writes only the
 * non-empty values, and parseJSONObject restores them, treating absent or empty keys as empty.
 */
package me.syvavik.common;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Buffer {
    private final static String TAG_JSON_LASTLINE = "lastLine";
    private final static String TAG_JSON_BUILDER = "builder";

    private StringBuilder mBuilder;
    private String mLastLine;
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public Buffer(JSONObject data) throws JSONException {
        parseJSONObject(data);
    }

    public Buffer() {
        mBuilder = new StringBuilder();
    }

    public void append(String line) {
        // Each entry is the formatted time, one space, the line, then '\n'. Lines appended within
        // the same minute share the same stamp.
        mBuilder.append(sDateFormat.format(new Date()));
        mBuilder.append(' ');

        mBuilder.append(line);
        mBuilder.append('\n');

        // The last line is kept without its timestamp.
        mLastLine = line;
    }

    public String get() {
        return mBuilder.toString();
    }

    public String getLastLine() {
        return mLastLine;
    }

    public void clear() {
        // Only the log text is reset; getLastLine still returns the previous line.
        mBuilder = new StringBuilder();
    }

    public String getJSONString() throws JSONException {
        JSONObject object = new JSONObject();
        String data = mBuilder.toString();
        // Empty values are left out, so a fresh buffer serializes to "{}".
        if (!TextUtils.isEmpty(mLastLine)) {
            object.put(TAG_JSON_LASTLINE, mLastLine);
        }
        if (!TextUtils.isEmpty(data)) {
            object.put(TAG_JSON_BUILDER, data);
        }
        return object.toString();
    }

    public void parseJSONObject(JSONObject object) throws JSONException {
        // Old state is dropped first, so missing keys give an empty log and an empty, non-null
        // last line.
        mBuilder = new StringBuilder();
        mLastLine = "";
        if (object.has(TAG_JSON_BUILDER)) {
            if (!TextUtils.isEmpty(object.getString(TAG_JSON_BUILDER))) {
                mBuilder.append(object.getString(TAG_JSON_BUILDER));
            }
        }
        if (object.has(TAG_JSON_LASTLINE)) {
            if (!TextUtils.isEmpty(object.getString(TAG_JSON_LASTLINE))) {
                mLastLine = object.getString(TAG_JSON_LASTLINE);
            }
        }
    }
}
