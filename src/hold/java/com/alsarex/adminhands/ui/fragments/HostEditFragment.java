/*
 * Edit screen for one host entry in the shared credentials. It loads app-wide state in a chain
 * before filling the form: onViewCreated loads credentials if needed, loadKeys loads keys if
 * needed, and loadIdentities loads identities if needed before calling populateForm. Each missing
 * store is loaded with this fragment passed as its listener. populateForm copies hostModel into
 * the widgets and builds one editor per protocol, and the protocol spinner shows one editor at a
 * time. saveHost validates the fields, copies them back into hostModel, and places the host in the
 * chosen group by hostGroupId and hostChildId. It then persists the credentials, syncs keys, and
 * can finish the activity.
 */
package com.alsarex.adminhands.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.main.core.AppState;
import app.main.core.HostLoader;
import app.main.core.callbacks.HostSelectionListener;
import app.main.core.callbacks.IdentitiesListener;
import app.main.core.callbacks.KeysListener;
import app.main.core.callbacks.SaveStateListener;
import app.main.core.identities.IdentityStore;
import app.main.core.keys.KeyStore;
import app.main.core.model.Credentials;
import app.main.core.model.Host;
import app.main.core.model.HostGroup;
import app.main.core.model.ProtocolConfig;
import app.main.core.theme.ThemeHelper;
import app.main.core.ui.editors.ProtocolEditor;
import app.main.core.ui.editors.RdpEditor;
import app.main.core.ui.editors.SshEditor;
import app.main.core.ui.editors.TelnetEditor;
import app.main.core.ui.editors.VncEditor;
import app.main.core.ui.filters.PortInputFilter;
import app.main.core.ui.listeners.BackClickListener;
import app.main.core.ui.listeners.CancelListener;
import app.main.core.ui.listeners.SaveClickListener;
import app.main.core.ui.listeners.SaveNoListener;
import app.main.core.ui.listeners.SaveYesListener;
import app.main.core.ui.listeners.TelnetCheckedListener;
import app.shared.text.util.TextHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;

import kit.android.dialogs.AppPrefs;
import kit.android.dialogs.progress.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import me.syvavik.common.ui.ProtectedFragmentActivity;
import me.syvavik.common.widgets.HeaderBar;

/**
 * Implements the four listener interfaces so the store loaders and the dialog and header listeners
 * can call back into this fragment.
 */
