/*
 * Runs one SSH fetch of monitor statistics for a large widget and turns the result into widget
 * content. doInBackground reads the monitor.sh asset and runs it over a new session with a 10000
 * limit argument. It keeps the raw text in output and returns a status string. onPostExecute
 * parses "KEY => value" lines into a MonitorData, applies the widget's section settings, stores
 * the data in MonitorState and refreshes the widget. Follow-up runs are chained through a Timer:
 * RefreshTask after success when autoRefresh is set, TimeoutRetryTask after a non-auth failure,
 * each proceeding only while MonitorState still holds this task for the widget.
 */
package app.monitor.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.billing.Credentials2;
import app.billing.FileIoKt;
import app.model.service.SshServiceModel;
import app.model2.Host;
import app.monitor.model.MonitorData;
import app.ssh.SshSession;

import com.alsarex.adminhands.widgets.MonitorLargeWidget;

import net.ssh.setup.SessionSetup;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.Timer;

import com.alsarex.adminhands.R;

/**
 * AsyncTask for large-widget monitor fetches.
 */
public class MonitorLoadTask extends AsyncTask {

    /**
     * Created in doInBackground when null and closed in its finally block.
     */
    public SshSession sshClient;
    public WeakReference<Context> contextRef;
    public Host hostInfo;
    public int widgetId;
    /**
     * Raw script output; it stays null when the run failed, so onPostExecute skips parsing.
     */
    public StringBuilder output;
    public boolean autoRefresh = false;
    /**
     * Holds the one-shot timer for the next refresh or retry, so onCancelled can stop it.
     */
    public Timer timer = null;

    public MonitorLoadTask(Context context, int widgetId, Host hostInfo, boolean refresh) {
        this.contextRef = new WeakReference<>(context);
        this.hostInfo = hostInfo;
        this.widgetId = widgetId;
        this.autoRefresh = refresh;
    }

    /**
     * Returns the text after the first " => "; for example, "HOSTNAME => web1" gives "web1". A
     * line without the separator, or with nothing after it (Java's split drops the trailing empty
     * part), throws inside and yields the literal "NULL". A value of a single space also yields
     * "NULL", and any further " => " parts are dropped.
     */
    public final String parseValue(String input) {
        try {
            String[] split = input.split(" => ");
            if (!split[1].isEmpty() && !split[1].equals(" ")) {
                return split[1];
            }
        } catch (Exception ignored) {
        }
        return "NULL";
    }

