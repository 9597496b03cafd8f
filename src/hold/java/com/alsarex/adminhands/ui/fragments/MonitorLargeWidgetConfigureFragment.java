/*
 * Configures one instance of the large monitor home-screen widget. The widget id comes from the
 * launching intent, the form is filled from the saved per-widget settings once AppState holds
 * credentials, and a host can be picked through PickHostActivity. hostId is shared between these
 * steps, with -1 meaning none chosen. Saving checks the host, writes the host, period and seven
 * metric switches under keys suffixed with the widget id, and pushes a fresh RemoteViews to
 * AppWidgetManager. Back compares the form with the stored values and, on any difference, asks
 * whether to save, discard or stay before finishing with a result that names the widget id.
 */
package com.alsarex.adminhands.ui.fragments;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.base.AppState;
import app.core.base.HostLoader;
import app.core.base.callbacks.HostSelectionListener;
import app.core.base.callbacks.SaveStateListener;
import app.core.base.model.Credentials;
import app.core.base.model.Host;
import app.core.base.ui.listeners.BackClickListener;
import app.core.base.ui.listeners.SaveClickListener;
import app.core.base.widgets.WidgetPrefs;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.PickHostActivity;
import com.alsarex.adminhands.widgets.MonitorLargeWidget;

import common.core.utils.AppPrefs;
import common.core.utils.dialogs.DialogUtils;

import me.syvavik.common.widgets.HeaderBar;

public class MonitorLargeWidgetConfigureFragment extends Fragment implements HostSelectionListener, SaveStateListener {

    public static final int DEFAULT_INDEX = 0;

    @BindView(R.id.headerBar)
    public HeaderBar mHeaderBar;
    @BindView(R.id.pickHost)
    public EditText mViewPickHost;
    @BindView(R.id.optionTime)
    public EditText mViewTime;
    @BindView(R.id.optionOs)
    public CheckBox mViewOs;
    @BindView(R.id.optionLoad)
    public CheckBox mViewLoad;
    @BindView(R.id.optionCpu)
    public CheckBox mViewCpu;
    @BindView(R.id.optionRam)
    public CheckBox mViewRam;
    @BindView(R.id.optionNetspeed)
    public CheckBox mViewNetSpeed;
    @BindView(R.id.optionNetTraffic)
    public CheckBox mViewNetTraffic;
    @BindView(R.id.optionHdd)
    public CheckBox mViewHdd;

    /**
     * Stays INVALID_APPWIDGET_ID until read from the launching intent; the preference keys and
     * result intents all use this value.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * -1 means no host chosen yet. It is set by the picker result or from the saved settings, and
     * saveSettings refuses to save while it is negative.
     */
    public long hostId = -1L;

    public MonitorLargeWidgetConfigureFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monitor_large_widget_configure,container,false);
        ButterKnife.bind(this, view);
        // Find the widget id from the intent.
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid widget id there is nothing to configure, so the activity is closed,
        // though the view is still returned.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            getActivity().finish();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @OnClick(R.id.pickHost)
    public void showPublicKeySelector() {
        Intent intent = new Intent(getActivity(), PickHostActivity.class);
        // Request code 100 is what onActivityResult matches to recognise the picker's reply.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result carrying a hostId is used. Setting hostId here, before
        // onResume runs, also keeps loadSettings from overwriting the pick with the saved host.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 100) {
            if (data.hasExtra("hostId")) {
                hostId = data.getLongExtra("hostId", -1L);
                Credentials credentialsModel = AppState.INSTANCE.credentials;
                // The host name can only be looked up once credentials are in AppState, so when
                // they are missing the lookup waits for the loader's callback.
                if (credentialsModel == null) {
                    AppState.INSTANCE.loadCredentials(getActivity(), new HostLoader(
                            AppState.INSTANCE, new HostSelectionListener() {
                        @Override
                        public void loadSettings() {
                            Host hostItem = AppState.findHost(hostId);
                            mViewPickHost.setText(hostItem.name);
                        }
                    }));
                } else {
                    Host hostItem = AppState.findHost(hostId);
                    mViewPickHost.setText(hostItem.name);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Credentials may be absent when the screen opens straight from the launcher. HostLoader
        // then loads them with this fragment as its listener; otherwise loadSettings runs at once.
        Credentials credentialsModel = AppState.INSTANCE.credentials;
        if (credentialsModel == null) {
            AppState.INSTANCE.loadCredentials(getActivity(), new HostLoader(AppState.INSTANCE, this));
        } else {
            loadSettings();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void loadSettings() {
        mHeaderBar.setOnBackClickListener(new BackClickListener(this));
        mHeaderBar.b(R.drawable.ic_save_black_24dp, new SaveClickListener(this));
        // The form is filled from saved preferences only while no host is chosen, so returning
        // from the picker keeps both the new host and the options already changed.
        if (hostId < 0) {
            Credentials credentialsModel = AppState.INSTANCE.credentials;
            if (credentialsModel != null) {
                // Finding the saved host needs credentials. If they are absent or the host is not
                // found, the field stays empty and hostId stays -1.
                Host hostItem = AppState.findHost(WidgetPrefs.getHostId(getContext(), widgetId));
                if (hostItem != null) {
                    hostId = hostItem.id;
                    mViewPickHost.setText(hostItem.name);
                }
            }
            // The period is stored in milliseconds and shown in seconds, e.g. 60000 is shown as
            // 60.
            mViewTime.setText(String.valueOf(WidgetPrefs.getPeriod(getContext(), widgetId)
                    / 1000L));
            mViewOs.setChecked(WidgetPrefs.isOsEnabled(getContext(), widgetId));
            mViewLoad.setChecked(WidgetPrefs.isLoadEnabled(getContext(), widgetId));
            mViewCpu.setChecked(WidgetPrefs.isCpuEnabled(getContext(), widgetId));
            mViewRam.setChecked(WidgetPrefs.isRamEnabled(getContext(), widgetId));
            mViewNetSpeed.setChecked(WidgetPrefs.isNetSpeedEnabled(getContext(), widgetId));
            mViewNetTraffic.setChecked(WidgetPrefs.isNetTrafficEnabled(getContext(), widgetId));
            mViewHdd.setChecked(WidgetPrefs.isHddEnabled(getContext(), widgetId));
        }
        // Clears the required-field error set by saveSettings once the field holds non-blank text.
        mViewPickHost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cmd = mViewPickHost.getText().toString().trim();
                if (!TextUtils.isEmpty(cmd)) {
                    mViewPickHost.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public final boolean saveSettings() {
        // With no host chosen, the field is marked and an alert shown. Returning false lets the
        // back dialog keep the user on the form.
        if (hostId < 0) {
            mViewPickHost.setError(getString(R.string.hosts_edit_required_field));
            AppPrefs.showAlert(getActivity(),
                    getString(R.string.edit_required_fields_error),
                    getString(R.string.ok));
            return false;
        }

        DialogUtils d = DialogUtils.create(getActivity(), getString(R.string.loading));
        d.show();

        // Blank input counts as 1 second, and anything below 1 is raised to 1 before the
        // conversion to milliseconds, e.g. "0" becomes 1000 and "30" becomes 30000.
        long monitorTime = TextUtils.isEmpty(mViewTime.getText().toString().trim())
                ? 1
                : Long.parseLong(mViewTime.getText().toString().trim());
        monitorTime = monitorTime >= 1
                ? monitorTime
                : 1;
        monitorTime = monitorTime * 1000L;
        boolean osChecked = mViewOs.isChecked(),
                loadChecked = mViewLoad.isChecked(),
                cpuChecked = mViewCpu.isChecked(),
                ramChecked = mViewRam.isChecked(),
                netSpeedChecked = mViewNetSpeed.isChecked(),
                netTrafficChecked = mViewNetTraffic.isChecked(),
                hddChecked = mViewHdd.isChecked();

        // If a task is still registered for this widget, it is cancelled and removed, the widget
        // is refreshed and its old settings cleared before the new values are written.
        AsyncTask prevTask = WidgetPrefs.INSTANCE.getTask(widgetId);
        if (prevTask != null) {
            prevTask.cancel(true);
            WidgetPrefs.INSTANCE.removeTask(widgetId);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
            MonitorLargeWidget.updateWidget(appWidgetManager, getContext(), widgetId);
            WidgetPrefs.clearSettings(getContext(), widgetId);
        }

        // Each key ends with the widget id so several widgets keep separate settings, e.g. widget
        // 42 stores its period under "appwidget_period42".
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                "com.alsarex.adminhands.widgets.MonitorLargeWidget", Context.MODE_PRIVATE).edit();
        editor.putLong("appwidget_host_id" + widgetId, hostId);
        editor.putLong("appwidget_period" + widgetId, monitorTime);
        editor.putBoolean("appwidget_bool_os" + widgetId, osChecked);
        editor.putBoolean("appwidget_bool_load" + widgetId, loadChecked);
        editor.putBoolean("appwidget_bool_cpu" + widgetId, cpuChecked);
        editor.putBoolean("appwidget_bool_ram" + widgetId, ramChecked);
        editor.putBoolean("appwidget_bool_netspeed" + widgetId, netSpeedChecked);
        editor.putBoolean("appwidget_bool_nettraffic" + widgetId, netTrafficChecked);
        editor.putBoolean("appwidget_bool_hdd" + widgetId, hddChecked);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // later reads of this file already see the new values.
        editor.apply();

        Toast.makeText(getActivity(), R.string.edit_save_success, Toast.LENGTH_LONG).show();

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getActivity());
        // start widget
        Context context = getContext(); // Here, we are basically configuring and updating the widget's UI
        // The chosen host's name goes into the widget's header text. The views then pass through
        // configureViews, applySettings and resetViews before updateAppWidget shows them.
        Host hostItem = AppState.findHost(hostId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monitor_large_widget);
        MonitorLargeWidget.configureViews(widgetManager, context, widgetId, views);
        views.setTextViewText(R.id.widgetMonitorHostName, hostItem.name);
        MonitorLargeWidget.applySettings(context, widgetId, views);
        MonitorLargeWidget.resetViews(views);
        widgetManager.updateAppWidget(widgetId, views);
        // end widget
        d.close();
        return true;
    }

    @OnClick(R.id.btnOk)
    public void onButtonSaveClicked() {
        saveSettings();
    }

    @Override
    public void onBackClicked() {
        // Blank input maps to -1, which on its own forces the save prompt below. Unlike in
        // saveSettings, the value is not clamped, so "0" compares as 0.
        long monitorTime = !TextUtils.isEmpty(mViewTime.getText().toString().trim())
                ? Long.parseLong(mViewTime.getText().toString().trim())
                * 1000L
                : -1L;
        boolean savedMonitorOs, osChecked,
                savedMonitorLoad, loadChecked,
                savedMonitorCpu, cpuChecked,
                savedMonitorRam, ramChecked,
                savedMonitorNetSpeed, netSpeedChecked,
                savedMonitorNetTraffic, netTrafficChecked,
                savedMonitorHdd, hddChecked;
        long savedHostId = WidgetPrefs.getHostId(getContext(), widgetId);
        long savedMonitorTime = WidgetPrefs.getPeriod(getContext(), widgetId);
        savedMonitorOs = WidgetPrefs.isOsEnabled(getContext(), widgetId);
        savedMonitorLoad = WidgetPrefs.isLoadEnabled(getContext(), widgetId);
        savedMonitorCpu = WidgetPrefs.isCpuEnabled(getContext(), widgetId);
        savedMonitorRam = WidgetPrefs.isRamEnabled(getContext(), widgetId);
        savedMonitorNetSpeed = WidgetPrefs.isNetSpeedEnabled(getContext(), widgetId);
        savedMonitorNetTraffic = WidgetPrefs.isNetTrafficEnabled(getContext(), widgetId);
        savedMonitorHdd = WidgetPrefs.isHddEnabled(getContext(), widgetId);
        osChecked = mViewOs.isChecked();
        loadChecked = mViewLoad.isChecked();
        cpuChecked = mViewCpu.isChecked();
        ramChecked = mViewRam.isChecked();
        netSpeedChecked = mViewNetSpeed.isChecked();
        netTrafficChecked = mViewNetTraffic.isChecked();
        hddChecked = mViewHdd.isChecked();
        // Any difference from the stored settings, or a missing host or period, leads to the
        // three-way prompt; otherwise the screen closes at once with RESULT_OK. For example, a
        // field showing 60 against a stored 60000 counts as unchanged.
        if (hostId != savedHostId
                || monitorTime != savedMonitorTime
                || osChecked != savedMonitorOs
                || loadChecked != savedMonitorLoad
                || cpuChecked != savedMonitorCpu
                || ramChecked != savedMonitorRam
                || netSpeedChecked != savedMonitorNetSpeed
                || netTrafficChecked != savedMonitorNetTraffic
                || hddChecked != savedMonitorHdd
                || hostId == -1L
                || monitorTime == -1L) {
            AppPrefs.showChoiceDialog(getActivity(),
                    getString(R.string.hosts_edit_save_dialog),
                    getString(R.string.yes),
                    getString(R.string.no),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Yes: the result is set and the activity finished only if
                            // saveSettings passed its check; otherwise the form stays open with
                            // the error shown.
                            if (saveSettings()) {
                                Intent resultValue = new Intent();
                                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                                getActivity().setResult(Activity.RESULT_OK, resultValue);
                                // and allow exit
                                getActivity().finish();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // No: finishing with RESULT_CANCELED tells the launcher the
                            // configuration was abandoned, and Android then does not place a newly
                            // added widget.
                            Intent resultValue = new Intent();
                            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                            getActivity().setResult(Activity.RESULT_CANCELED, resultValue);
                            // and allow exit
                            getActivity().finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog and keeps the form open.
                            dialog.dismiss();
                        }
                    });
            return;
        }
        // The result carries EXTRA_APPWIDGET_ID so the widget host knows which widget the
        // configuration belongs to.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        getActivity().setResult(Activity.RESULT_OK, resultValue);
        // and allow exit
        getActivity().finish();
    }

}
