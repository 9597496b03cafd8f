/*
 * Edits one host, either new or existing, and writes it back into the shared host model.
 * onViewCreated restores saved state and then runs a chain of steps. Each step loads its data if
 * it is missing, passing this fragment along; otherwise it moves to the next step: hosts model,
 * then action stack in dismiss(), then identities in refresh(), and finally stop(), which fills
 * the form and builds the protocol forms. saveHost copies the form into hostModel and places it in
 * HostsRepository.cachedModel.groups at groupId/childId. It then saves the hosts and, only if that
 * succeeds, the action stack.
 */
package app.ui.hosts;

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

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import app.callback.Dismissable;
import app.callback.Finishable;
import app.callback.Refreshable;
import app.callback.Stoppable;
import app.common.HostsRepository;
import app.documents.ActionStack;
import app.filter.PortRangeFilter;
import app.identity.Identity;
import app.identity.IdentityStore;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.HostGroup;
import app.model2.ServiceEntry;
import app.ui.settings.FtpSettingsForm;
import app.ui.settings.GeneralSection;
import app.ui.settings.HttpSettingsForm;
import app.ui.settings.ProtocolSettingsForm;
import app.ui.settings.TelnetSettingsForm;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;

import com.alsarex.adminhands.ui.activities.result.KeyFilePickerObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

public class HostEditFragment extends Fragment implements Dismissable, Refreshable, Stoppable, Finishable {
    public static final int ARG_NONE = 0;
    public HeaderBar headerBar;
    public Host hostModel;
    /**
     * Index of the host inside its group's hosts list; -1 when the intent has no hostChildId, as
     * for a new host.
     */
    public int childId;
    public EditText addressEdit;
    public EditText nameEdit;
    public Spinner protocolSpinner;
    public Spinner groupSpinner;
    public CheckBox telnetCheckBox;
    public EditText telnetPortEdit;
    public ViewGroup statusUpdateGroup;
    /**
     * Index into cachedModel.groups and also the group spinner position; -1 means the host belongs
     * to no group yet.
     */
    public int groupId;
    public View rootView;
    /**
     * When true, stop() keeps the current hostModel instead of re-reading it from the intent.
     */
    public boolean restored = false;
    /**
     * Once true it stays true, because restoreState reads the bundle flag only while this is
     * false.
     */
    public boolean localMode = false;
    public KeyFilePickerObserver filePicker = null;
    /**
     * Built in the order general, telnet, FTP, HTTP; ProtocolSelectionListener shows section i-1
     * for spinner position i, so this order must follow the host_edit_protocol array.
     */
    public List<ProtocolSettingsForm> protocolSections;