public class HostEditFragment extends Fragment implements
        HostSelectionListener,
        KeysListener,
        IdentitiesListener,
        SaveStateListener {
    /**
     * Set in onCreateView and handed to every protocol editor in populateForm, so it must be
     * assigned before the form is populated.
     */
    public View rootView;

    @BindView(R.id.header)
    public HeaderBar mHeaderBar;

    @BindView(R.id.edit_group)
    public Spinner mEditGroup;

    @BindView(R.id.edit_name)
    public EditText mEditName;

    @BindView(R.id.edit_address)
    public EditText mEditAddress;

    @BindView(R.id.edit_is_status_update_telnet)
    public CheckBox mIsTelnet;

    @BindView(R.id.subgroup_status_update)
    public ViewGroup mSubgroupTelnet;

    @BindView(R.id.edit_status_update_telnet_port)
    public EditText mTelnetPort;

    @BindView(R.id.spinner_protocol)
    public Spinner mSpinnerProtocol;

    /**
     * The host being edited. It comes from the "hostModel" intent extra, is created fresh with a
     * generated id, or is restored from saved instance state.
     */
    public Host hostModel;
    public List<ProtocolEditor> protocolEditors;
    /**
     * Index of the host's group in credentials.groups and its index in that group's hosts list.
     * Both are -1 when the intent lacks them, which marks a host with no stored position yet.
     */
    public int hostGroupId, hostChildId;
    public static final int DEFAULT_INDEX = 0;
    /**
     * When true, populateForm keeps the current hostModel and indices instead of rereading the
     * starting intent. onActivityCreated and onSaveInstanceState set it.
     */
    public boolean stateRestored = false;
    /**
     * Taken from the "local" intent extra or saved state. It makes populateForm turn the host into
     * a local shell entry.
     */
    public boolean isLocal = false;

    @Override
    public void populateForm() {
        // Skipped after a restore, so a model and indices brought back from saved state are not
        // replaced by the intent's values.
        if (!stateRestored) {
            Intent startingIntent = getActivity().getIntent();
            if (startingIntent.hasExtra("hostModel")) {
                hostModel = (Host) startingIntent.getSerializableExtra("hostModel");
            } else {
                hostModel = new Host();
                hostModel.id = AppState.generateId();
            }
            // The -1 defaults feed saveHost, which only removes from an old group when hostGroupId
            // >= 0.
            hostGroupId = startingIntent.getIntExtra("hostGroupId", -1);
            hostChildId = startingIntent.getIntExtra("hostChildId", -1);

            // A local host always gets the shell path as its address, and the address field is
            // locked further down.
            if (isLocal) {
                hostModel.address = "/system/bin/sh";
                hostModel.isLocal = true;
            }
        }
        mHeaderBar.setOnBackClickListener(new BackClickListener(this));
        mHeaderBar.addActionButton(R.drawable.ic_save_black_24dp, new SaveClickListener(this));

        // Spinner positions follow credentials.groups order, so hostGroupId can be used directly
        // as a selection and saveHost can use the selected position as a group index.
        Spinner spinner = mEditGroup;
        List spinnerArray = new ArrayList();
        for (HostGroup hostGroup : AppState.INSTANCE.credentials.groups) {
            spinnerArray.add(hostGroup.name);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.item_spinner_material_field, spinnerArray);
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner_material);
        spinner.setAdapter(arrayAdapter);
        // For a new host (-1) the spinner keeps its default first position.
        if (hostGroupId != -1) {
            mEditGroup.setSelection(hostGroupId);
        }

        if (this.hostModel.name != null && !this.hostModel.name.isEmpty()) {
            mEditName.setText(this.hostModel.name);
        }
        if (this.hostModel.address != null && !this.hostModel.address.isEmpty()) {
            mEditAddress.setText(this.hostModel.address);
        }

        // Stays null when the identity store is empty; that null is then handed to every protocol
        // editor.
        ArrayAdapter<String> adapter = null;
        IdentityStore identityStore = IdentityStore.Instance;
        if (identityStore.identities != null && identityStore.identities.size() > 0) {
            List<String> identities = new ArrayList<>();

            // A prompt entry comes first, so identity k of the store sits at adapter position k +
            // 1.
            identities.add(getActivity().getString(R.string.edit_choose_identity));

            for (int i = 0; i < identityStore.identities.size(); i++) {
                identities.add(identityStore.identities.get(i).name);
            }
            adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_material_field, identities);
            adapter.setDropDownViewResource(R.layout.item_spinner_material);
        }

        // Registered before setChecked, so restoring a checked state also notifies the telnet
        // listener. CompoundButton only notifies when the state actually changes.
        mIsTelnet.setOnCheckedChangeListener(new TelnetCheckedListener(this));
        if (this.hostModel.telnetPort != null) {
            mTelnetPort.setText(this.hostModel.telnetPort);
        }
        mIsTelnet.setChecked(this.hostModel.telnet);
        // Protocols section
        protocolEditors = new ArrayList<>();
        // Order matters: ProtocolSelectedListener maps spinner position i to protocolEditors[i -
        // 1]. This list must therefore follow the spinner entries that come after its first
        // (placeholder) item.
        protocolEditors.add(new SshEditor(rootView, hostModel));
        protocolEditors.add(new TelnetEditor(rootView, hostModel));
        protocolEditors.add(new RdpEditor(rootView, hostModel));
        protocolEditors.add(new VncEditor(rootView, hostModel));

        ArrayAdapter<CharSequence> protocolsAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_material_field, getResources().getStringArray(R.array.host_edit_protocol));
        protocolsAdapter.setDropDownViewResource(R.layout.item_spinner_material);
        mSpinnerProtocol.setAdapter(protocolsAdapter);
        mSpinnerProtocol.setOnItemSelectedListener(new ProtocolSelectedListener(protocolEditors));

        // Every editor shares the same identity adapter, or null when there are no identities.
        for (ProtocolEditor editor : protocolEditors) {
            editor.setIdentities(adapter);
        }

        // Local hosts offer neither telnet status nor protocol choice, and their fixed address
        // cannot be focused for editing.
        if (hostModel.isLocal) {
            mIsTelnet.setVisibility(View.GONE);
            mSpinnerProtocol.setVisibility(View.GONE);
            mEditAddress.setFocusable(false);
        }
    }

    @Override
    public void loadKeys() {
        // Second step of the load chain. If keys are absent, the store loads them with this
        // fragment as listener; otherwise identities are handled at once.
        KeyStore keyStore = KeyStore.INSTANCE;
        if (keyStore.keys == null) {
            keyStore.load(getActivity(), this);
        } else {
            loadIdentities();
        }
    }

    @Override
    public void confirmSave() {
        // Yes/no/cancel prompt about saving. The yes and no listeners hold this fragment, while
        // cancel uses one shared instance.
        AppPrefs.showConfirmDialog(
                getActivity(),
                getString(R.string.hosts_edit_save_dialog),
                getString(R.string.yes),
                getString(R.string.no),
                getString(R.string.cancel),
                new SaveYesListener(this),
                new SaveNoListener(this),
                CancelListener.instance);
    }

    /**
     * Requires loaded credentials and keys; otherwise only a generic error dialog appears. When
     * finishAfterSave is true, the activity closes after a successful save.
     */
    public final void saveHost(final boolean finishAfterSave) {
        if (AppState.INSTANCE.credentials != null) {
            if (KeyStore.INSTANCE.keys != null) {
                // The progress dialog may be null, so every exit path checks it before closing.
                final DialogUtils progress = DialogUtils.createProgressDialog(getActivity(),
                        getString(R.string.loading));
                if (progress != null) {
                    progress.show();
                }

                String hostAddressStr = TextHelper.textOf(mEditAddress);
                String hostNameStr = TextHelper.textOf(mEditName);
                // Address is the only required field. On empty input the field is marked, the
                // dialog is closed, and the method returns before hostModel is touched.
                if (TextUtils.isEmpty(hostAddressStr)) {
                    mEditAddress.setError(getString(R.string.hosts_edit_required_field));
                    mEditAddress.requestFocus();
                    if(progress != null){
                        progress.close();
                    }
                    AppPrefs.showErrorDialog(getContext(), getString(R.string.edit_required_fields_error), getString(R.string.ok));
                    return;
                }

                if (TextUtils.isEmpty(hostNameStr)) {
                    if (this.hostModel.isLocal) {
                        hostNameStr = "local";
                        mEditName.setText("local");
                    } else {
                        hostNameStr = hostAddressStr;
                        mEditName.setText(hostAddressStr);
                    }

                }

                this.hostModel.name = hostNameStr;
                this.hostModel.address = hostAddressStr;

                this.hostModel.telnet = mIsTelnet.isChecked();
                // The port is kept only when telnet is checked and the port field is non-empty; in
                // every other case it is stored as "".
                if (mIsTelnet.isChecked() && !mTelnetPort.getText().toString().isEmpty()) {
                    this.hostModel.telnetPort = mTelnetPort.getText().toString();
                } else {
                    this.hostModel.telnetPort = "";
                }

                // Rebuilt from scratch on each save. Editors whose buildConfig returns null add
                // nothing.
                List<ProtocolConfig> configs = new ArrayList<>();
                for (ProtocolEditor edit : protocolEditors) {
                    ProtocolConfig config = edit.buildConfig();
                    if (config != null) configs.add(config);
                }
                this.hostModel.protocols = configs;

                AppState appState = AppState.INSTANCE;
                Credentials credentials = appState.credentials;
                int groupId = mEditGroup.getSelectedItemPosition();
                // Same group as before: the host replaces itself at hostChildId.
                if (hostGroupId == groupId) {
                    credentials.groups.get(hostGroupId).hosts.set(hostChildId, hostModel);
                } else {
                    // Group changed or new host: remove it from the old group by index (only if it
                    // had one), then append it to the selected group. The list is created if null,
                    // and the indices are repointed so a later save in the same session replaces
                    // it instead of adding a copy. Example: moving into a group holding 3 hosts
                    // gives hostChildId 3.
                    if (hostGroupId >= 0) {
                        credentials.groups.get(hostGroupId).hosts.remove(hostChildId);
                    }
                    HostGroup removeChild = credentials.groups.get(mEditGroup.getSelectedItemPosition());
                    if(removeChild.hosts == null){
                        removeChild.hosts = new ArrayList<>();
                    }
                    removeChild.hosts.add(hostModel);
                    hostGroupId = groupId;
                    hostChildId = removeChild.hosts.size() - 1;
                }

                appState.credentials = credentials;
                KeyStore.INSTANCE.updateHost(hostModel);

                if (appState.credentials != null) {
                    // Saving is asynchronous. On success, keys are synced when loaded, and only
                    // after that sync succeeds is a toast shown and the activity optionally
                    // finished.
                    appState.save(getActivity(), appState.credentials, new AppState.HostRepositoryCallback() {
                        @Override
                        public void onSuccess(Credentials credentials) {
                            final KeyStore keyStore = KeyStore.INSTANCE;
                            if (keyStore.keys != null) {
                                keyStore.sync(getActivity(), new KeyStore.SaveCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if(progress != null){
                                            progress.close();
                                        }
                                        // The fragment may already be detached when the callback
                                        // runs, so the activity is checked for null before the
                                        // toast and finish.
                                        Activity hostActivity = HostEditFragment.this.getActivity();
                                        if (hostActivity != null) {
                                            Toast.makeText(hostActivity, R.string.edit_save_success, Toast.LENGTH_LONG).show();
                                            if (finishAfterSave) {
                                                hostActivity.finish();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception ex) {
                                        if(progress != null){
                                            progress.close();
                                        }
                                        AppPrefs.showErrorDialog(HostEditFragment.this.getContext(), getString(R.string.err_occured), getString(R.string.ok));
                                    }
                                });
                            } else if (finishAfterSave) {
                                if(progress != null){
                                    progress.close();
                                }
                                Activity activity = HostEditFragment.this.getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception ex) {
                            // A failed credentials save closes the dialog and shows the generic
                            // error; hostModel keeps its edited values.
                            if(progress != null){
                                progress.close();
                            }
                            AppPrefs.showErrorDialog(HostEditFragment.this.getContext(), getString(R.string.err_occured), getString(R.string.ok));
                        }
                    });
                }
            } else {
                AppPrefs.showErrorDialog(getContext(), getString(R.string.err_occured), getString(R.string.ok));
            }
        } else {
            AppPrefs.showErrorDialog(getContext(), getString(R.string.err_occured), getString(R.string.ok));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State is restored only when onSaveInstanceState stored a model, as marked by the
        // "savedModel" flag.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("savedModel", false)) {
                hostModel = (Host) savedInstanceState.getSerializable("hostModel");
                hostGroupId = savedInstanceState.getInt("hostGroupId");
                hostChildId = savedInstanceState.getInt("hostChildId");
                stateRestored = true;
            } else {
                stateRestored = false;
            }
            // A true value already read from the intent in onCreateView is kept; the saved flag
            // can only turn isLocal on.
            if (!isLocal) {
                isLocal = savedInstanceState.getBoolean("local", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_edit, container, false);
        // Fills the @BindView fields; every widget access below depends on this.
        ButterKnife.bind(this, view);

        mTelnetPort.setFilters(new InputFilter[]{new PortInputFilter()});

        rootView = view;

        ProtectedFragmentActivity activity = (ProtectedFragmentActivity) getActivity();
        if (activity != null) {
            activity.protectionEnabled = false;
            ThemeHelper.applyTheme(activity, activity);
        }

        // Clears the required-field error that saveHost sets, as soon as the address holds
        // non-blank text.
        mEditAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String address = mEditAddress.getText().toString().trim();
                if (!TextUtils.isEmpty(address)) {
                    mEditAddress.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Local mode is read here from the intent, before any populateForm call uses it.
        if (getActivity().getIntent().hasExtra("local")) {
            this.isLocal = getActivity().getIntent().getBooleanExtra("local", false);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Model and indices are written under the keys that onActivityCreated reads back.
        if (hostModel != null) {
            outState.putBoolean("savedModel", true);
            outState.putSerializable("hostModel", hostModel);
            outState.putInt("hostGroupId", hostGroupId);
            outState.putInt("hostChildId", hostChildId);
        }
        outState.putBoolean("local", isLocal);
        // Marks the state as kept, so a later populateForm on this instance keeps hostModel
        // instead of rereading the intent.
        stateRestored = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppState appState = AppState.INSTANCE;
        // First step of the load chain. Credentials are loaded through a HostLoader holding this
        // fragment; otherwise the chain moves on to keys.
        if (appState.credentials == null) {
            appState.load(getActivity(), new HostLoader(appState, this));
        } else {
            loadKeys();
        }
    }

    @Override
    public void loadIdentities() {
        IdentityStore identityStore = IdentityStore.Instance;
        // Last step of the chain: populateForm runs directly only when identities are already
        // present; otherwise the store is loaded with this fragment as listener.
        if (identityStore.identities == null) {
            identityStore.load(getActivity(), this);
        } else {
            populateForm();
        }
    }

    /**
     * Shows at most one protocol editor at a time, chosen by spinner position.
     */
    public static class ProtocolSelectedListener implements AdapterView.OnItemSelectedListener {
        public List<ProtocolEditor> editors;

        public ProtocolSelectedListener(List<ProtocolEditor> editors) {
            this.editors = editors;
        }

        public final void hideAllEditors() {
            for (ProtocolEditor edit : editors) {
                edit.getView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Hide all editors, then show only the selected one
            hideAllEditors();

            // Position 0 is a placeholder item
            if (i > 0 && editors.size() >= i) {
                editors.get(i - 1).show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // With no selection, every editor stays hidden.
            hideAllEditors();
        }
    }
}
