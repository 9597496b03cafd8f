/*
 * Holds the reporting shared by transfer components, each of which works on one host of an action
 * identified by index. Every report method looks the action up again by number in ActionStack and
 * does nothing if the action is gone or the index is cancelled. Otherwise it writes the action's
 * per-index lists and posts a bus event: Ticket for log lines, Range for progress and Segment for
 * status. Subclasses implement the six transfer operations and call these methods as they go.
 */
package app.actions.http;

import android.net.Uri;

import app.documents.Action;
import app.documents.ActionStack;
import app.bus.BusProvider;
import app.model.Range;
import app.model.Segment;
import app.model.Ticket;
import app.model2.Host;
import app.transfer.listener.DocumentProvider;
import app.util3.LogBuffer;

import com.alsarex.adminhands.actions.components.MethodNotSupportedException;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class BaseTransferComponent {

    /**
     * Per-index cancel flags; a true entry silences every report for that index, and the list must
     * cover every reported index or get throws.
     */
    public List<Boolean> cancelled;
    public Action session;
    public int pendingCount;
    public ExecutorService executor;
    /**
     * Per-index time in milliseconds of the last Range posted by reportBytes; an entry of 0 lets
     * the first report post at once.
     */
    public List<Long> lastUpdateTimes;

    public BaseTransferComponent(Action session) {
        this.session = session;
    }

    /**
     * Takes the last path segment, URL-decodes it as UTF-8 and keeps the text after its last
     * slash, so primary%3ADownload%2Freports gives reports; any failure, such as a null segment,
     * gives an empty string.
     */
    public String fileNameFromUri(Uri uri) {
        String path;
        try {
            String[] parts = URLDecoder.decode(uri.getLastPathSegment(), "utf-8").split("/");
            path = parts[parts.length - 1];
        } catch (Exception e) {
            path = "";
        }
        return path;
    }

    public void reportError(int index, String message) {
        Action session = ActionStack.INSTANCE.getAction(this.session.number);
        if (session == null) {
            return;
        }
        if (!this.cancelled.get(index)) {
            LogBuffer logBuffer = session.buffers.get(index);
            if (logBuffer != null) {
                logBuffer.appendLine(message);
            }
            BusProvider.getInstance().post(new Ticket(session.number, index, message));
        }
    }

    /**
     * With accumulate set, bytes is added to the stored count; otherwise it replaces the count.
     * The list is written on every call but the Range post is throttled: with a last post at 1000
     * ms, a call at 1400 only stores, and a call at 1501 posts and moves the mark to 1501.
     */
    public void reportBytes(int index, long bytes, boolean accumulate) {
        Action session = ActionStack.INSTANCE.getAction(this.session.number);
        if (session == null) {
            return;
        }
        if (!this.cancelled.get(index)) {
            if (accumulate) {
                session.progressList.set(index, session.progressList.get(index) + bytes);
            } else {
                session.progressList.set(index, bytes);
            }
            // Progress events are posted at most every 500 ms per host.
            if (System.currentTimeMillis() - this.lastUpdateTimes.get(index) > 500) {
                this.lastUpdateTimes.set(index, System.currentTimeMillis());
                BusProvider.getInstance().post(new Range(session.number, index));
            }
        }
    }

    public void reportPercent(int index, int maxPercent) {
        Action session = ActionStack.INSTANCE.getAction(this.session.number);
        if (session == null) {
            return;
        }
        if (!this.cancelled.get(index)) {
            session.progressMaxList.set(index, maxPercent);
            BusProvider.getInstance().post(new Range(session.number, index));
        }
    }

    public void setStatus(int index, Action.Status status) {
        Action session = ActionStack.INSTANCE.getAction(this.session.number);
        if (session == null) {
            return;
        }
        if (!this.cancelled.get(index)) {
            session.statuses.set(index, status);
            BusProvider.getInstance().post(new Segment(session.number, index, status));
        }
    }

    public abstract void downloadToDocument(Host host, int index, String remotePath, DocumentProvider document, Uri uri) throws MethodNotSupportedException;

    public abstract void downloadToFile(Host host, int index, String remotePath, String file) throws MethodNotSupportedException;

    public abstract void removeDocument(Host host, int index, String remotePath, DocumentProvider document, Uri uri) throws MethodNotSupportedException;

    public abstract void removeFile(Host host, int index, String remotePath, String file) throws MethodNotSupportedException;

    public abstract void uploadFromDocument(Host host, int index, String remotePath, DocumentProvider document, Uri uri) throws MethodNotSupportedException;

    public abstract void uploadFromFile(Host host, int index, String remotePath, String file) throws MethodNotSupportedException;
}
