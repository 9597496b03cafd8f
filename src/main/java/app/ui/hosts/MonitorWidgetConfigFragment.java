/*
 * Configuration screen for one monitor home-screen widget, identified by the appWidgetId extra of
 * the launching intent. onCreateView binds the form and finishes the activity when no valid id is
 * given. onResume makes sure the hosts cache is loaded and then calls dismiss(), which wires the
 * header buttons and fills the form from the values MonitorState holds for this widget. A host is
 * chosen through PickHostActivity and comes back in onActivityResult under request code 100.
 * saveConfig validates the form and stops any running monitor task. It then writes the settings to
 * shared preferences keyed by widget id and redraws the widget. finish2 either closes with
 * RESULT_OK when nothing changed or asks whether to save.
 */
package app.ui.hosts;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.common.HostsRepository;
import app.callback.Dismissable;
import app.callback.Finishable;
import app.model2.Host;
import app.monitor.widget.MonitorState;
import app.util3.DialogHelper;
import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.widgets.MonitorLargeWidget;

import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

public class MonitorWidgetConfigFragment extends Fragment implements Dismissable, Finishable {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Starts as INVALID_APPWIDGET_ID and is replaced in onCreateView from the intent extras; every
     * preference key and MonitorState lookup uses it.
     */
    public int appWidgetId;

    /**
     * These views are only bound in onCreateView and are null before it runs.
     */
    public HeaderBar headerBar;
    public Button saveButton;
    public EditText hostField;
    public EditText timeField;
    public CheckBox osCheckBox;
    public CheckBox loadCheckBox;
    public CheckBox cpuCheckBox;
    public CheckBox ramCheckBox;
    public CheckBox netSpeedCheckBox;
    public CheckBox netTrafficCheckBox;
    public CheckBox hddCheckBox;

    /**
     * -1 means no host has been chosen yet. saveConfig refuses to save while it is below 0, and
     * dismiss() only loads stored values while it is below 0.
     */
    public long hostId = -1;

    public MonitorWidgetConfigFragment() {
        super();
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.alsarex.adminhands.R.layout.fragment_monitor_large_widget_configure, container, false);

