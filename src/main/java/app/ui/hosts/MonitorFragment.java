/*
 * Shows live system figures for a host over SSH. Each pass runs on a new worker thread: it reads
 * the monitor.sh asset and the host from the activity intent, and opens one SSH session that later
 * passes reuse. It then runs the script with a ten-second limit and turns the outcome into a
 * result word, which the same thread acts on, posting all UI work to the UI thread. A pass starts
 * on resume when no worker is alive, after a timeout while started is true, and after a key
 * passphrase is entered. onDestroy closes the session on its own thread and interrupts the worker.
 */
package app.ui.hosts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

import app.billing.Credentials2;
import app.billing.FileIoKt;
import app.model.service.ServiceSettings;
import app.model.service.SshServiceModel;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.ssh.SshSession;
import app.util.dialog.SimpleDialog;
import app.util2.Helpers;

import java.io.IOException;

import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

public class MonitorFragment extends Fragment {

    public View rootView;
    public TextView hostnameText, uptimeText, osText, versionText, loadText, cpuText, cpuCoresText, ramText, disksNameText, disksTotalText, disksAvailText, disksUsageText, disksMountText, networkRxText, networkTxText, networkInSpeedText, networkOutSpeedText;
    public NestedScrollView coresScrollView;
    public Button toggleButton;
    public HeaderBar header;
    /**
     * Opened by the first pass that finds it null and kept for later passes; closed only in
     * onDestroy.
     */
    public SshSession session = null;

    public boolean paused = true;
    public Host host;
    /**
     * Read after a timeout: a new pass starts only while this is true.
     */
    public boolean started = true;

    /**
     * The last thread started by startMonitor. Each call replaces it, so an older thread still
     * running is no longer tracked here.
     */
    public Thread worker = null;

    public static final int requestCode;

    static {
        requestCode = 0;
    }