    @Override
    public void stop() {
        // A fresh fragment takes the host from the "hostModel" extra, or creates a new Host with
        // the next repository id; a restored one skips this so its saved model is kept.
        if (!this.restored) {
            Intent intent = getActivity().getIntent();
            if (intent.hasExtra("hostModel")) {
                this.hostModel = (Host) intent.getSerializableExtra("hostModel");
            } else {
                this.hostModel = new Host();
                this.hostModel.id = HostsRepository.nextId();
            }
            this.groupId = intent.getIntExtra("hostGroupId", -1);
            this.childId = intent.getIntExtra("hostChildId", -1);
            // Local mode overrides any address from the intent with the shell path and marks the
            // host local.
            if (this.localMode) {
                this.hostModel.address = "/system/bin/sh";
                this.hostModel.local = true;
            }
        }
        headerBar.setOnBackClickListener(new SessionClickListener(this));
        headerBar.setActionButton(R.drawable.ic_save_black_24dp, new SessionEnableClickListener(this));
        ArrayList arrayList = new ArrayList();
        // This relies on cachedModel having been set by the earlier step of the load chain.
        Iterator<HostGroup> it = HostsRepository.cachedModel.groups.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().name);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), com.alsarex.adminhands.R.layout.item_spinner_material_field, arrayList);
        arrayAdapter.setDropDownViewResource(com.alsarex.adminhands.R.layout.item_spinner_material);
        groupSpinner.setAdapter(arrayAdapter);
        if (this.groupId != -1) {
            // groupId doubles as the spinner position, so group order must match
            // HostsRepository.cachedModel.groups.
            groupSpinner.setSelection(this.groupId);
        }
        if (!(this.hostModel.hostName == null || this.hostModel.hostName.isEmpty())) {
            nameEdit.setText(this.hostModel.hostName);
        }
        if (!(this.hostModel.address == null || this.hostModel.address.isEmpty())) {
            addressEdit.setText(this.hostModel.address);
        }
        ArrayAdapter arrayAdapter2 = null;
        IdentityStore identityStore = IdentityStore.Instance;
        List<Identity> identities = identityStore.identities;
        // The identity adapter exists only when identities are present. Its first entry is the
        // "choose identity" placeholder, so identity k sits at adapter position k+1; with no
        // identities the forms are bound with null.
        if (identities != null && identities.size() > 0) {
            Activity activity = getActivity();
            ArrayList arrayList2 = new ArrayList();
            arrayList2.add(activity.getString(com.alsarex.adminhands.R.string.edit_choose_identity));
            for (int i = 0; i < identityStore.identities.size(); i++) {
                arrayList2.add(identityStore.identities.get(i).alias);
            }
            arrayAdapter2 = new ArrayAdapter(getActivity(), com.alsarex.adminhands.R.layout.item_spinner_material_field, arrayList2);
            arrayAdapter2.setDropDownViewResource(com.alsarex.adminhands.R.layout.item_spinner_material);
        }
        // The listener is set before setChecked, so restoring a checked state also triggers it.
        telnetCheckBox.setOnCheckedChangeListener(new VisibilityToggleListener(this));
        if (this.hostModel.telnetPort != null) {
            telnetPortEdit.setText(this.hostModel.telnetPort);
        }
        telnetCheckBox.setChecked(this.hostModel.statusUpdateTelnet);
        View rootView2 = this.rootView;
        // Each call of stop() builds a new list and new forms, replacing those of any earlier run.
        this.protocolSections = new ArrayList();
        GeneralSection generalSection = new GeneralSection(rootView2, this.hostModel);
        generalSection.filePicker = this.filePicker;
        generalSection.callback = new BillingCallback(this);
        this.protocolSections.add(generalSection);
        this.protocolSections.add(new TelnetSettingsForm(rootView2, this.hostModel));
        this.protocolSections.add(new FtpSettingsForm(rootView2, this.hostModel));
        this.protocolSections.add(new HttpSettingsForm(rootView2, this.hostModel));
        ArrayAdapter arrayAdapter3 = new ArrayAdapter(getActivity(), com.alsarex.adminhands.R.layout.item_spinner_material_field, getResources().getStringArray(com.alsarex.adminhands.R.array.host_edit_protocol));
        arrayAdapter3.setDropDownViewResource(com.alsarex.adminhands.R.layout.item_spinner_material);
        this.protocolSpinner.setAdapter(arrayAdapter3);
        this.protocolSpinner.setOnItemSelectedListener(new ProtocolSelectionListener(this.protocolSections));
        // Each form is bound with the same identity adapter, which can be null.
        for (ProtocolSettingsForm protocolSettingsForm : this.protocolSections) {
            protocolSettingsForm.bind(arrayAdapter2);
        }
        // For local hosts the telnet and protocol controls are hidden, and the fixed shell address
        // cannot be edited.
        if (this.hostModel.local) {
            telnetCheckBox.setVisibility(View.GONE);
            protocolSpinner.setVisibility(View.GONE);
            addressEdit.setFocusable(false);
        }
    }

    /**
     * Second step of the load chain: the action stack is loaded from file if it is absent, passing
     * this fragment; otherwise the chain continues to refresh().
     */
    @Override
    public void dismiss() {
        ActionStack instance = ActionStack.INSTANCE;
        if (instance.actions == null) {
            instance.loadFromFile(getActivity(), this);
        } else {
            refresh();
        }
    }

    /**
     * Three-button save prompt: Yes uses ConfirmDismissClickListener, No uses
     * FinishActivityDialogListener, and Cancel uses DismissClickListener.
     */
    @Override
    public void finish2() {
        DialogHelper.showThreeButtonDialog(
                getActivity(),
                getString(com.alsarex.adminhands.R.string.hosts_edit_save_dialog),
                getString(R.string.yes),
                getString(R.string.no),
                getString(R.string.cancel),
                new ConfirmDismissClickListener(this),
                new FinishActivityDialogListener(this),
                DismissClickListener.INSTANCE);
    }

    /**
     * Third step: identities are loaded if they are absent, passing this fragment; otherwise
     * stop() binds the form.
     */
    @Override
    public void refresh() {
        IdentityStore identityStore = IdentityStore.Instance;
        if (identityStore.identities == null) {
            identityStore.load(getActivity(), this);
        } else {
            stop();
        }
    }

    /**
     * Keeps at most one protocol section visible, chosen by the protocol spinner position.
     */
    public static class ProtocolSelectionListener implements AdapterView.OnItemSelectedListener {
        public final List<ProtocolSettingsForm> sections;

        public ProtocolSelectionListener(List<ProtocolSettingsForm> list) {
            this.sections = list;
        }

        public final void hideAllSections() {
            for (ProtocolSettingsForm protocolSettingsForm : this.sections) {
                protocolSettingsForm.getContainer().setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
            // Hiding everything first makes sure a previously shown section does not stay visible.
            // For example, position 2 shows sections.get(1), the telnet form.
            hideAllSections();
            // Position 0 has no section of its own; the others map to sections shifted by one
            if (i > 0 && this.sections.size() >= i) {
                this.sections.get(i - 1).show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            hideAllSections();
        }
    }

    /**
     * Validates the form, updates hostModel and its place in the group list, then saves the hosts
     * and the action stack; z=true finishes the activity once saving is complete.
     */
    public final void saveHost(final boolean z) {
        // Both the hosts model and the action stack must already be loaded; otherwise only an
        // error message is shown.
        if (HostsRepository.cachedModel == null || ActionStack.INSTANCE.actions == null) {
            DialogHelper.showMessageDialog(getContext(), getString(R.string.err_occured), getString(R.string.ok));
            return;
        }
        final SimpleDialog createMessage = SimpleDialog.createMessage(getActivity(), getString(com.alsarex.adminhands.R.string.loading));
        if (createMessage != null) {
            createMessage.show();
        }
        final String trim = this.addressEdit.getText().toString().trim();
        String trim2 = this.nameEdit.getText().toString().trim();
        // A blank address stops the save: the field gets an error and focus, the loading dialog
        // closes, and nothing is changed.
        if (TextUtils.isEmpty(trim)) {
            this.addressEdit.setError(getString(com.alsarex.adminhands.R.string.hosts_edit_required_field));
            this.addressEdit.requestFocus();
            if (createMessage != null) {
                createMessage.dismissSafely();
            }
            DialogHelper.showMessageDialog(getContext(), getString(com.alsarex.adminhands.R.string.edit_required_fields_error), getString(R.string.ok));
            return;
        }
        if (TextUtils.isEmpty(trim2)) {
            if (this.hostModel.local) {
                trim2 = "local";
            } else {
                trim2 = trim;
            }
            this.nameEdit.setText(trim2);
        }
        this.hostModel.hostName = trim2;
        this.hostModel.address = trim;
        this.hostModel.statusUpdateTelnet = this.telnetCheckBox.isChecked();
        // The telnet port is kept only while the checkbox is checked and the field is not empty;
        // otherwise it is stored as "".
        if (this.telnetCheckBox.isChecked() && !this.telnetPortEdit.getText().toString().isEmpty()) {
            this.hostModel.telnetPort = this.telnetPortEdit.getText().toString();
        } else {
            this.hostModel.telnetPort = "";
        }
        ArrayList<ServiceEntry> arrayList = new ArrayList<>();
        // Forms whose collect() returns null add no service entry.
        for (ProtocolSettingsForm protocolSettingsForm : this.protocolSections) {
            ServiceEntry collect = protocolSettingsForm.collect();
            if (collect != null) {
                arrayList.add(collect);
            }
        }
        this.hostModel.services = arrayList;
        HostsRepository instance = HostsRepository.INSTANCE;
        GroupList models = HostsRepository.cachedModel;
        int selectedItemPosition = this.groupSpinner.getSelectedItemPosition();
        int i = this.groupId;
        // If the group is unchanged, the host replaces itself at childId. Otherwise it is removed
        // from the old group (unless groupId is -1, as for a new host) and appended to the
        // selected group. For example, moving into a group with 4 hosts gives groupId = the new
        // position and childId = 4, so the next save replaces it in place.
        if (i == selectedItemPosition) {
            models.groups.get(i).hosts.set(this.childId, this.hostModel);
        } else {
            if (i >= 0) {
                // childId is an int, so this removes by index, not by object.
                models.groups.get(i).hosts.remove(this.childId);
            }
            HostGroup hostGroup = models.groups.get(this.groupSpinner.getSelectedItemPosition());
            // A group without a hosts list gets an empty one before the append.
            if (hostGroup.hosts == null) {
                hostGroup.setHosts(new ArrayList());
            }
            hostGroup.hosts.add(this.hostModel);
            this.groupId = selectedItemPosition;
            this.childId = hostGroup.hosts.size() - 1;
        }
        HostsRepository.cachedModel = models;
        // ActionStack receives the updated host before either file is written.
        ActionStack.INSTANCE.updateHost(this.hostModel);
        if (HostsRepository.cachedModel != null) {
            // The writes are chained: the action stack is saved only after the hosts save
            // succeeds, and each outcome closes the loading dialog.
            instance.saveHosts(getActivity(), HostsRepository.cachedModel, new HostsRepository.HostsListener() {
                @Override
                public void onFailure(Exception exc) {
                    SimpleDialog simpleDialog = createMessage;
                    if (simpleDialog != null) {
                        simpleDialog.dismissSafely();
                    }
                    DialogHelper.showMessageDialog(HostEditFragment.this.getContext(), HostEditFragment.this.getString(R.string.err_occured), HostEditFragment.this.getString(R.string.ok));
                }

                @Override
                public void onSuccess(GroupList groupList) {
                    ActionStack actionStack = ActionStack.INSTANCE;
                    // When no action stack is loaded, only the hosts are written; with z the
                    // dialog closes and the activity finishes without a toast.
                    if (actionStack.actions != null) {
                        actionStack.saveToFile(HostEditFragment.this.getActivity(), new ActionStack.Callback() {
                            @Override
                            public void onSuccess() {
                                SimpleDialog simpleDialog = createMessage;
                                if (simpleDialog != null) {
                                    simpleDialog.dismissSafely();
                                }
                                Activity activity = HostEditFragment.this.getActivity();
                                if (activity != null) {
                                    // Duration 1 is Toast.LENGTH_LONG; the activity finishes only
                                    // after the toast is queued and only when z is true.
                                    Toast.makeText(activity, com.alsarex.adminhands.R.string.edit_save_success, 1).show();
                                    if (z) {
                                        activity.finish();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Exception exc) {
                                SimpleDialog simpleDialog = createMessage;
                                if (simpleDialog != null) {
                                    simpleDialog.dismissSafely();
                                }
                                DialogHelper.showMessageDialog(HostEditFragment.this.getContext(), HostEditFragment.this.getString(R.string.err_occured), HostEditFragment.this.getString(R.string.ok));
                            }
                        });
                    } else if (z) {
                        SimpleDialog simpleDialog = createMessage;
                        if (simpleDialog != null) {
                            simpleDialog.dismissSafely();
                        }
                        Activity activity = HostEditFragment.this.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes the model and flags from the saved state. Called from onViewCreated, before the load
     * chain can bind the form.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            // "savedModel" is set only when onSaveInstanceState had a non-null hostModel, so
            // without it the intent is used again.
            if (bundle.getBoolean("savedModel", false)) {
                this.hostModel = (Host) bundle.getSerializable("hostModel");
                this.groupId = bundle.getInt("hostGroupId");
                this.childId = bundle.getInt("hostChildId");
                this.restored = true;
            } else {
                this.restored = false;
            }
            // onCreateView runs first, so a local flag taken from the intent is not cleared by the
            // bundle.
            if (!this.localMode) {
                this.localMode = bundle.getBoolean("local", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(com.alsarex.adminhands.R.layout.fragment_host_edit, viewGroup, false);
        this.headerBar = (HeaderBar) inflate.findViewById(R.id.header);
        this.groupSpinner = (Spinner) inflate.findViewById(com.alsarex.adminhands.R.id.edit_group);
        this.nameEdit = (EditText) inflate.findViewById(com.alsarex.adminhands.R.id.edit_name);
        this.addressEdit = (EditText) inflate.findViewById(com.alsarex.adminhands.R.id.edit_address);
        this.telnetCheckBox = (CheckBox) inflate.findViewById(com.alsarex.adminhands.R.id.edit_is_status_update_telnet);
        this.statusUpdateGroup = (ViewGroup) inflate.findViewById(com.alsarex.adminhands.R.id.subgroup_status_update);
        this.telnetPortEdit = (EditText) inflate.findViewById(com.alsarex.adminhands.R.id.edit_status_update_telnet_port);
        this.protocolSpinner = (Spinner) inflate.findViewById(com.alsarex.adminhands.R.id.spinner_protocol);
        this.telnetPortEdit.setFilters(new InputFilter[]{new PortRangeFilter()});
        this.rootView = inflate;
        // Clears the "required field" error that saveHost sets as soon as the address holds
        // non-blank text.
        this.addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (!TextUtils.isEmpty(HostEditFragment.this.addressEdit.getText().toString().trim())) {
                    HostEditFragment.this.addressEdit.setError(null);
                }
            }
        });
        // Read here, before restoreState and the load chain, so stop() already sees local mode.
        if (getActivity().getIntent().hasExtra("local")) {
            this.localMode = getActivity().getIntent().getBooleanExtra("local", false);
        }
        return inflate;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // A model is saved only if the load chain has created one.
        super.onSaveInstanceState(bundle);
        if (this.hostModel != null) {
            bundle.putBoolean("savedModel", true);
            bundle.putSerializable("hostModel", this.hostModel);
            bundle.putInt("hostGroupId", this.groupId);
            bundle.putInt("hostChildId", this.childId);
        }
        bundle.putBoolean("local", this.localMode);
        // After this, a later stop() on the same instance keeps hostModel instead of re-reading
        // the intent.
        this.restored = true;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ComponentActivity activity = getActivity();
        if (activity != null) {
            // The picker is registered before the load chain so that stop() can hand it to
            // GeneralSection; without an activity it stays null.
            this.filePicker = new KeyFilePickerObserver(activity.getActivityResultRegistry(), activity);
            getLifecycle().addObserver(this.filePicker);
        }
        restoreState(bundle);
        HostsRepository instance = HostsRepository.INSTANCE;
        // First step of the load chain: the hosts are loaded if they are missing, passing this
        // fragment; otherwise the chain continues with dismiss().
        if (HostsRepository.cachedModel == null) {
            instance.loadHosts(getActivity(), this);
        } else {
            dismiss();
        }
    }
}