        headerBar = view.findViewById(R.id.header);
        saveButton = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureSaveButton);

        hostField = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureChooseHost);
        timeField = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureTime);
        osCheckBox = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureOs);
        loadCheckBox = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureLoadUsage);
        cpuCheckBox = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureCpu);
        ramCheckBox = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureRam);
        netSpeedCheckBox = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureNetworkSpeed);
        netTrafficCheckBox = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureNetworkTraffic);
        hddCheckBox = view.findViewById(com.alsarex.adminhands.R.id.widgetConfigureHdd);

        saveButton.setOnClickListener(new ActionClickListener(this));
        hostField.setOnClickListener(new PickHostClickListener(this));
        hostField.setOnFocusChangeListener(new HostFocusListener(this));

        // A missing extras bundle or missing key both leave the id invalid, and the activity is
        // then finished, though the view is still returned.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            getActivity().finish();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no cached hosts, this fragment is passed as the Dismissable to the loader; with a
        // filled cache, dismiss() runs straight away.
        if (HostsRepository.cachedModel == null) {
            HostsRepository.INSTANCE.loadHosts(getActivity(), this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        // The back button and the save action are wired here rather than in onCreateView, so they
        // are set only once host data has been handled.
        headerBar.setOnBackClickListener(new OwnerClickListener(this));
        headerBar.setActionButton(R.drawable.ic_save_black_24dp, new ConfirmClickListener(this));

        // A host picked in PickHostActivity sets hostId in onActivityResult before onResume runs,
        // so this branch is skipped and the stored values don't overwrite the user's new choice.
        if (this.hostId < 0) {
            if (HostsRepository.cachedModel != null) {
                Host host = HostsRepository.findEntryById(MonitorState.getHostId(getContext(), appWidgetId));
                if (host != null) {
                    hostId = host.id;
                    hostField.setText(host.hostName);
                }
            }
            // The stored period is in milliseconds and the field shows seconds; for example, a
            // stored 60000 displays as "60".
            timeField.setText(String.valueOf(MonitorState.getPeriod(getContext(), appWidgetId) / 1000));
            osCheckBox.setChecked(MonitorState.isOsEnabled(getContext(), appWidgetId));
            loadCheckBox.setChecked(MonitorState.isLoadEnabled(getContext(), appWidgetId));
            cpuCheckBox.setChecked(MonitorState.isCpuEnabled(getContext(), appWidgetId));
            ramCheckBox.setChecked(MonitorState.isRamEnabled(getContext(), appWidgetId));
            netSpeedCheckBox.setChecked(MonitorState.isNetSpeedEnabled(getContext(), appWidgetId));
            netTrafficCheckBox.setChecked(MonitorState.isNetTrafficEnabled(getContext(), appWidgetId));
            hddCheckBox.setChecked(MonitorState.isHddEnabled(getContext(), appWidgetId));
        }
        hostField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The required-field error set by saveConfig is cleared as soon as the host field
                // holds non-blank text.
                if (!TextUtils.isEmpty(hostField.getText().toString().trim())) {
                    hostField.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Delegates to saveConfig and returns its result unchanged.
     */
    public final boolean saveSettings() {
        return saveConfig();
    }

    public final boolean saveConfig() {
        // Without a chosen host, the field is marked and a message dialog is shown; nothing is
        // written.
        if (this.hostId < 0) {
            hostField.setError(getString(com.alsarex.adminhands.R.string.hosts_edit_required_field));
            DialogHelper.showMessageDialog(getActivity(), getString(com.alsarex.adminhands.R.string.edit_required_fields_error), getString(R.string.ok));
            return false;
        }
        SimpleDialog progressDialog = SimpleDialog.createMessage(getActivity(), getString(com.alsarex.adminhands.R.string.loading));
        progressDialog.show();
        // A blank field counts as 1 second, and non-numeric text makes Long.parseLong throw
        // NumberFormatException. Values below 1 are raised to 1 before converting to milliseconds,
        // so "30" gives 30000, while "" or "0" gives 1000.
        long periodMs = (!TextUtils.isEmpty(timeField.getText().toString().trim())) ? Long.parseLong(timeField.getText().toString().trim()) : 1;
        periodMs = (periodMs >= 1) ? periodMs * 1000 : 1 * 1000;
        MonitorState monitorState = MonitorState.INSTANCE;
        // Any task already running for this widget is cancelled and removed, its loading display
        // is stopped and its scheduled monitor task is cancelled before the new settings are
        // written.
        AsyncTask task = monitorState.getTask(appWidgetId);
        if (task != null) {
            task.cancel(true);
            monitorState.removeTask(appWidgetId);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
            MonitorLargeWidget.WidgetViews.stopLoading(appWidgetManager, getContext(), appWidgetId);
            MonitorState.cancelMonitorTask(getContext(), appWidgetId);
        }
        // Each key ends with the widget id, so several widgets keep separate settings; for widget
        // 12 the period key is "appwidget_period12".
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.alsarex.adminhands.widgets.MonitorLargeWidget",
                Context.MODE_PRIVATE).edit();
        editor.putLong("appwidget_host_id" + this.appWidgetId, this.hostId);
        editor.putLong("appwidget_period" + this.appWidgetId, periodMs);
        editor.putBoolean("appwidget_bool_os" + this.appWidgetId, osCheckBox.isChecked());
        editor.putBoolean("appwidget_bool_load" + this.appWidgetId, loadCheckBox.isChecked());
        editor.putBoolean("appwidget_bool_cpu" + this.appWidgetId, cpuCheckBox.isChecked());
        editor.putBoolean("appwidget_bool_ram" + this.appWidgetId, ramCheckBox.isChecked());
        editor.putBoolean("appwidget_bool_netspeed" + this.appWidgetId, netSpeedCheckBox.isChecked());
        editor.putBoolean("appwidget_bool_nettraffic" + this.appWidgetId, netTrafficCheckBox.isChecked());
        editor.putBoolean("appwidget_bool_hdd" + this.appWidgetId, hddCheckBox.isChecked());
        // apply() commits to memory at once and writes to disk in the background, so the values
        // are readable immediately after.
        editor.apply();
        Toast.makeText(getActivity(), com.alsarex.adminhands.R.string.edit_save_success, Toast.LENGTH_LONG).show();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
        Context context = getContext();
        Host host = HostsRepository.findEntryById(this.hostId);
        // The widget layout is rebuilt from scratch with its list bound, the host name set if the
        // host is in the cache, click handlers attached and the idle state shown, and is then
        // pushed in one updateAppWidget call.
        RemoteViews views = new RemoteViews(context.getPackageName(), com.alsarex.adminhands.R.layout.monitor_large_widget);
        MonitorLargeWidget.WidgetViews.bindRemoteList(appWidgetManager, context, this.appWidgetId, views);
        if (host != null) {
            views.setTextViewText(com.alsarex.adminhands.R.id.widgetMonitorHostName, host.hostName);
        }
        MonitorLargeWidget.WidgetViews.bindClickHandlers(context, this.appWidgetId, views);
        MonitorLargeWidget.WidgetViews.showIdle(views);
        appWidgetManager.updateAppWidget(this.appWidgetId, views);
        progressDialog.dismissSafely();
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 100 is the one PickHostClickListener uses to start PickHostActivity.
            if (requestCode == 100 && data.hasExtra("hostId")) {
                hostId = data.getLongExtra("hostId", -1);
                if (HostsRepository.cachedModel == null) {
                    // With no cached hosts, the host name lookup waits until the loader calls back
                    // this anonymous Dismissable.
                    HostsRepository.INSTANCE.loadHosts(getActivity(), new Dismissable() {
                        @Override
                        public void dismiss() {
                            Host host = HostsRepository.findEntryById(hostId);
                            hostField.setText(host.hostName);
                        }
                    });
                } else {
                    Host host = HostsRepository.findEntryById(hostId);
                    hostField.setText(host.hostName);
                }
            }
        }
    }

    @Override
    public void finish2() {
        // Unlike saveConfig, there is no clamping here: blank gives -1 and "0" gives 0. A "0"
        // therefore differs from a stored 1000 and counts as a change.
        long enteredTime = (!TextUtils.isEmpty(timeField.getText().toString().trim())) ? Long.parseLong(timeField.getText().toString().trim()) * 1000 : -1;
        long oldGroupId = MonitorState.getHostId(getContext(), this.appWidgetId);
        long oldTime = MonitorState.getPeriod(getContext(), this.appWidgetId);
        boolean oldOsEnabled = MonitorState.isOsEnabled(getContext(), this.appWidgetId);
        boolean oldLoadEnabled = MonitorState.isLoadEnabled(getContext(), this.appWidgetId);
        boolean oldCpuEnabled = MonitorState.isCpuEnabled(getContext(), this.appWidgetId);
        boolean oldRamEnabled = MonitorState.isRamEnabled(getContext(), this.appWidgetId);
        boolean oldNetSpeedEnabled = MonitorState.isNetSpeedEnabled(getContext(), this.appWidgetId);
        boolean oldNetTrafficEnabled = MonitorState.isNetTrafficEnabled(getContext(), this.appWidgetId);
        boolean oldHddEnabled = MonitorState.isHddEnabled(getContext(), this.appWidgetId);
        boolean enteredOsEnabled = osCheckBox.isChecked();
        boolean enteredLoadEnabled = loadCheckBox.isChecked();
        boolean enteredCpuEnabled = cpuCheckBox.isChecked();
        boolean enteredRamEnabled = ramCheckBox.isChecked();
        boolean enteredNetSpeedEnabled = netSpeedCheckBox.isChecked();
        boolean enteredNetTrafficEnabled = netTrafficCheckBox.isChecked();
        boolean enteredHddEnabled = hddCheckBox.isChecked();
        // The form is dirty if the host, the period in milliseconds or any of the seven metric
        // checkboxes differs from what MonitorState holds for this widget.
        boolean isDirty = (this.hostId != oldGroupId || enteredTime != oldTime)
                || enteredOsEnabled != oldOsEnabled || enteredLoadEnabled != oldLoadEnabled
                || enteredCpuEnabled != oldCpuEnabled || enteredRamEnabled != oldRamEnabled
                || enteredNetSpeedEnabled != oldNetSpeedEnabled || enteredNetTrafficEnabled != oldNetTrafficEnabled
                || enteredHddEnabled != oldHddEnabled;
        // Nothing changed and the required values are set: close without asking
        if ((!isDirty && (this.hostId != -1) && (enteredTime != -1))) {
            // A configuration activity reports success to the app widget framework by returning
            // the widget id with RESULT_OK.
            Intent resultValue = new Intent();
            resultValue.putExtra("appWidgetId", appWidgetId);
            getActivity().setResult(Activity.RESULT_OK, resultValue);
            getActivity().finish();
            return;
        }
        // Otherwise the user is asked whether to save. Yes goes to WidgetResultClickListener, no
        // to WidgetCancelClickListener, and cancel to the shared DismissDialogListener2 instance.
        DialogHelper.showThreeButtonDialog(getActivity(), getString(com.alsarex.adminhands.R.string.hosts_edit_save_dialog),
                getString(R.string.yes), getString(R.string.no), getString(R.string.cancel),
                new WidgetResultClickListener(this),
                new WidgetCancelClickListener(this),
                DismissDialogListener2.instance);
    }
}
