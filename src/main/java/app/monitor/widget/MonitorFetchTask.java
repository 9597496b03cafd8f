/*
 * Runs a monitoring shell script from the app assets on a host over SSH for one home-screen
 * widget, turns the "KEY => value" lines it prints into a MonitorData, and redraws the widget.
 * doInBackground connects, runs the script and returns a status string that onPostExecute branches
 * on, and the output field carries the script's text between the two. Results go into
 * MonitorState.stats under the widget id before the views are rebuilt. With repeat set, or after a
 * timeout, onPostExecute starts a Timer that hands this task to SmallRefreshTask or
 * SmallTimeoutRetryTask after the widget's configured period. onCancelled stops that timer.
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
import app.model2.ServiceEntry;
import app.monitor.model.MonitorData;
import app.ssh.SshSession;

import com.alsarex.adminhands.widgets.MonitorSmallWidget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;

import com.alsarex.adminhands.R;

public class MonitorFetchTask extends AsyncTask {

    /**
     * Held weakly so a pending task or timer does not keep the context alive; doInBackground
     * reports "Interrupt" once it has been cleared.
     */
    public WeakReference<Context> contextRef;
    /**
     * When true, a successful update schedules the next one; when false, the task removes itself
     * from MonitorState after one update.
     */
    public boolean repeat;
    /**
     * Raw script output, set only when exec returns; it stays null after any failure in
     * doInBackground.
     */
    public StringBuilder output;
    /**
     * Created by doInBackground when null and closed in its finally block once the run ends.
     */
    public SshSession sshClient;
    public Host host;
    public int widgetId;

    /**
     * Pending refresh or retry timer, kept so onCancelled can stop it.
     */
    public Timer timer = null;

    public MonitorFetchTask(Context context, int widgetId, Host host, boolean repeat) {
        this.contextRef = new WeakReference<>(context);
        this.host = host;
        this.widgetId = widgetId;
        this.repeat = repeat;
    }

    // Returns the value after " => ", or "NULL" when it is missing or blank.
    public final String parseLine(String string) {
        String result;
        try {
            // For example "HOSTNAME => web1" gives "web1". split drops trailing empty strings, so
            // "HOSTNAME => " yields one element and indexing [1] throws, which the catch turns
            // into "NULL"; a null line throws too. Text after a second " => " is discarded.
            String[] strings = string.split(" => ");
            if (strings[1].isEmpty() || strings[1].equals(" "))
                throw new Exception();
            result = strings[1];
        } catch (Exception e) {
            result = "NULL";
        }
        return result;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // Status values are "Interrupt" (no context), "Executed" (ran, or failed with a non-IO
        // error already shown on the widget), "Timeout" or "Paused"; onPostExecute acts only on
        // "Executed" and "Timeout".
        String status;
        if (contextRef == null || contextRef.get() == null)
            status = "Interrupt";
        else {
            status = "Executed";

            String command = FileIoKt.readAssetText("monitor.sh",
                    contextRef.get());
            try {
                // The session is created for this run and closed when the run ends.
                if (sshClient == null) {
                    sshClient = new SshSession();
                    net.ssh.setup.SessionSetup.connect(sshClient, host);
                }
                // Reached only after a successful connect; output stays null if connect or exec
                // throws.
                output = new StringBuilder(sshClient.exec(command, 10000).result);
            } catch (IOException e) {
                // The message is checked on the cause when there is one, so a wrapped timeout
                // still counts.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                // Only an IOException that is, or is caused by, "Timeout expired" leads to a retry;
                // any other IOException becomes "Paused", which onPostExecute ignores.
                if (cause.getMessage() != null && cause.getMessage().equals("Timeout expired")) {
                    status = "Timeout";
                } else {
                    status = "Paused";
                }
            } catch (Exception e) {
                // Any other failure picks an error text, shows it on the widget and drops the
                // fetch task; status stays "Executed" but output is null, so onPostExecute does
                // nothing further.
                Log.d("MonitorFragment error: ", "" + e);
                // Walks host, SSH service, settings and key pair, stopping at the first null, so
                // creds is null unless the host has an SSH service with a key pair.
                ServiceEntry service = null;
                if (null != this.host) {
                    service = this.host.findService(SshServiceModel.class);
                }
                SshServiceModel sshServiceModel = null;
                if (null != service) {
                    sshServiceModel = (SshServiceModel) service.settings;
                }
                Credentials2 creds = null;
                if (null != sshServiceModel) {
                    creds = sshServiceModel.getKeyPair();
                }

                // The key-password message is shown only for a "USERAUTH fail" message when a
                // non-empty private key is configured; every other case, including a failed login
                // without a key, gets the generic error.
                if (null != e.getMessage() && e.getMessage().equals("USERAUTH fail") && null != creds && !TextUtils.isEmpty(creds.privatePart)) {
                    MonitorSmallWidget.WidgetViews.showError(AppWidgetManager.getInstance(contextRef.get()), contextRef.get(),                                 widgetId, contextRef.get().getString(R.string.ftp_key_password_incorrect));
                } else {
                    MonitorSmallWidget.WidgetViews.showError(AppWidgetManager.getInstance(contextRef.get()), contextRef.get(),                                 widgetId, contextRef.get().getString(R.string.err_occured));
                }
                // Removes this task from MonitorState only when the widget has a stored host id.
                MonitorState.cancelFetchTask(contextRef.get(),                                 widgetId);
            } finally {
                // Runs on success and failure alike; errors while closing are swallowed so they
                // cannot change the returned status.
                if (sshClient != null) {
                    try {
                        sshClient.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return status;
    }

    @Override
    public void onCancelled() {
        // Cancels and clears a pending timer so its scheduled task does not fire.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onPostExecute(Object object) {
        String status = ((String) object);
        // Only "Executed" and "Timeout" are handled; "Paused" and "Interrupt" leave the widget as
        // it is.
        if (status.equals("Executed")) {
            if (isCancelled())
                return;
            MonitorData data = new MonitorData();
            if (output != null) {
                // Moves a LOAD_USAGE key that follows a " NEWLINE " marker onto its own line so
                // the loop can match it; other " NEWLINE " markers stay inside values and are
                // expanded per key below.
                BufferedReader bufReader = new BufferedReader(new StringReader(output.toString().replace(" NEWLINE LOAD_USAGE", "\nLOAD_USAGE")));
                String line;
                try {
                    while ((line = bufReader.readLine()) != null) {
                        // Keys are matched by substring anywhere in the line and the first
                        // matching branch wins, so the order of this chain decides lines holding
                        // more than one key. Values go to the setters paired here, e.g. UPTIME to
                        // setServerTitle and DISKS_NAME to setSwapText.
                        if (line.contains("HOSTNAME")) {
                            String parsed = parseLine(line);
                            data.setHostName(parsed);
                        } else if (line.contains("UPTIME")) {
                            String parsed = parseLine(line);
                            data.setServerTitle(parsed);
                        } else if (line.contains("SYS_NAME")) {
                            String parsed = parseLine(line);
                            data.setOsName(parsed);
                        } else if (line.contains("SYS_VERSION")) {
                            String parsed = parseLine(line);
                            data.setKernelVersion(parsed);
                        } else if (line.contains("CPU_USAGE")) {
                            String parsed = parseLine(line);
                            data.setCpuText(parsed);
                        } else if (line.contains("CPU_CORES_USAGE")) {
                            // A missing or "N/A" core usage becomes an empty string; otherwise
                            // each " NEWLINE " marker becomes a line break.
                            if (parseLine(line).equals("NULL") || parseLine(line).equals("N/A"))
                                data.setUptime("");
                            else
                                data.setUptime(parseLine(line).replace(" NEWLINE ", "\n"));
                        } else if (line.contains("LOAD_USAGE")) {
                            String parsed = parseLine(line);
                            data.setLoadText(parsed);
                        } else if (line.contains("MEM_FREE_SIZE")) {
                            String parsed = parseLine(line);
                            data.setRamText(parsed);
                        } else if (line.contains("NETWORK_RECEIVED")) {
                            String parsed = parseLine(line);
                            data.setRxText(parsed);
                        } else if (line.contains("NETWORK_TRANSMITED")) {
                            String parsed = parseLine(line);
                            data.setTxText(parsed);
                        } else if (line.contains("NETWORK_IN_SPEED")) {
                            String parsed = parseLine(line);
                            data.setInSpeedText(parsed);
                        } else if (line.contains("NETWORK_OUT_SPEED")) {
                            String parsed = parseLine(line);
                            data.setOutSpeedText(parsed);
                        } else if (line.contains("DISKS_NAME")) {
                            String parsed = parseLine(line).replace(" NEWLINE ", "\n");
                            // Drops the last character, e.g. "sda NEWLINE sdb NEWLINE " becomes
                            // "sda\nsdb\n" and then "sda\nsdb". parseLine never returns an empty
                            // string, so the substring cannot throw, though "NULL" is cut to
                            // "NUL".
                            parsed = parsed.substring(0, parsed.length()-1).toString();
                            data.setSwapText(parsed);
                        } else if (line.contains("DISKS_TOTAL")) {
                            // Total, free and mount values get a localized title line in front
                            // before the same expansion and trim.
                            String parsed = contextRef.get().getString(com.alsarex.adminhands.R.string.monitor_text_title_disk_total)
                                    + "\n" + parseLine(line).replace(" NEWLINE ", "\n");
                            parsed = parsed.substring(0, parsed.length()-1).toString();
                            data.setProcessesText(parsed);
                        } else if (line.contains("DISKS_AVAIL")) {
                            String parsed = contextRef.get().getString(com.alsarex.adminhands.R.string.monitor_text_title_disk_free)
                                    + "\n" + parseLine(line).replace(" NEWLINE ", "\n");
                            parsed = parsed.substring(0, parsed.length()-1).toString();
                            data.setTempText(parsed);
                        } else if (line.contains("DISKS_USAGE")) {
                            // Usage values are joined with two spaces rather than line breaks.
                            String parsed = parseLine(line).replace(" NEWLINE ", "  ");
                            parsed = parsed.substring(0, parsed.length()-1).toString();
                            data.setDisksText(parsed);
                        } else if (line.contains("DISKS_MOUNT")) {
                            String parsed = contextRef.get().getString(com.alsarex.adminhands.R.string.monitor_text_title_disk_mount)
                                    + "\n" + parseLine(line).replace(" NEWLINE ", "\n");
                            parsed = parsed.substring(0, parsed.length()-1).toString();
                            data.setUpdatedText(parsed);
                        }
                    }
                    // Visibility flags come from the widget's stored settings and default to true.
                    data.setLoadVisible(MonitorState.isLoadEnabled(contextRef.get(),
                            widgetId));
                    data.setCpuRamVisible(MonitorState.isCpuEnabled(contextRef.get(),
                            widgetId));
                    data.setNetworkVisible(MonitorState.isNetTrafficEnabled(contextRef.get(),
                            widgetId));
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contextRef.get());
                    MonitorState monitorState = MonitorState.INSTANCE;
                    // Stored under the widget id before buildViews is called, replacing the
                    // previous update's data.
                    if (monitorState.stats == null) {
                        monitorState.stats = new HashMap<>();
                    }
                    (monitorState.stats).put(widgetId, data);
                    MonitorSmallWidget.WidgetViews.buildViews(appWidgetManager, contextRef.get(), widgetId, host.hostName, repeat);
                    // isCancelled is checked just before the timer is created, so a task cancelled
                    // in the meantime schedules nothing.
                    if (repeat) {
                        long repeatPeriod = MonitorState.getPeriod(contextRef.get(), widgetId);
                        if (isCancelled())
                            return;
                        timer = new Timer();
                        // Timer.schedule takes a delay in milliseconds, so the default period of
                        // 1000 gives one second; the timer runs SmallRefreshTask once.
                        timer.schedule( new SmallRefreshTask(this), repeatPeriod );
                    } else {
                        monitorState.removeFetchTask(widgetId);
                    }
                    // Returning here skips the error handling below; reaching the catch means
                    // parsing or building the views threw.
                    return;
                } catch (Exception e) {
                    MonitorSmallWidget.WidgetViews.showError(AppWidgetManager.getInstance(contextRef.get()), contextRef.get(),                     widgetId, contextRef.get().getString(R.string.err_occured));
                    MonitorState.cancelFetchTask(contextRef.get(),                     widgetId);
                }
            }
        }
        else if (status.equals("Timeout")) {
            // A timeout retries after the same period through SmallTimeoutRetryTask, unless the
            // task has been cancelled.
            long period = MonitorState.getPeriod(contextRef.get(), widgetId);
            if (isCancelled())
                return;
            timer = new Timer();
            timer.schedule(new SmallTimeoutRetryTask(this), period);
        }
    }
}
