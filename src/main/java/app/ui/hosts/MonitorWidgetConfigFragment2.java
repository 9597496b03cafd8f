/*
 * Configures one home screen monitor widget. The user picks a host, an update period in seconds
 * and three metric checkboxes, and the values are stored per widget id in shared preferences. The
 * widget id comes from the hosting activity's intent, and the activity finishes at once without
 * one. On resume the host list is loaded if it is not cached, and then dismiss fills the form from
 * the stored settings. The back button runs finish2, which asks before saving only when something
 * changed, and saveSettings writes the values and redraws the widget idle.
 */
package app.ui.hosts;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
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

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.widgets.MonitorSmallWidget;

import app.callback.Dismissable;
import app.callback.Finishable;
import app.common.HostsRepository;
import app.model2.Host;
import app.monitor.widget.MonitorState;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;

import me.syvavik.common.widgets.HeaderBar;

public class MonitorWidgetConfigFragment2 extends Fragment implements Dismissable, Finishable {
    /**
     * appWidgetId keeps this value until the intent supplies a real id.
     */
    public static final int NO_WIDGET_ID = AppWidgetManager.INVALID_APPWIDGET_ID;
    public HeaderBar headerBar;
    public Button saveButton;
    public EditText hostInput;
    public EditText timeInput;
    public CheckBox loadUsageCheckBox;
    public CheckBox cpuRamCheckBox;
    public CheckBox networkCheckBox;

    /**
     * -1 means no host has been chosen. saveSettings refuses to save while this is negative, and
     * dismiss fills the form only while it is.
     */
    public long hostId = -1;
    public int appWidgetId = NO_WIDGET_ID;