    @Override
    public Object doInBackground(Object[] objects) {
        if (this.contextRef == null) {
            // "Interrupt" matches neither branch in onPostExecute, so nothing is shown or
            // scheduled.
            return "Interrupt";
        }
        // The whole script runs as one command; onPostExecute reads its output as lines of "KEY =>
        // value".
        String script = FileIoKt.readAssetText("monitor.sh", this.contextRef.get());
        try {
            // The session is created for this run and closed when the run ends.
            if (this.sshClient == null) {
                this.sshClient = new SshSession();
                SessionSetup.connect(sshClient, this.hostInfo);
            }
            SshSession.ExecResult result = this.sshClient.exec(script, 10000L);
            this.output = new StringBuilder(result.result);
            return "Executed";
        } catch (Exception e) {
            Log.d("MonitorFragment error: " , "" + e);
            // The SSH service settings decide which message appears: an auth failure with a stored
            // private key is reported as a wrong key password, and everything else as a generic
            // error.
            SshServiceModel sshInfo = (SshServiceModel) this.hostInfo.findService(SshServiceModel.class).settings;
            Credentials2 credentials = sshInfo.keyPair;
            // Only the exact message "USERAUTH fail" counts as an auth failure; any other text,
            // including a null message, takes the retry path.
            boolean authFailed = "USERAUTH fail".equals(e.getMessage());
            if (authFailed &&
                    credentials != null &&
                    !TextUtils.isEmpty(credentials.privatePart)) {
                MonitorLargeWidget.WidgetViews.showError(
                        AppWidgetManager.getInstance(contextRef.get()),
                        contextRef.get(),
                        widgetId,
                        contextRef.get().getString(R.string.ftp_key_password_incorrect)
                );
            } else {
                MonitorLargeWidget.WidgetViews.showError(
                        AppWidgetManager.getInstance(contextRef.get()),
                        contextRef.get(),
                        widgetId,
                        contextRef.get().getString(R.string.err_occured)
                );
            }
            // Any failure other than an auth failure is treated as a timeout, and a retry is
            // scheduled.
            if (!authFailed) {
                return "Timeout";
            }
            // After an auth failure the monitor task for this widget is cancelled, so no refresh
            // is scheduled. "Executed" is still returned, but output stays null and nothing is
            // parsed.
            MonitorState.INSTANCE.cancelMonitorTask(contextRef.get(), widgetId);
            return "Executed";
        } finally {
            // The session is closed on every path, including the returns in the catch block; close
            // errors are ignored so they cannot replace the status string.
            if (this.sshClient != null) {
                try {
                    this.sshClient.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onCancelled() {
        // Stops a pending RefreshTask or TimeoutRetryTask so a cancelled task does not start
        // another fetch; purge removes the cancelled entry from the timer's queue.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    @Override
    public void onPostExecute(Object o) {
        String result = (String) o;
        if (result.equals("Executed") && !isCancelled()) {
            MonitorData monitorData = new MonitorData();
            // "Executed" from the auth-failure path has null output and ends here, with nothing
            // drawn or scheduled.
            if (this.output != null) {
                // Moves the LOAD_USAGE key onto its own line so the loop matches it separately;
                // otherwise it would stay inside the preceding line, where an earlier key's branch
                // would claim it.
                BufferedReader reader = new BufferedReader(new StringReader(
                        this.output.toString().replace(" NEWLINE LOAD_USAGE", "\nLOAD_USAGE")
                ));
                try {
                    // Branches are tested in order with contains, so the first key found in a line
                    // wins, and lines with no known key are ignored.
                    while (true) {
                        String line = reader.readLine();
                        // At the end of the output the collected values are finalised, and the
                        // method returns from inside the loop.
                        if (line == null) {
                            MonitorData monitorData2 = monitorData;
                            // Section visibility is read from the widget's saved settings at this
                            // point, so a settings change takes effect on the next successful
                            // parse.
                            monitorData2.setShowTitle(MonitorState.isOsEnabled(this.contextRef.get(), this.widgetId));
                            monitorData2.setLoadVisible(MonitorState.isLoadEnabled(this.contextRef.get(), this.widgetId));
                            monitorData2.setCpuRamVisible(MonitorState.isCpuEnabled(this.contextRef.get(), this.widgetId));
                            monitorData2.setShowDisks(MonitorState.isRamEnabled(this.contextRef.get(), this.widgetId));
                            monitorData2.setShowSwap(MonitorState.isNetSpeedEnabled(this.contextRef.get(), this.widgetId));
                            monitorData2.setNetworkVisible(MonitorState.isNetTrafficEnabled(this.contextRef.get(), this.widgetId));
                            monitorData2.setShowTemp(MonitorState.isHddEnabled(this.contextRef.get(), this.widgetId));
                            // The data is stored in MonitorState before the widget update below is
                            // requested.
                            MonitorState.putMonitorData(this.widgetId, monitorData2);
                            MonitorLargeWidget.WidgetViews.updateHostWidget(
                                    AppWidgetManager.getInstance(this.contextRef.get()),
                                    this.contextRef.get(),
                                    this.widgetId,
                                    this.hostInfo.hostName,
                                    this.autoRefresh
                            );
                            if (this.autoRefresh) {
                                // Waits one period taken from the widget's settings, then
                                // RefreshTask starts a new MonitorLoadTask, but only if this task
                                // is still the one registered for the widget.
                                long period = MonitorState.getPeriod(this.contextRef.get(), this.widgetId);
                                if (!isCancelled()) {
                                    this.timer = new Timer();
                                    this.timer.schedule(new RefreshTask(this), period);
                                }
                                return;
                            } else {
                                // Without auto-refresh, the chain ends here and the widget's task
                                // slot is cleared.
                                MonitorState.INSTANCE.removeTask(this.widgetId);
                                return;
                            }
                        } else if (line.contains("HOSTNAME")) {
                            monitorData.setHostName(parseValue(line));
                        } else if (line.contains("UPTIME")) {
                            monitorData.setServerTitle(parseValue(line));
                        } else if (line.contains("SYS_NAME")) {
                            monitorData.setOsName(parseValue(line));
                        } else if (line.contains("SYS_VERSION")) {
                            monitorData.setKernelVersion(parseValue(line));
                        } else if (line.contains("CPU_USAGE")) {
                            monitorData.setCpuText(parseValue(line));
                        } else if (line.contains("CPU_CORES_USAGE")) {
                            // "NULL" and "N/A" store an empty string, which the views factory
                            // skips so the layout default stays; any other value has its " NEWLINE
                            // " markers turned into line breaks.
                            if (parseValue(line).equals("NULL") || parseValue(line).equals("N/A")) {
                                monitorData.setUptime("");
                            } else {
                                monitorData.setUptime(parseValue(line).replace(" NEWLINE ", "\n"));
                            }
                        } else if (line.contains("LOAD_USAGE")) {
                            monitorData.setLoadText(parseValue(line));
                        } else if (line.contains("MEM_FREE_SIZE")) {
                            monitorData.setRamText(parseValue(line));
                        } else if (line.contains("NETWORK_RECEIVED")) {
                            monitorData.setRxText(parseValue(line));
                        } else if (line.contains("NETWORK_TRANSMITED")) {
                            monitorData.setTxText(parseValue(line));
                        } else if (line.contains("NETWORK_IN_SPEED")) {
                            monitorData.setInSpeedText(parseValue(line));
                        } else if (line.contains("NETWORK_OUT_SPEED")) {
                            monitorData.setOutSpeedText(parseValue(line));
                        } else if (line.contains("DISKS_NAME")) {
                            // Each disk column gets a localized title line; for example,
                            // "DISKS_NAME => sda NEWLINE sdb NEWLINE " becomes title +
                            // "\nsda\nsdb\n" before trimming.
                            String temp = "" +
                                    this.contextRef.get().getString(com.alsarex.adminhands.R.string.monitor_text_title_disk_filesystem) +
                                    "\n" +
                                    parseValue(line).replace(" NEWLINE ", "\n");
                            // Removes the last character of the assembled text in every disk
                            // branch; in the example above, that is the trailing line break,
                            // leaving title + "\nsda\nsdb".
                            String substring = temp.substring(0, temp.length() - 1);
                            monitorData.setSwapText(substring);
                        } else if (line.contains("DISKS_TOTAL")) {
                            String temp = "" +
                                    this.contextRef.get().getString(com.alsarex.adminhands.R.string.monitor_text_title_disk_total) +
                                    "\n" +
                                    parseValue(line).replace(" NEWLINE ", "\n");
                            String substring = temp.substring(0, temp.length() - 1);
                            monitorData.setProcessesText(substring);
                        } else if (line.contains("DISKS_AVAIL")) {
                            String temp = "" +
                                    this.contextRef.get().getString(com.alsarex.adminhands.R.string.monitor_text_title_disk_free) +
                                    "\n" +
                                    parseValue(line).replace(" NEWLINE ", "\n");
                            String substring = temp.substring(0, temp.length() - 1);
                            monitorData.setTempText(substring);
                        } else if (line.contains("DISKS_USAGE")) {
                            // Unlike the other disk columns, usage gets no title, only a leading
                            // line break.
                            String temp = "" +
                                    "\n" +
                                    parseValue(line).replace(" NEWLINE ", "\n");
                            String substring = temp.substring(0, temp.length() - 1);
                            monitorData.setDisksText(substring);
                        } else if (line.contains("DISKS_MOUNT")) {
                            String temp = "" +
                                    this.contextRef.get().getString(com.alsarex.adminhands.R.string.monitor_text_title_disk_mount) +
                                    "\n" +
                                    parseValue(line).replace(" NEWLINE ", "\n");
                            String substring = temp.substring(0, temp.length() - 1);
                            monitorData.setUpdatedText(substring);
                        }
                    }
                } catch (Exception e) {
                    // A parse error shows a generic error and cancels the widget's monitor task;
                    // the exception skips the scheduling code above, so no refresh follows.
                    MonitorLargeWidget.WidgetViews.showError(
                            AppWidgetManager.getInstance(this.contextRef.get()),
                            this.contextRef.get(),
                            this.widgetId,
                            this.contextRef.get().getString(R.string.err_occured)
                    );
                    MonitorState.INSTANCE.cancelMonitorTask(this.contextRef.get(), this.widgetId);
                }
            }
        } else if (result.equals("Timeout")) {
            // "Timeout" is retried after the same per-widget period whether or not autoRefresh is
            // set; TimeoutRetryTask runs the new task only if this one is still registered.
            long period2 = MonitorState.getPeriod(this.contextRef.get(), this.widgetId);
            if (!isCancelled()) {
                Timer timer2 = new Timer();
                this.timer = timer2;
                timer2.schedule(new TimeoutRetryTask(this), period2);
            }
        }
    }
}
