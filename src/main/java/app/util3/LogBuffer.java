/*
 * Collects timestamped log lines in a growable text buffer, keeps the latest line, and can be
 * rebuilt from a JSON object holding the saved text and last line.
 */
package app.util3;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LogBuffer {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public StringBuilder buffer = new StringBuilder();
    public String lastLine;

    public LogBuffer(JSONObject state) {
        lastLine = "";
        // Keys that are missing or empty are skipped, which leaves an empty buffer and an empty
        // lastLine.
        if (state.has("builder") && !TextUtils.isEmpty(state.optString("builder"))) {
            buffer.append(state.optString("builder"));
        }
        if (state.has("lastLine") && !TextUtils.isEmpty(state.optString("lastLine"))) {
            lastLine = state.optString("lastLine");
        }
    }

    /**
     * Each entry is the current time as yyyy/MM/dd HH:mm, a space, the text and a newline;
     * lastLine keeps the text without the timestamp.
     */
    public void appendLine(String s) {
        buffer.append(dateFormat.format(new Date())).append(' ');
        buffer.append(s).append('\n');
        lastLine = s;
    }

    /**
     * Leaves lastLine null, unlike the JSON constructor, which sets it to an empty string.
     */
    public LogBuffer() {
    }
}