    /**
     * Runs once the host list is available, called directly from onResume or as the loadHosts
     * callback. It wires the back button to the change check. While no host has been picked in
     * this session, it fills every field from the stored widget settings, so a host chosen through
     * onActivityResult is not overwritten.
     */
    @Override
    public void dismiss() {
        headerBar.setOnBackClickListener(new SaveClickListener(this));
        if (hostId < 0) {
            HostsRepository hostsRepository = HostsRepository.INSTANCE;
            // The stored host is looked up only when the repository holds its cached model;
            // otherwise the host field stays as it was.
            if (HostsRepository.cachedModel != null) {
                Host hostViewModel = HostsRepository.findEntryById(MonitorState.getHostId(getContext(), appWidgetId));
                if (hostViewModel != null) {
                    this.hostId = hostViewModel.id;
                    hostInput.setText(hostViewModel.hostName);
                }
            }

            // The stored period is in milliseconds and is shown in seconds, for example 60000
            // becomes 60.
            timeInput.setText(String.valueOf(MonitorState.getPeriod(getContext(), appWidgetId) / 1000));
            loadUsageCheckBox.setChecked(MonitorState.isLoadEnabled(getContext(), appWidgetId));
            cpuRamCheckBox.setChecked(MonitorState.isCpuEnabled(getContext(), appWidgetId));
            networkCheckBox.setChecked(MonitorState.isNetTrafficEnabled(getContext(), appWidgetId));
        }

        hostInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The required-field error clears as soon as the field holds non-blank text.
                if (!TextUtils.isEmpty(hostInput.getText().toString().trim()))
                    hostInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Back button handler that compares the form with the stored settings and either finishes at
     * once or shows a Yes, No and Cancel save prompt.
     */
    @Override
    public void finish2() {
        long oldHostId = MonitorState.getHostId(getContext(), appWidgetId);
        long oldPeriod = MonitorState.getPeriod(getContext(), appWidgetId);

        // -1 marks an empty time field. A typed value is in seconds and is turned into
        // milliseconds to match the stored period, so 30 becomes 30000.
        long newPeriod = -1;
        if (!TextUtils.isEmpty(timeInput.getText().toString().trim())) {
                newPeriod = Long.parseLong(timeInput.getText().toString().trim()) * 1000;
        }

        // The prompt is shown when the host changed, no host is set, the time is empty, the
        // period differs, or a metric checkbox differs. Otherwise the activity finishes with
        // RESULT_OK straight away.
        if (hostId != oldHostId || hostId == -1 || newPeriod == -1 || newPeriod != oldPeriod
                || loadUsageCheckBox.isChecked() != MonitorState.isLoadEnabled(getContext(), appWidgetId)
                || cpuRamCheckBox.isChecked() != MonitorState.isCpuEnabled(getContext(), appWidgetId)
                || networkCheckBox.isChecked() != MonitorState.isNetTrafficEnabled(getContext(), appWidgetId)) {
            DialogHelper.showThreeButtonDialog(getActivity(), getString(R.string.hosts_edit_save_dialog),
                    getString(com.alsarex.adminhands.R.string.yes), getString(com.alsarex.adminhands.R.string.no), getString(com.alsarex.adminhands.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Yes finishes with RESULT_OK only if saving succeeds. When no host is
                            // set, saveSettings shows its error and the form stays open.
                            if (saveSettings()) {
                                // Preparing return results
                                Intent resultValue = new Intent();
                                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                                getActivity().setResult(Activity.RESULT_OK, resultValue);
                                getActivity().finish();
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No finishes with RESULT_CANCELED and leaves the stored settings
                            // unchanged.
                            dialog.dismiss();
                            // Preparing return results
                            Intent resultValue = new Intent();
                            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                            getActivity().setResult(Activity.RESULT_CANCELED, resultValue);
                            getActivity().finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes only the prompt and keeps the user on the form.
                            dialog.dismiss();
                        }
                    }
            );
        } else {
            Intent resultValue = new Intent();
            // The widget id extra tells the widget host which widget this result belongs to.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            getActivity().setResult(Activity.RESULT_OK, resultValue);
            getActivity().finish();
        }
    }

    /**
     * Returns false only when no host is chosen, after flagging the field and showing an error
     * dialog. Otherwise it stores the settings, redraws the widget and returns true.
     */
    public final boolean saveSettings() {
        if (this.hostId < 0) {
            this.hostInput.setError(getString(R.string.hosts_edit_required_field));
            DialogHelper.showMessageDialog(getActivity(), this.getString(R.string.edit_required_fields_error),
                    getString(com.alsarex.adminhands.R.string.ok));
            return false;
        }

        SimpleDialog progressDialog = SimpleDialog.createMessage(getActivity(), this.getString(com.alsarex.adminhands.R.string.loading));
        progressDialog.show();

        // An empty field counts as 1 second, and anything below 1 is raised to 1, so the period is
        // at least 1000 ms. For example, 0 or -5 gives 1000 and 45 gives 45000.
        long updateIntervalSeconds = TextUtils.isEmpty(timeInput.getText().toString().trim()) ? 1 :
                Long.parseLong(timeInput.getText().toString().trim());
        if (updateIntervalSeconds < 1)
            updateIntervalSeconds = 1;
        long updateInterval = 1000L * updateIntervalSeconds;

        // Stop a running update task before the new settings are stored
        MonitorState monitorState = MonitorState.INSTANCE;
        AsyncTask task = monitorState.getFetchTask(appWidgetId);
        if (task != null) {
            task.cancel(true);
            monitorState.removeFetchTask(appWidgetId);
            // After cancelling, the widget is drawn idle for this id, and then the stored task for
            // it is cancelled.
            MonitorSmallWidget.WidgetViews.refreshIdle(AppWidgetManager.getInstance(getContext()), getContext(), appWidgetId);
            MonitorState.cancelFetchTask(getContext(), appWidgetId);
        }

        Context activity = getActivity();
        boolean b1 = loadUsageCheckBox.isChecked();
        boolean b2 = cpuRamCheckBox.isChecked();
        boolean b3 = networkCheckBox.isChecked();
        // Each key is a base name plus the widget id, for example appwidget_period7 for widget 7,
        // so every widget keeps its own values in this one preferences file.
        SharedPreferences.Editor editor = activity.getSharedPreferences("com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE).edit();
        editor.putLong("appwidget_host_id" + appWidgetId, hostId);
        editor.putLong("appwidget_period" + appWidgetId, updateInterval);
        editor.putBoolean("appwidget_bool_load" + appWidgetId, b1);
        editor.putBoolean("appwidget_bool_cpu" + appWidgetId, b2);
        editor.putBoolean("appwidget_bool_nettraffic" + appWidgetId, b3);
        // apply commits to disk in the background, but the in-memory preferences update at once.
        editor.apply();
        Toast.makeText(getActivity(), R.string.edit_save_success, Toast.LENGTH_LONG).show();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
        Context context = getContext();
        // If the host is no longer in the repository, this returns null and the name is left out.
        Host hostViewModel = HostsRepository.findEntryById(hostId);
        // A fresh view set for the small layout gets the adapter, the host name and the buttons,
        // and is then pushed to the widget in a single update.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monitor_small_widget);
        MonitorSmallWidget.WidgetViews.bindRemoteAdapter(appWidgetManager, context, appWidgetId, views);
        if (hostViewModel != null) {
            views.setTextViewText(R.id.widgetMonitorHostName, hostViewModel.hostName);
        }
        MonitorSmallWidget.WidgetViews.bindButtons(context, appWidgetId, views);
        MonitorSmallWidget.WidgetViews.showIdle(views);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Closes the loading dialog that was opened after validation.
        progressDialog.dismissSafely();
        return true;
    }

    /**
     * Takes the host chosen on the screen started with request code 100 and shows its name. If the
     * host list is not cached yet, the name is set once loadHosts calls back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (data.hasExtra("hostId")) {
                // A picked id makes the later dismiss call skip the stored values, so the choice
                // survives the resume.
                hostId = data.getLongExtra("hostId", -1);
                HostsRepository hostsRepository = HostsRepository.INSTANCE;
                if (HostsRepository.cachedModel == null) {
                    hostsRepository.loadHosts(this.getActivity(), new Dismissable() {
                        @Override
                        public void dismiss() {
                            Host hostViewModel = HostsRepository.findEntryById(hostId);
                            hostInput.setText(hostViewModel.hostName);
                        }
                    });
                } else {
                    Host hostViewModel = HostsRepository.findEntryById(hostId);
                    hostInput.setText(hostViewModel.hostName);
                }
            }
        }
    }

    /**
     * Inflates the form, wires the save button and the host field's click and focus handlers, and
     * reads the widget id from the activity's intent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_monitor_small_widget_configure, container, false);

        headerBar = view.findViewById(com.alsarex.adminhands.R.id.header);

        this.saveButton = view.findViewById(R.id.widgetConfigureSaveButton);
        this.hostInput = view.findViewById(R.id.widgetConfigureChooseHost);
        this.timeInput = view.findViewById(R.id.widgetConfigureTime);
        this.loadUsageCheckBox = view.findViewById(R.id.widgetConfigureLoadUsageHdd);
        this.cpuRamCheckBox = view.findViewById(R.id.widgetConfigureCpuRam);
        this.networkCheckBox = view.findViewById(R.id.widgetConfigureNetwork);

        saveButton.setOnClickListener(new RefreshClickListener(this));

        hostInput.setOnClickListener(new PickHostClickListener2(this));
        hostInput.setOnFocusChangeListener(new HostFieldFocusListener(this));

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid widget id there is nothing to configure, so the activity is finished.
        // The view is still returned for this call.
        if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            getActivity().finish();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On each resume, hosts are loaded only when no cached model exists. After that, dismiss runs
     * either directly or as the load callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        HostsRepository hostsRepository = HostsRepository.INSTANCE;
        if (HostsRepository.cachedModel == null) {
            hostsRepository.loadHosts(this.getActivity(), this);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
