/*
 * Shows live statistics of a remote host by running a bundled shell script over SSH again and
 * again and writing its "KEY => value" output into text views. onResume starts a MonitorTask,
 * whose background step reads the host model from the activity intent, opens the shared
 * sshConnection on first use and runs the script with a 10-second limit. It then returns a status
 * string to onPostExecute, which either fills the views and starts the next task, restarts after a
 * timeout, or shows a dialog. The back button, onDestroy and the stop button each close the shared
 * connection and set it to null, so the next run reconnects.
 */
package com.alsarex.adminhands.ui.fragments;

import app.core.base.model.EditContext;
import app.core.base.model.Host;
import app.core.base.model.settings.HostSettings;
import app.core.base.model.settings.SshSettings;
import app.core.base.ui.listeners.KeyPasswordCallback;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import common.util.DialogUtils;

import com.alsarex.adminhands.R;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import kit.ui.base.dialogs.KeyOptionsDialog;

import me.syvavik.common.widgets.HeaderBar;
import me.syvavik.ftpbot.data.SshConnection;

import net.schmizz.sshj.connection.ConnectionException;

public class MonitorFragment extends Fragment {

    /**
     * Both bound fields are set by MonitorFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView.
     */
    @BindView(R.id.button_stop_start)
    public Button mButtonRefresh;
    @BindView(R.id.header)
    public HeaderBar mHeaderBar;

    public TextView hostnameView;
    public TextView uptimeView;
    public TextView osView;
    public TextView versionView;
    public TextView loadView;
    public TextView cpuView;
    public TextView cpuCoresView;
    public TextView ramView;
    public TextView networkRxView;
    public TextView networkTxView;
    public TextView networkInSpeedView;
    public TextView networkOutSpeedView;
    public TextView disksNameView;
    public TextView disksTotalView;
    public TextView disksAvailView;
    public TextView disksUsageView;
    public TextView disksMountView;
    public NestedScrollView coresScrollView;

    public View rootView;

