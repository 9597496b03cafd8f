/*
 * Runs a shell script, loaded from the app's files, on a remote host over an SSH exec channel off
 * the UI thread, then turns its "KEY => value" output lines into a MonitorInfo for the large
 * monitor widget. doInBackground opens a session through connect, collects all output into the
 * shared result builder, and disconnects in finally. onPostExecute runs on the UI thread: it
 * parses result, stores the item in WidgetsProvider under appWidgetId, and refreshes the widget.
 * When retry is set, a Timer starts a fresh task after the widget's saved period, which keeps
 * polling only while a task stays registered for the widget; onCancelled stops that timer.
 * Failures in either phase show an error on the widget and call
 * WidgetsProvider.stopLargeMonitorInfo.
 */
package com.alsarex.adminhands.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.models.HostViewModel;
import com.alsarex.adminhands.models.ServiceViewModel;
import com.alsarex.adminhands.models.services.SSHServiceViewModel;
import com.alsarex.adminhands.monitor.MonitorInfo;
import com.alsarex.adminhands.utils.FilesUtils;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class LargeMonitorAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * Held weakly so the task does not keep the context alive; get() can return null once the
     * context has been collected.
     */
    private WeakReference<Context> context;
    private int appWidgetId;
    private HostViewModel hostViewModel;
    /**
     * Written on the background thread and read in onPostExecute. It stays null if the failure
     * happens before the channel connects, and then parsing is skipped.
     */
    private StringBuilder result;
    /**
     * When true, each successful run schedules the next run through timer.
     */
    private boolean retry = false;
    /**
     * A new task is built for every poll, so this is null when doInBackground starts, and finally
     * resets it after each run.
     */
    private Session session = null;
    /**
     * Created only in onPostExecute for retrying tasks; onCancelled clears it.
     */
    private Timer timer = null;

    public LargeMonitorAsyncTask(Context c, int appWidgetId, HostViewModel hostViewModel, boolean retry) {
        this.context = new WeakReference<>(c);
        this.hostViewModel = hostViewModel;
        this.appWidgetId = appWidgetId;
        this.retry = retry;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected String doInBackground(String... strings) {
        // Any return value other than "Executed" makes onPostExecute do nothing.
        if (context == null) return "Interrupt";
        // The whole script is sent as one exec command, and its output is what littleParser later
        // splits.
        String commandStr = FilesUtils.file2str("monitor.sh", context.get());

        Channel channel = null;
        try {
            if (session == null) {
                session = connect(hostViewModel);
            }
            channel = session.openChannel("exec");

            ((ChannelExec) channel).setCommand(commandStr);

            // The stream is taken before channel.connect(), so output written right after the
            // command starts is captured.
            InputStream eout = channel.getInputStream();
            channel.connect();

            result = new StringBuilder();
            byte[] buffer = new byte[1024];
            // Collect the command output until the channel is closed
            while (true) {
                // Available bytes are drained before the closed check, so output that arrived
                // before the channel closed is still appended. Each read takes at most 1024 bytes,
                // and bytes are decoded with the platform default charset.
                while (eout.available() > 0) {
                    int i = eout.read(buffer, 0, 1024);
                    if (i < 0) {
                        break;
                    }
                    String part = new String(buffer, 0, i);
                    result.append(part);
                }
                if (channel.isClosed()) {
                    break;
                }
            }

        } catch (Exception e) {
            // Any failure, from connecting to reading, ends up here.
            Log.d("MonitorFragment error: ", e + "");

            SSHServiceViewModel selectedService = (SSHServiceViewModel) hostViewModel
                    .getServiceModel(SSHServiceViewModel.class).getSelectedServiceObject();
            // A failure whose message is exactly "USERAUTH fail", on a service with a key path
            // set, gets the key-password message. Every other failure gets the generic error text.
            if ("USERAUTH fail".equals(e.getMessage()) && !TextUtils.isEmpty(selectedService.getPublicKeyPath())) {
                MonitorLargeWidget.Companion.updateWidgetForError(AppWidgetManager.getInstance(context.get()), context.get(), appWidgetId, context.get().getString(R.string.ftp_key_password_incorrect));
            } else {
                MonitorLargeWidget.Companion.updateWidgetForError(AppWidgetManager.getInstance(context.get()), context.get(), appWidgetId, context.get().getString(R.string.err_occured));
            }
            // Execution still falls through to return "Executed", so onPostExecute runs. It parses
            // only if result was created before the failure.
            WidgetsProvider.stopLargeMonitorInfo(context.get(), appWidgetId);
        } finally {
            // The channel is closed before the session. The session is nulled so a disconnected
            // session is never reused.
            if (channel != null) {
                channel.disconnect();
            }
            if (session != null) {
                session.disconnect();
                session = null;
            }
        }
        return ("Executed");
    }

    @Override
    protected void onPostExecute(String s) {

        if (s.equals("Executed")) {
            // A cancelled task neither updates the widget nor schedules another run.
            if (isCancelled()) {
                return;
            }

            MonitorInfo item = new MonitorInfo();
            if (result != null) {
                // This replace splits a LOAD_USAGE pair that shares a line with the previous
                // value. For example, "X => a NEWLINE LOAD_USAGE => 0.5" becomes the lines "X =>
                // a" and "LOAD_USAGE => 0.5".
                BufferedReader reader = new BufferedReader(new StringReader(result.toString().replace(" NEWLINE LOAD_USAGE", "\nLOAD_USAGE")));
                String line;
                try {
                    // Keys are matched with contains anywhere in the line, values included, and
                    // the first matching branch wins. Lines with no known key are ignored.
                    while ((line = reader.readLine()) != null) {
                        if (line.contains("HOSTNAME")) {
                            item.setHostname(littleParser(line));
                        } else if (line.contains("UPTIME")) {
                            item.setUptime(littleParser(line));
                        } else if (line.contains("SYS_NAME")) {
                            item.setSysName(littleParser(line));
                        } else if (line.contains("SYS_VERSION")) {
                            item.setSysVersion(littleParser(line));
                        } else if (line.contains("CPU_USAGE")) {
                            item.setCpuUsage(littleParser(line));
                        } else if (line.contains("CPU_CORES_USAGE")) {
                            // "NULL" comes from littleParser when the value is missing. "N/A" is
                            // treated the same way, and both leave an empty string, which
                            // getViewAt does not write.
                            if (!littleParser(line).equals("NULL") && !littleParser(line).equals("N/A")) {
                                // " NEWLINE " markers inside the value become real line breaks, so
                                // one value holds several rows.
                                item.setCpuCoresUsage(littleParser(line).replace(" NEWLINE ", "\n"));
                            } else {
                                item.setCpuCoresUsage("");
                            }
                        } else if (line.contains("LOAD_USAGE")) {
                            item.setLoadUsage(littleParser(line));
                        } else if (line.contains("MEM_FREE_SIZE")) {
                            item.setMemFreeSize(littleParser(line));
                        } else if (line.contains("NETWORK_RECEIVED")) {
                            item.setNetworkReceived(littleParser(line));
                        } else if (line.contains("NETWORK_TRANSMITED")) {
                            item.setNetworkTransmitted(littleParser(line));
                        } else if (line.contains("NETWORK_IN_SPEED")) {
                            item.setNetworkInSpeed(littleParser(line));
                        } else if (line.contains("NETWORK_OUT_SPEED")) {
                            item.setNetworkOutSpeed(littleParser(line));
                        } else if (line.contains("DISKS_NAME")) {
                            // Each disk column is built as a localized title, a line break, then
                            // the rows.
                            String diskNamesValue = context.get().getString(R.string.monitor_text_title_disk_filesystem)
                                    + "\n"
                                    + littleParser(line).replace(" NEWLINE ", "\n");
                            // Dropping the last character removes the trailing line break left by
                            // a value ending in " NEWLINE ". For example, "sda1 NEWLINE sda2
                            // NEWLINE " becomes "sda1\nsda2".
                            item.setDisksName(diskNamesValue.substring(0, diskNamesValue.length() - 1));
                        } else if (line.contains("DISKS_TOTAL")) {
                            String diskTotalValue = context.get().getString(R.string.monitor_text_title_disk_total)
                                    + "\n"
                                    + littleParser(line).replace(" NEWLINE ", "\n");
                            item.setDisksTotal(diskTotalValue.substring(0, diskTotalValue.length() - 1));
                        } else if (line.contains("DISKS_AVAIL")) {
                            String diskAvailValue = context.get().getString(R.string.monitor_text_title_disk_free)
                                    + "\n"
                                    + littleParser(line).replace(" NEWLINE ", "\n");
                            item.setDisksAvail(diskAvailValue.substring(0, diskAvailValue.length() - 1));
                        } else if (line.contains("DISKS_USAGE")) {
                            // The usage column gets only a leading line break instead of a title,
                            // so its rows begin on the same line as the other disk columns' rows.
                            String diskUsageValue = "\n"
                                    + littleParser(line).replace(" NEWLINE ", "\n");
                            item.setDisksUsage(diskUsageValue.substring(0, diskUsageValue.length() - 1));
                        } else if (line.contains("DISKS_MOUNT")) {
                            String diskMountValue = context.get().getString(R.string.monitor_text_title_disk_mount)
                                    + "\n"
                                    + littleParser(line).replace(" NEWLINE ", "\n");
                            item.setDisksMount(diskMountValue.substring(0, diskMountValue.length() - 1));
                        }
                    }
                    // Section visibility flags come from the per-widget settings in
                    // WidgetsProvider, and getViewAt applies them.
                    item.setOs(WidgetsProvider.getWidgetBoolOs(context.get(), appWidgetId));
                    item.setLoad(WidgetsProvider.getWidgetBoolLoadUsage(context.get(), appWidgetId));
                    item.setCpu(WidgetsProvider.getWidgetBoolCpu(context.get(), appWidgetId));
                    item.setRam(WidgetsProvider.getWidgetBoolRam(context.get(), appWidgetId));
                    item.setNetSpeed(WidgetsProvider.getWidgetBoolNetworkSpeed(context.get(), appWidgetId));
                    item.setNetTraffic(WidgetsProvider.getWidgetBoolNetworkTraffic(context.get(), appWidgetId));
                    item.setHdd(WidgetsProvider.getWidgetBoolHdd(context.get(), appWidgetId));

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.get());
                    // The item must be stored before updateWidgetListView, because
                    // LargeWidgetListProvider.onDataSetChanged reads it back by appWidgetId.
                    WidgetsProvider.INSTANCE.put(appWidgetId, item);
                    MonitorLargeWidget.Companion.updateWidgetListView(appWidgetManager, context.get(), appWidgetId, hostViewModel.getHostName(), retry);

                    if (retry) {
                        // Timer.schedule with a single delay runs once after period milliseconds.
                        // Repeated polling comes from each new task scheduling its own successor.
                        long period = WidgetsProvider.loadWidgetPeriod(context.get(), appWidgetId);
                        if (!isCancelled()) {
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The chain continues only while a task is registered for this
                                    // widget, so removing the registration elsewhere ends polling
                                    // at the next tick.
                                    if (!isCancelled() && (WidgetsProvider.INSTANCE.getLargeMonitorAsyncTask(appWidgetId) != null)) {
                                        LargeMonitorAsyncTask task = new LargeMonitorAsyncTask(context.get(), appWidgetId, hostViewModel, retry);
                                        // The successor replaces this task in the registry before
                                        // it starts, so later lookups and cancellations reach the
                                        // running instance.
                                        WidgetsProvider.INSTANCE.putLargeMonitorAsyncTask(appWidgetId, task);
                                        LargeMonitorAsyncTask asyncTask = WidgetsProvider.INSTANCE.getLargeMonitorAsyncTask(appWidgetId);
                                        if (asyncTask != null) {
                                            asyncTask.execute("");
                                        }
                                    } else {
                                        // The chain stops, so the registration is cleared.
                                        WidgetsProvider.INSTANCE.removeLargeMonitorAsyncTask(appWidgetId);
                                    }
                                }
                            }, period);
                        }
                    } else {
                        // A one-shot run deregisters itself once the widget has been updated.
                        WidgetsProvider.INSTANCE.removeLargeMonitorAsyncTask(appWidgetId);
                    }
                } catch (Exception ex) {
                    // A failure while parsing or updating is handled like a connection failure: an
                    // error is shown and monitoring is stopped.
                    MonitorLargeWidget.Companion.updateWidgetForError(AppWidgetManager.getInstance(context.get()), context.get(), appWidgetId, context.get().getString(R.string.err_occured));
                    WidgetsProvider.stopLargeMonitorInfo(context.get(), appWidgetId);
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Cancelling drops the pending next run, and purge discards cancelled timer tasks. A
        // successor that has already started is not affected.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Returns the piece after the first " => ": "HOSTNAME => srv1" gives "srv1", and "A => b => c"
     * gives "b". "HOSTNAME => " splits into just ["HOSTNAME"] because trailing empty strings are
     * dropped, so indexing throws and "NULL" is returned.
     */
    private String littleParser(String line) {
        try {
            String[] elements = line.split(" => ");
            if (elements[1].isEmpty() || elements[1].equals(" ")) {
                return "NULL";
            }
            return elements[1];
        } catch (Exception e) {
            return "NULL";
        }
    }

    /**
     * Builds and connects a JSch session from the SSH service selected for the host. A key
     * identity is added when a key path is set, and a password when one is set. A non-numeric port
     * makes Integer.valueOf throw, and doInBackground reports that failure.
     */
    private Session connect(HostViewModel selectedHost) throws Exception {
        ServiceViewModel currentServiceViewModel = selectedHost.getServiceModel(SSHServiceViewModel.class);
        SSHServiceViewModel currentSSHServiceViewModel = (SSHServiceViewModel) currentServiceViewModel.getSelectedServiceObject();
        JSch jsch = new JSch();
        Session session = jsch.getSession(currentSSHServiceViewModel.getLogin(), selectedHost.getAddress(), Integer.valueOf(currentServiceViewModel.getPort()));
        // Public key authentication is tried before password.
        session.setConfig("PreferredAuthentications", "publickey,password");
        if (currentSSHServiceViewModel.getPublicKeyPath() != null && !currentSSHServiceViewModel.getPublicKeyPath().isEmpty()) {
            jsch.addIdentity(currentSSHServiceViewModel.getPublicKeyPath(), currentSSHServiceViewModel.getKeyPass());
        }
        if (currentSSHServiceViewModel.getPassword() != null && !currentSSHServiceViewModel.getPassword().isEmpty()) {
            session.setPassword(currentSSHServiceViewModel.getPassword());
        }
        java.util.Properties config = new java.util.Properties();
        config.put("StrictHostKeyChecking", "no");
        session.setConfig(config);
        // Connection timeout in milliseconds, here 10 seconds.
        session.setTimeout(10000);
        session.connect();
        return session;
    }
}
