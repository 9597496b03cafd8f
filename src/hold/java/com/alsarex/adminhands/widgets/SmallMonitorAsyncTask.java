/*
 * Runs a monitoring shell script on a remote host over SSH and turns its "KEY => value" output
 * into a MonitorInfo for one small home-screen widget. doInBackground opens the session and
 * gathers the raw text into the shared result field, and onPostExecute parses it, stores the info
 * in WidgetsProvider and redraws the widget. When retry is set, onPostExecute arms a one-shot
 * Timer that starts a fresh task after the widget's period, so refreshes form a chain of tasks
 * rather than one long-lived task. Cancelling a task stops its pending timer and so ends the
 * chain.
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

public class SmallMonitorAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Held weakly so a running or scheduled task does not keep the Context alive; every use goes
     * through context.get().
     */
    private WeakReference<Context> context;
    private int appWidgetId;
    private HostViewModel hostViewModel;
    /**
     * Filled on the background thread and read in onPostExecute; it stays null if the connection
     * fails before output is read.
     */
    private StringBuilder result;
    /**
     * When true, each successful run schedules the next one; when false, the task removes itself
     * from the WidgetsProvider registry after one run.
     */
    private boolean retry = false;

    private Session session = null;
    /**
     * Set only in onPostExecute and cleared in onCancelled, which cancels a refresh that has not
     * yet started.
     */
    private Timer timer = null;

    public SmallMonitorAsyncTask(Context mcontext, int appWidgetId, HostViewModel hostViewModel, boolean retry){
        this.context = new WeakReference<Context>(mcontext);
        this.hostViewModel = hostViewModel;
        this.appWidgetId = appWidgetId;
        this.retry = retry;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String output = "Interrupt";
        // Returning "Interrupt" makes onPostExecute stop at once, because it only proceeds on
        // "Executed".
        if(context == null || context.get() == null) return output;
        // The whole monitor.sh file is sent as one exec command, so the host's reply depends
        // entirely on that script.
        String execCommand = FilesUtils.file2str("monitor.sh", context.get());
        Channel channel = null;
        try {
            // Each task is built with a null session, so every run opens its own connection.
            if(session == null)
                session = connect(hostViewModel);

            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(execCommand);
            // The stream is taken before connect() so that no output produced right after the
            // command starts is missed.
            InputStream in = channel.getInputStream();
            channel.connect();

            result = new StringBuilder();
            byte[] tmp = new byte[1024];
            // Drains whatever bytes are ready, then leaves only once the channel reports closed,
            // so result holds the full output of a finished command.
            while (true) {
                while (in.available() > 0) {
                    int i = in.read(tmp, 0, 1024);
                    if (i < 0) break;
                    result.append(new String(tmp, 0, i));
                }
                if (channel.isClosed()) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.d("MonitorFragment error: ", "" + e);
            // Looks up the same selected SSH service as connect(), so it can tell key
            // authentication apart from password login.
            SSHServiceViewModel serviceModel = (SSHServiceViewModel) hostViewModel.getServiceModel(SSHServiceViewModel.class)
                    .getSelectedServiceObject();
            // A "USERAUTH fail" error with a key path set is shown as a wrong key password; any
            // other failure gets the generic error text.
            if("USERAUTH fail".equals(e.getMessage()) && !TextUtils.isEmpty(serviceModel.getPublicKeyPath()))
                MonitorSmallWidget.Companion.updateWidgetForError(
                        AppWidgetManager.getInstance(context.get()),
                        context.get(),
                        appWidgetId, context.get().getString(R.string.ftp_key_password_incorrect));
            else
                MonitorSmallWidget.Companion.updateWidgetForError(
                        AppWidgetManager.getInstance(context.get()),
                        context.get(),
                        appWidgetId, context.get().getString(R.string.err_occured));

            // Stops this widget's monitoring so no further refresh is scheduled after an error.
            WidgetsProvider.stopSmallMonitorInfo(context.get(), appWidgetId);
        } finally {
            if (channel != null) channel.disconnect();
            if (session != null) session.disconnect();
        }
        // Set even after a caught exception; onPostExecute then does nothing more when result is
        // still null.
        output = "Executed";
        return output;
    }

    @Override
    protected void onPostExecute(String result) {

        // Also skips cancelled tasks, so a cancelled run never redraws the widget or schedules
        // another refresh.
        if(!result.equals("Executed") || isCancelled()) return;

        MonitorInfo monitorInfo = new MonitorInfo();

        if(this.result != null) {
            // Splits the load figure onto its own line. For example, "CPU_CORES_USAGE => a NEWLINE
            // LOAD_USAGE => 1.0" becomes two lines, each holding one key.
            BufferedReader reader = new BufferedReader(new StringReader(this.result.toString().replace(" NEWLINE LOAD_USAGE", "\nLOAD_USAGE")));
            String output;

            try {
                while ((output = reader.readLine()) != null) {
                    // Keys are matched by substring in this order and the first match wins, so a
                    // line sets at most one field.
                    if (output.contains("HOSTNAME"))
                        monitorInfo.setHostname(littleParser(output));
                    else if (output.contains("UPTIME"))
                        monitorInfo.setUptime(littleParser(output));
                    else if (output.contains("SYS_NAME"))
                        monitorInfo.setSysName(littleParser(output));
                    else if (output.contains("SYS_VERSION"))
                        monitorInfo.setSysVersion(littleParser(output));
                    else if (output.contains("CPU_USAGE"))
                        monitorInfo.setCpuUsage(littleParser(output));
                    else if (output.contains("CPU_CORES_USAGE")) {
                        // Both "NULL" from littleParser and "N/A" from the script mean no per-core
                        // data, and are stored as an empty string.
                        if (littleParser(output).equals("NULL") || littleParser(output).equals("N/A"))
                            monitorInfo.setCpuCoresUsage("");
                        else
                            monitorInfo.setCpuCoresUsage(littleParser(output).replace(" NEWLINE ", "\n"));
                    } else if (output.contains("LOAD_USAGE"))
                        monitorInfo.setLoadUsage(littleParser(output));
                    else if (output.contains("MEM_FREE_SIZE"))
                        monitorInfo.setMemFreeSize(littleParser(output));
                    else if (output.contains("NETWORK_RECEIVED"))
                        monitorInfo.setNetworkReceived(littleParser(output));
                    else if (output.contains("NETWORK_TRANSMITED"))
                        monitorInfo.setNetworkTransmitted(littleParser(output));
                    else if (output.contains("NETWORK_IN_SPEED"))
                        monitorInfo.setNetworkInSpeed(littleParser(output));
                    else if (output.contains("NETWORK_OUT_SPEED"))
                        monitorInfo.setNetworkOutSpeed(littleParser(output));
                    else if (output.contains("DISKS_NAME")) {
                        // The script joins values with " NEWLINE ". Each disk field turns these
                        // separators back into line breaks and then drops the final character of
                        // the string.
                        String str = littleParser(output).replace(" NEWLINE ", "\n");
                        monitorInfo.setDisksName(str.substring(0, str.length() - 1));
                    } else if (output.contains("DISKS_TOTAL")) {
                        String str = context.get().getString(R.string.monitor_text_title_disk_total)
                                + "\n" + littleParser(output).replace(" NEWLINE ", "\n");
                        monitorInfo.setDisksTotal(str.substring(0, str.length() - 1));
                    } else if (output.contains("DISKS_AVAIL")) {
                        String str = context.get().getString(R.string.monitor_text_title_disk_free)
                                + "\n" + littleParser(output).replace(" NEWLINE ", "\n");
                        monitorInfo.setDisksAvail(str.substring(0, str.length() - 1));
                    } else if (output.contains("DISKS_USAGE")) {
                        // Usage values stay on one line, joined by two spaces rather than line
                        // breaks.
                        String str = littleParser(output).replace(" NEWLINE ", "  ");
                        monitorInfo.setDisksUsage(str.substring(0, str.length() - 1));
                    } else if (output.contains("DISKS_MOUNT")) {
                        String str = context.get().getString(R.string.monitor_text_title_disk_mount)
                                + "\n" + littleParser(output).replace(" NEWLINE ", "\n");
                        monitorInfo.setDisksMount(str.substring(0, str.length() - 1));
                    }
                }

                // Copies the widget's saved display options into the info, so the widget renders
                // only the sections the user turned on.
                monitorInfo.setLoad(WidgetsProvider.getWidgetBoolLoadUsage(context.get(), appWidgetId));
                monitorInfo.setCpu(WidgetsProvider.getWidgetBoolCpu(context.get(), appWidgetId));
                monitorInfo.setNetTraffic(WidgetsProvider.getWidgetBoolNetworkTraffic(context.get(), appWidgetId));

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.get());

                // The info must be stored before the widget is updated, since the update reads
                // from WidgetsProvider by appWidgetId.
                WidgetsProvider.INSTANCE.put(appWidgetId, monitorInfo);

                MonitorSmallWidget.Companion.updateWidgetListView(appWidgetManager, context.get(), appWidgetId, hostViewModel.getHostName(), retry);

                if(retry) {
                    // The period is passed to Timer.schedule as a delay in milliseconds, giving
                    // one run per period.
                    long widgetPeriod = WidgetsProvider.loadWidgetPeriod(context.get(), appWidgetId);
                    // Checked again here so that a task cancelled during parsing never starts a
                    // new timer.
                    if (isCancelled()) return;
                    else
                        timer = new Timer();

                    // Schedule the next refresh as a fresh task registered for this widget
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The registry entry acts as the on switch: once another path removes
                            // this widget's task, the chain ends here.
                            if (isCancelled() || WidgetsProvider.INSTANCE.getSmallMonitorAsyncTask(appWidgetId) == null) {
                                WidgetsProvider.INSTANCE.removeSmallMonitorAsyncTask(appWidgetId);
                            } else {
                                // A new task is needed because an AsyncTask can be executed only
                                // once; it keeps the same widget, host and retry flag.
                                SmallMonitorAsyncTask smallMonitorAsyncTask =
                                        new SmallMonitorAsyncTask(context.get(), appWidgetId, hostViewModel, retry);
                                WidgetsProvider.INSTANCE.putSmallMonitorAsyncTask(appWidgetId, smallMonitorAsyncTask);
                                // Reads the entry back and starts only what the registry now
                                // holds, so nothing runs if the entry has been removed.
                                SmallMonitorAsyncTask smallMonitorAsyncTask1 = WidgetsProvider.INSTANCE.getSmallMonitorAsyncTask(appWidgetId);
                                if(smallMonitorAsyncTask1 != null) smallMonitorAsyncTask1.execute("");
                            }
                        }
                    }, widgetPeriod);
                } else {
                    // A one-shot run clears its registry entry so the widget is no longer treated
                    // as actively monitored.
                    WidgetsProvider.INSTANCE.removeSmallMonitorAsyncTask(appWidgetId);
                }
            } catch (Exception ex) {
                // Any parsing or update failure, such as a string operation throwing on unexpected
                // output, is shown as the generic error and stops monitoring.
                MonitorSmallWidget.Companion.updateWidgetForError(
                        AppWidgetManager.getInstance(context.get()),
                        context.get(),
                        appWidgetId, context.get().getString(R.string.err_occured));
                WidgetsProvider.stopSmallMonitorInfo(context.get(), appWidgetId);
            }
        }

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }


    @Override
    protected void onCancelled() {
        // purge() removes the cancelled task from the timer queue, and the nulled field makes a
        // second call harmless.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    // Returns the value part of a "KEY => value" line, or "NULL" when missing or blank
    private String littleParser(String s) {
        try {
            // For "CPU_USAGE => 12%" this gives "12%". For "CPU_USAGE => " split drops the
            // trailing empty piece, so split[1] throws and the catch returns "NULL".
            String[] split = s.split(" => ");
            return (split[1].isEmpty() || split[1].equals(" ")) ? "NULL" : split[1];
        } catch (Exception e) {
            return "NULL";
        }
    }

    private Session connect(HostViewModel hostViewModel) throws Exception{
        // The port comes from the service model, while login, password and key come from its
        // selected SSH entry.
        ServiceViewModel serviceViewModel = hostViewModel.getServiceModel(SSHServiceViewModel.class);
        SSHServiceViewModel sshHostsModel = (SSHServiceViewModel) serviceViewModel.getSelectedServiceObject();
        JSch jsch = new JSch();

        // Integer.valueOf throws on a non-numeric port, and doInBackground reports that as the
        // generic error.
        Session session = jsch.getSession(sshHostsModel.getLogin(), hostViewModel.getAddress(),
                Integer.valueOf(serviceViewModel.getPort())
        );

        // Public-key authentication is tried before password, so a host with both set attempts the
        // key first.
        session.setConfig("PreferredAuthentications",
                "publickey,password");

        // The identity is added only when a key path is set; an empty or null key password is
        // passed to JSch unchanged.
        if (sshHostsModel.getPublicKeyPath() != null && !sshHostsModel.getPublicKeyPath().isEmpty())
            jsch.addIdentity(sshHostsModel.getPublicKeyPath(), sshHostsModel.getKeyPass());

        if (sshHostsModel.getPassword() != null && !sshHostsModel.getPassword().isEmpty())
            session.setPassword(sshHostsModel.getPassword());

        Properties config = new Properties();
        config.put("StrictHostKeyChecking", "no");

        session.setConfig(config);
        // A 10000 ms timeout keeps an unreachable host from blocking the background thread without
        // limit.
        session.setTimeout(10000);
        session.connect();
        return session;
    }
}