    /**
     * Read again from the activity intent on every background run; the error branches of
     * onPostExecute also read it.
     */
    public EditContext hostModel;
    /**
     * One connection is shared by all successive tasks; doInBackground creates it only while it is
     * null.
     */
    public SshConnection sshConnection;
    public MonitorTask monitorTask;
    /**
     * Only the stop/start button in the binding class changes this flag; it starts true because
     * onResume begins monitoring straight away.
     */
    public boolean running = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_monitor, container, false);
        rootView = v;

        // Must run before mHeaderBar is used below, since until then that field is null.
        ButterKnife.bind(this, rootView);

        hostnameView = rootView.findViewById(R.id.monitor_data_hostname);
        uptimeView = rootView.findViewById(R.id.monitor_data_uptime);
        osView = rootView.findViewById(R.id.monitor_data_os);
        versionView = rootView.findViewById(R.id.monitor_data_version);
        loadView = rootView.findViewById(R.id.monitor_data_load);
        cpuView = rootView.findViewById(R.id.monitor_data_cpu);
        cpuCoresView = rootView.findViewById(R.id.monitor_data_cpu_cores);
        ramView = rootView.findViewById(R.id.monitor_data_ram);
        networkRxView = rootView.findViewById(R.id.monitor_data_network_rx);
        networkTxView = rootView.findViewById(R.id.monitor_data_network_tx);
        networkInSpeedView = rootView.findViewById(R.id.monitor_data_network_in_speed);
        networkOutSpeedView = rootView.findViewById(R.id.monitor_data_network_out_speed);
        disksNameView = rootView.findViewById(R.id.monitor_data_disks_name);
        disksTotalView = rootView.findViewById(R.id.monitor_data_disks_total);
        disksAvailView = rootView.findViewById(R.id.monitor_data_disks_avail);
        disksUsageView = rootView.findViewById(R.id.monitor_data_disks_usage);
        disksMountView = rootView.findViewById(R.id.monitor_data_disks_mount);

        coresScrollView = rootView.findViewById(R.id.monitor_scrollview_cores);

        // Keeps this instance, with its connection and task, across configuration changes, so
        // onResume can find a loop that is still running.
        setRetainInstance(true);

        // Back button closes the connection and the screen
        mHeaderBar.setOnBackClickListener(view -> {
            if (sshConnection != null) {
                sshConnection.disconnect();
                sshConnection = null;
            }
            getActivity().finish();
        });

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new task starts on resume only when no loop is still running.
        if (monitorTask == null || monitorTask.getStatus() == AsyncTask.Status.FINISHED) {
            startMonitoring();
        }
    }

    @Override
    public void onDestroy()
    {
        if (monitorTask != null) {
            // After cancel, AsyncTask skips onPostExecute, so no further task is scheduled; the
            // script already running may still finish.
            monitorTask.cancel(false);
        }
        if (sshConnection != null) {
            sshConnection.disconnect();
            sshConnection = null;
        }
        super.onDestroy();
    }

    /**
     * The String parameters are ignored and progress is unused; the result is a status word that
     * onPostExecute matches on.
     */
    public class MonitorTask extends AsyncTask<String, StringBuilder, String> {
        /**
         * Raw script output from the last successful run, written on the worker thread and parsed
         * on the UI thread.
         */
        public StringBuilder output;

        @Override
        public String doInBackground(String... strings) {
            // "Interrupt" matches no branch in onPostExecute, so the loop ends here.
            if (getActivity() == null || getActivity().getIntent() == null) {
                return "Interrupt";
            }

            final String requestedFilename = "monitor.sh";
            final String requestedScript = DialogUtils.readAsset(requestedFilename, getActivity());

            Intent intent = getActivity().getIntent();
            hostModel = (EditContext) intent.getSerializableExtra("hostModel");

            try {
                // Only the first run connects; later runs reuse the open session until something
                // sets the field back to null.
                if (sshConnection == null) {
                    sshConnection = new SshConnection();
                    DialogUtils.connect(sshConnection, hostModel);
                }

                // An exec that exceeds 10 seconds surfaces as the ConnectionException handled
                // below.
                output = new StringBuilder(sshConnection.exec(requestedScript, 10, TimeUnit.SECONDS).getResult());
                return "Executed";
            } catch (ConnectionException e) {
                // A timeout is recognised only by its cause's message and leads to a restart; any
                // other ConnectionException returns "Paused", which matches no branch, so polling
                // stops until resume or the start button.
                if (e.getCause() != null && "Timeout expired".equals(e.getCause().getMessage())) {
                    return "Timeout";
                } else {
                    return "Paused";
                }
            } catch (Exception e) {
                Log.e("MonitorFragment", String.valueOf(e));
                SshSettings sshSettings = (SshSettings) hostModel.getHost(SshSettings.class).settings;
                // The key-password prompt is offered only when authentication failed and a key
                // password is set; every other failure gets a generic error dialog.
                if ("USERAUTH fail".equals(e.getMessage()) && !TextUtils.isEmpty(sshSettings.keyPassword)) {
                    return "AskKeyPassError";
                } else {
                    return "DialogError";
                }
            }
        }

        @Override
        public void onPostExecute(String result) {
            // rootView is checked so the views exist before they are filled.
            if (result.equals("Executed") && rootView != null) {
                if (output != null) {
                    String lineIn;
                    // The load value may arrive glued to the previous line
                    BufferedReader reader = new BufferedReader(new StringReader(output.toString().replace(" NEWLINE LOAD_USAGE", "\nLOAD_USAGE")));
                    try {
                        // Keys are found by substring, the first matching branch wins, and lines
                        // with no known key are skipped.
                        while((lineIn = reader.readLine()) != null) {
                            if (lineIn.contains("HOSTNAME")) {
                                hostnameView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("UPTIME")) {
                                uptimeView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("SYS_NAME")) {
                                osView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("SYS_VERSION")) {
                                versionView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("CPU_USAGE")) {
                                cpuView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("CPU_CORES_USAGE")) {
                                // "NULL" comes from extractValue when no value is present, and
                                // "N/A" from the script; either hides the whole cores block.
                                if (extractValue(lineIn).equals("NULL") || extractValue(lineIn).equals("N/A")) {
                                    coresScrollView.setVisibility(View.GONE);
                                } else {
                                    // Values for each core arrive on one line with " NEWLINE "
                                    // markers, which become real line breaks here.
                                    cpuCoresView.setText(extractValue(lineIn).replace(" NEWLINE ", "\n"));
                                }
                            } else if (lineIn.contains("LOAD_USAGE")) {
                                loadView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("MEM_FREE_SIZE")) {
                                ramView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("NETWORK_RECEIVED")) {
                                networkRxView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("NETWORK_TRANSMITED")) {
                                networkTxView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("NETWORK_IN_SPEED")) {
                                networkInSpeedView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("NETWORK_OUT_SPEED")) {
                                networkOutSpeedView.setText(extractValue(lineIn));
                            } else if (lineIn.contains("DISKS_NAME")) {
                                // The column title goes on top and the final character is dropped.
                                // Example: a value of "sda NEWLINE sdb " gives "Title\nsda\nsdb ",
                                // shown as "Title\nsda\nsdb".
                                String value = getString(R.string.monitor_text_title_disk_filesystem) + "\n" + extractValue(lineIn).replace(" NEWLINE ", "\n");
                                disksNameView.setText(value.substring(0, value.length() - 1));
                            } else if (lineIn.contains("DISKS_TOTAL")) {
                                String value = getString(R.string.monitor_text_title_disk_total) + "\n" + extractValue(lineIn).replace(" NEWLINE ", "\n");
                                disksTotalView.setText(value.substring(0, value.length() - 1));
                            } else if (lineIn.contains("DISKS_AVAIL")) {
                                String value = getString(R.string.monitor_text_title_disk_free) + "\n" + extractValue(lineIn).replace(" NEWLINE ", "\n");
                                disksAvailView.setText(value.substring(0, value.length() - 1));
                            } else if (lineIn.contains("DISKS_USAGE")) {
                                // The usage column has no title, only a leading empty line in its
                                // place.
                                String value = "\n" + extractValue(lineIn).replace(" NEWLINE ", "\n");
                                disksUsageView.setText(value.substring(0, value.length() - 1));
                            } else if (lineIn.contains("DISKS_MOUNT")) {
                                String value = getString(R.string.monitor_text_title_disk_mount) + "\n" + extractValue(lineIn).replace(" NEWLINE ", "\n");
                                disksMountView.setText(value.substring(0, value.length() - 1));
                            }
                        }
                        // The next run is scheduled only after a full parse, with no pause in
                        // between; this is what keeps the polling going.
                        startMonitoring();
                    } catch (Exception e) {
                        // An exception while parsing is only logged, and no next run is started.
                        Log.e("MonitorFragment", e.toString());
                    }
                }
            } else if (result.equals("DialogError")) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    KeyOptionsDialog.showMessage(activity, getString(R.string.err_occured));
                }
            } else if (result.equals("AskKeyPassError")) {
                if (getActivity() != null) {
                    Host host = hostModel.getHost(SshSettings.class);
                    if (host != null) {
                        HostSettings sshHostSettings = host.settings;
                        if(sshHostSettings instanceof SshSettings) {
                            SshSettings sshSettings = (SshSettings) sshHostSettings;
                            FragmentActivity activity = MonitorFragment.this.getActivity();
                            getActivity().getString(R.string.err_occured);
                            // KeyPasswordCallback receives this fragment and the settings whose
                            // key password was rejected.
                            KeyOptionsDialog.askKeyPassword(activity, R.string.ftp_key_password_incorrect, new KeyPasswordCallback(MonitorFragment.this, sshSettings));
                        }
                    }
                }
            } else if (result.equals("Timeout")) {
                // After a timeout the loop continues with a fresh task on the existing connection.
                restartMonitoring(MonitorFragment.this);
            }
        }

        // Returns the part after " => ", or "NULL" when it is missing or blank
        public final String extractValue(String input) {
            String result = "NULL";
            try {
                // Only the part after the first " => " is kept. Example: "CPU_USAGE => 12%" gives
                // "12%". A line without the separator throws on split[1]; that exception is
                // swallowed, leaving "NULL".
                String[] split = input.split(" => ");
                if (!split[1].isEmpty() && !split[1].equals(" ")) {
                    result = split[1];
                }
            } catch (Exception ignored) { }
            return result;
        }
    }

    /**
     * A new task is built on every call, because an AsyncTask instance can be executed only once.
     */
    public final void startMonitoring() {
        monitorTask = new MonitorTask();
        monitorTask.execute("");
    }

    /**
     * Static entry point that the task uses to start the next run.
     */
    public static void restartMonitoring(MonitorFragment monitorFragment) {
        monitorFragment.startMonitoring();
    }

}