    /**
     * Asks for the private key passphrase. A non-empty answer is stored on the SSH service's key
     * pair and a new pass starts. An empty answer or cancel only shows the empty-password error,
     * and no pass runs until the next resume.
     */
    public final void showKeyPasswordDialog(final Context context, final SshServiceModel model) {
        SimpleDialog.showPasswordInput(context, R.string.ftp_key_password_incorrect, new SimpleDialog.InputListener() {
            @Override
            public void onPositive(AlertDialog dialog, String password) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(password)) {
                    model.keyPair.setPassPhrase(password);
                    MonitorFragment.this.startMonitor();
                } else {
                    SimpleDialog.showMessage(getActivity(), getString(com.alsarex.adminhands.R.string.error_password_empty));
                }
            }

            @Override
            public void onNegative(AlertDialog dialog, String password) {
                dialog.dismiss();
                SimpleDialog.showMessage(getActivity(), getString(com.alsarex.adminhands.R.string.error_password_empty));
            }
        });
    }

    public class MonitorRunnable implements Runnable {

        /**
         * Raw output of the last script run. It is shown in the error message when the exit code
         * is non-zero.
         */
        public String output;
        public final MonitorFragment fragment = MonitorFragment.this;
        public MonitorRunnable() {
            output = "";
        }

        /**
         * Returns the text after the first " => " in a "key => value" line. It returns "NULL" when
         * that text is empty or a single space, or on any exception. For example, "cpu => 12%"
         * gives "12%". "cpu => " gives "NULL", because split drops the trailing empty part and the
         * index fails. "a => b => c" gives "b".
         */
        public final String extractValue(String data) {
            try {
                String[] array = data.split(" => ");
                if (array[1].isEmpty() || array[1].equals(" "))
                    return "NULL";
                return array[1];
            } catch (Exception e) {
                return "NULL";
            }
        }

        @Override
        public void run() {
            // Stays "Interrupt" when the fragment has no activity or intent, and then the pass
            // ends without any effect.
            String result = "Interrupt";

            if (MonitorFragment.this.getActivity() != null && MonitorFragment.this.getActivity().getIntent() != null) {

                String commandText = FileIoKt.readAssetText("monitor.sh", MonitorFragment.this.getActivity());

                Intent i = MonitorFragment.this.getActivity().getIntent();
                // The host is read again from the intent on every pass and stored on the fragment,
                // where the passphrase case reads it.
                host = (Host) i.getSerializableExtra("hostModel");

                try {

                    if (MonitorFragment.this.session == null) {
                        SshSession newSession = new SshSession();

                        net.ssh.setup.SessionSetup.connect(newSession, host);
                        MonitorFragment.this.session = newSession;
                    }

                    // Runs the whole script as one command with a 10000 ms limit. Exit 0 counts as
                    // success; any other code is "Error".
                    SshSession.ExecResult execResult = MonitorFragment.this.session.exec(commandText, 10000L);
                    int exitCode = execResult.exitStatus;
                    output = execResult.result;

                    if (exitCode == 0) {
                        result = "Executed";
                    } else {
                        result = "Error";
                    }
                } catch (IOException | IllegalStateException e) {
                    Log.e("MonitorFragment", e.toString());
                    String cause = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
                    // The cause's message, or the exception's own when there is no cause, picks
                    // the case. The two connection messages give "Timeout" and a retry. Anything
                    // else gives "Paused", which no case in the switch handles, so the pass simply
                    // ends.
                    if (cause != null && (cause.equals("Timeout expired") || cause.equals("Connection is not established!"))) result = "Timeout"; else result = "Paused";
                } catch (Exception e) {
                    Log.e("MonitorFragment", e.toString());
                    // Only an authentication failure with a private key present leads to the
                    // passphrase prompt; a missing SSH service here leads to the error dialog.
                    ServiceEntry model = host != null ? host.findService(SshServiceModel.class) : null;
                    SshServiceModel sshServiceModel = model != null && model.settings instanceof SshServiceModel ? (SshServiceModel) model.settings : null;
                    Credentials2 keyPair = sshServiceModel != null ? sshServiceModel.keyPair : null;
                    if ("USERAUTH fail".equals(e.getMessage()) && keyPair != null && !TextUtils.isEmpty(keyPair.privatePart))
                        result = "AskKeyPassError"; else result = "DialogError";
                }
            }
            switch (result) {
                case "Interrupt":
                    break;
                case "Timeout":
                    // Starts a new worker thread and leaves the current one to finish, unless
                    // stop was pressed meanwhile.
                    if (MonitorFragment.this.started) MonitorFragment.this.startMonitor();
                    break;
                case "AskKeyPassError":
                    if (MonitorFragment.this.getActivity() != null) {
                        ServiceEntry model = host.findService(SshServiceModel.class);
                        if (model != null) {
                            ServiceSettings service = model.settings;
                            if (service instanceof SshServiceModel) {
                                Activity dialogActivity = MonitorFragment.this.getActivity();
                                MonitorFragment.this.getActivity().getString(R.string.err_occured);
                                // Dialogs are shown on the UI thread, not on this worker.
                                dialogActivity.runOnUiThread(() -> showKeyPasswordDialog(dialogActivity,
                                        (SshServiceModel) service
                                ));
                            }
                        }
                    }
                    break;
                case "Error":
                    Activity activity = MonitorFragment.this.getActivity();
                    if (activity != null) {
                        // A non-empty output is shown after "Error: "; empty output falls back to
                        // the generic error string.
                        String message = !TextUtils.isEmpty(output) ? Helpers.newBuilderString("Error: ").append(output).toString() : getString(R.string.err_occured);
                        activity.runOnUiThread(() -> SimpleDialog.showMessage(activity, message));
                    }
                    break;
                case "DialogError":
                    Activity activity2 = MonitorFragment.this.getActivity();
                    if (activity2 != null) {
                        String message = MonitorFragment.this.getString(R.string.err_occured);
                        activity2.runOnUiThread(() -> SimpleDialog.showMessage(activity2, message));
                    }
                    break;
                case "Executed":
                    {
                        Activity activity3 = MonitorFragment.this.getActivity();
                        if (activity3 == null) {
                            break;
                        }
                        // On success the UI refresh runs as a MonitorUpdater on the UI thread,
                        // given this runnable as its source.
                        activity3.runOnUiThread(new MonitorUpdater(this));
                    }
                    break;
            }
        }
    }

    /**
     * Doesn't check whether a pass is already running. onResume makes that check, but the timeout
     * and passphrase paths call this directly.
     */
    public final void startMonitor() {
        this.worker = new Thread(new MonitorRunnable());
        this.worker.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.alsarex.adminhands.R.layout.fragment_monitor, container, false);
        hostnameText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_hostname);
        uptimeText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_uptime);
        osText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_os);
        versionText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_version);
        loadText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_load);
        cpuText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_cpu);
        cpuCoresText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_cpu_cores);
        ramText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_ram);
        networkRxText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_network_rx);
        networkTxText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_network_tx);
        networkInSpeedText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_network_in_speed);
        networkOutSpeedText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_network_out_speed);
        disksNameText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_disks_name);
        disksTotalText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_disks_total);
        disksAvailText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_disks_avail);
        disksUsageText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_disks_usage);
        disksMountText = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_data_disks_mount);
        coresScrollView = rootView.findViewById(com.alsarex.adminhands.R.id.monitor_scrollview_cores);
        toggleButton = rootView.findViewById(com.alsarex.adminhands.R.id.button_stop_start);
        header = rootView.findViewById(R.id.header);

        toggleButton.setOnClickListener(new MonitorToggleClickListener(this));
        header.setOnBackClickListener(new StopThreadClickListener(this));

        // Keeps this instance, with its session and worker, across configuration changes instead
        // of rebuilding it.
        setRetainInstance(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a pass on resume, including the first, unless a pass is still running.
        if (worker == null || !worker.isAlive()) {
            startMonitor();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The screen is closed for good here (the instance is retained across configuration
        // changes), so the session is closed and the worker interrupted.
        final SshSession closing = session;
        if (closing != null) {
            // Closes on a separate thread so the UI thread doesn't wait for the session to shut
            // down.
            new Thread(closing::close).start();
        }
        if (worker != null) {
            worker.interrupt();
        }
    }
}
