/*
 * Drives a RecyclerView that edits and runs a single Action. Position 0 is a form row with
 * protocol and operation spinners, a command field, a file button and a play/stop button. Every
 * later position shows one host with its status, progress bar and start/stop icon. Host rows read
 * index position - 1 from the parallel lists on the Action. The form writes its choices into a
 * Bundle kept as the action's savedState, and binding reads that Bundle back. Play either asks
 * ActionsService to stop the action, or checks host locks, starts the service with the saved
 * Bundle and marks every host ENQUEUED.
 */
package com.alsarex.adminhands.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.core.AppData;
import app.base.core.events.ActionStopEvent;
import app.base.core.hosts.Host;
import app.base.core.hosts.HostGroup;
import app.base.core.model.Action;
import app.base.core.model.Operation;
import app.base.core.model.Protocol;
import app.base.core.security.FingerprintSupport;
import app.base.core.ui.adapters.ActionSelectListener;
import app.base.core.ui.adapters.ActionsLockedCallback;
import app.base.core.ui.adapters.SpinnerItemListener;
import app.base.core.ui.adapters.StartStopClickListener;
import app.base.core.ui.adapters.StatusClickListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.actions.ActionsService;
import com.alsarex.adminhands.ui.fragments.ActionsFragment;

import java.io.File;
import java.util.List;

import lib.common.util.dialogs.DialogUtils;

public class ActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FORM = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * This holds the most recently created form holder and is reassigned each time a form view is
     * created.
     */
    public FormHolder formHolder;

    public Activity activity;
    public Action data;
    public ActionsFragment fragment;

    /**
     * This stays false until the form row has been bound once, and nothing in this class sets it
     * back. Until then, command-text changes do not save state or update the fragment.
     */
    public boolean binding = false;

    public ActionsAdapter(Activity activity, ActionsFragment fragment, Action action) {
        this.activity = activity;
        this.data = action;
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the form; every other position is a host row.
        if (position == 0) {
            return TYPE_FORM;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FORM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_form, parent, false);
            return this.formHolder = new FormHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action, parent, false);
            return new ItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // The form takes position 0, so host indexes are shifted by one. For example, position
            // 3 reads hosts.get(2) and the matching status, result and progress entries.
            Host host = this.data.hosts.get(position - 1);
            itemHolder.mName.setText(host.name);

            // Set status
            if (this.data.getStatus(position - 1) == Action.Status.SUCCEED &&
                    this.data.results.get(position - 1) != null &&
                    this.data.results.get(position - 1).output != null) {
                // A successful host with output shows its trimmed output instead of a status name.
                itemHolder.mStatus.setText(this.data.results.get(position - 1).output.trim());
            } else {
                String[] actionStatusesNames = activity.getResources().getStringArray(R.array.actions_statuses_array);
                Action.Status status = this.data.getStatus(position - 1);
                Action.Status[] actionStatuses = Action.Status.values();
                // Names are shifted by one; the first entry is used when no status matches
                int statusIndex = 0;
                // The loop reads actionStatuses[0] through [8], so Status must have at least nine
                // constants. A match at index i picks name i + 1; for example, values()[0] shows
                // actionStatusesNames[1].
                for (int i = 0; i < 9; i++) {
                    if (status == actionStatuses[i]) {
                        statusIndex = i + 1;
                        break;
                    }
                }
                itemHolder.mStatus.setText(actionStatusesNames[statusIndex]);
            }

            // Set status background color: ordinal 2 is success, 3 and 4 are failures
            int colorAttr;
            int ordinal = this.data.getStatus(position - 1).ordinal();
            if (ordinal == 2) {
                colorAttr = R.attr.actionsActionBarSuccessColor;
            } else if (ordinal == 3 || ordinal == 4) {
                colorAttr = R.attr.actionsActionBarFailureColor;
            } else {
                colorAttr = R.attr.actionsActionBarProcessColor;
            }
            TypedValue typedValue = new TypedValue();
            // The theme attribute resolves to a color resource id, which is then looked up through
            // the activity's resources.
            itemHolder.context.getTheme().resolveAttribute(colorAttr, typedValue, true);
            itemHolder.mStatus.setBackgroundColor(activity.getResources().getColor(typedValue.resourceId));
            itemHolder.mStatus.setOnClickListener(new StatusClickListener(itemHolder, position));

            // A zero maximum hides the bar with INVISIBLE, so the row keeps its space.
            if (this.data.progressMax.get(position - 1) == 0) {
                itemHolder.mProgress.setVisibility(View.INVISIBLE);
            } else {
                itemHolder.mProgress.setVisibility(View.VISIBLE);
                itemHolder.mProgress.setMax(this.data.progressMax.get(position - 1));
                // Stored progress is divided by 1000 before it is compared with progressMax. For
                // example, 25000 with a max of 100 shows 25.
                itemHolder.mProgress.setProgress((int) (this.data.progress.get(position - 1)/1000));
            }

            if (this.data.isRunning(position - 1)) {
                // A running host shows the stop icon, and any other host shows play.
                itemHolder.mStartStop.setImageResource(R.drawable.ic_ac_stop);
            } else {
                itemHolder.mStartStop.setImageResource(R.drawable.ic_ac_play);
            }

            itemHolder.mStartStop.setOnClickListener(new StartStopClickListener(itemHolder, position));
        } else if (holder instanceof FormHolder) {
            FormHolder formHolder = (FormHolder) holder;

            formHolder.mActionCommand.setHintTextColor(formHolder.context.getResources().getColor(R.color.hint_grey));
            formHolder.mActionSelect.setOnClickListener(new ActionSelectListener(formHolder));

            // Set protocol choices...
            ArrayAdapter<String> protocolAdapter = new ArrayAdapter<>(formHolder.context,
                    R.layout.item_material_spinner_field_actions,
                    formHolder.context.getResources().getStringArray(R.array.actions_protocol));
            protocolAdapter.setDropDownViewResource(R.layout.item_spinner_material);
            formHolder.mSpinProtocol.setAdapter(protocolAdapter);
            formHolder.mSpinProtocol.setOnItemSelectedListener(new SpinnerItemListener(formHolder, true));

            // Set operation choices...
            formHolder.mSpinOperation.setAdapter(formHolder.createOperationAdapter(0));
            formHolder.mSpinOperation.setOnItemSelectedListener(new SpinnerItemListener(formHolder, false));

            formHolder.mAcPlay.setOnClickListener(formHolder.playClickListener);

            // Restore state
            Bundle bundle = this.data.savedState;
            // With no saved state, or an empty one, the spinners keep their defaults.
            if (bundle != null && !bundle.isEmpty()) {
                int protocolNumber = bundle.getInt(FormHolder.PROTOCOL_NUMBER);
                formHolder.mSpinProtocol.setTag(R.id.pos, protocolNumber);
                formHolder.mSpinProtocol.setSelection(protocolNumber);

                int operationNumber = bundle.getInt(FormHolder.OPERATION_NUMBER);
                formHolder.operation = (Operation) bundle.getSerializable(FormHolder.OPERATION);
                formHolder.mSpinOperation.setTag(R.id.pos, operationNumber);
                // Operation positions index into a separate array for each protocol. The adapter
                // is therefore rebuilt for the restored protocol before the saved position is
                // selected.
                formHolder.mSpinOperation.setAdapter(formHolder.createOperationAdapter(protocolNumber));
                formHolder.mSpinOperation.setSelection(operationNumber);

                // On rebinds after the first, binding is already true. This setText then fires the
                // text watcher, which saves state at once.
                formHolder.mActionCommand.setText(bundle.getString(FormHolder.COMMAND));

                formHolder.selectedFile = bundle.getString(FormHolder.FILENAME);
                if (formHolder.selectedFile != null && !formHolder.selectedFile.isEmpty()) {
                    // Only the file name appears on the button; for example, a path ending in
                    // /scripts/run.sh shows "run.sh".
                    formHolder.mActionSelect.setText(new File(formHolder.selectedFile).getName());
                }
            }

            // binding is set before updateFormState, which sets operation, hints and button text
            // from the spinner positions.
            this.binding = true;
            formHolder.updateFormState();

            // Disable form if enqueued or running
            boolean active = this.data.isActive();
            if (!active) {
                for (Action.Status status : this.data.statuses) {
                    if (status == Action.Status.ENQUEUED) {
                        active = true;
                        break;
                    }
                }
            }

            formHolder.mSpinProtocol.setEnabled(!active);
            formHolder.mSpinOperation.setEnabled(!active);
            formHolder.mActionCommand.setEnabled(!active);
            formHolder.mActionSelect.setEnabled(!active);
            formHolder.mAcPlay.setImageResource(!active ? R.drawable.ic_ac_play : R.drawable.ic_ac_stop);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the form, so an action with no hosts still shows the form.
        return data.hosts.size() + 1;
    }

    /**
     * index is a position in data.hosts, not an adapter position. An unlocked fingerprint state
     * allows every host. Otherwise the host is matched by id while counting the hosts of every
     * group in order, skipping null or empty groups. With groups of 3 and 4 hosts, the second host
     * of group two is reached at counter 4 and is allowed. The fourth is reached at counter 6 and
     * is locked. A host found in no group is allowed.
     */
    public final boolean isActionAllowed(int index) {
        if (FingerprintSupport.isUnlocked(activity)) {
            return true;
        }
        long hostId = data.hosts.get(index).id;
        List<HostGroup> groups = AppData.INSTANCE.storage.groups;
        // Hosts past the first five, counted across all groups, are locked
        boolean locked = false;
        int counter = 0;
        for (int i = 0; i < groups.size(); i++) {
            List<Host> hosts = groups.get(i).hosts;
            if (hosts != null && hosts.size() != 0) {
                for (int j = 0; j < hosts.size(); j++) {
                    // The loop does not stop at an early match, so a host id that appears again at
                    // count five or later is still locked.
                    if (hosts.get(j).id == hostId && counter >= 5) {
                        locked = true;
                        break;
                    }
                    counter++;
                }
                if (locked) {
                    break;
                }
            }
        }
        return !locked;
    }

    /**
     * Holds one host row's views; ButterKnife.bind fills the annotated fields from the inflated
     * item_action layout.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public Context context;

        @BindView(R.id.name)
        public TextView mName;

        @BindView(R.id.status)
        public TextView mStatus;

        @BindView(R.id.progress)
        public ProgressBar mProgress;

        @BindView(R.id.start_stop)
        public ImageView mStartStop;

        public ItemHolder(View view) {
            super(view);
            this.context = view.getContext();
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Holds the form row's views together with the current operation and the selected file path.
     * The field keys below name the entries of the saved-state Bundle, which also becomes the
     * service intent's extras.
     */
    public class FormHolder extends RecyclerView.ViewHolder {

        public Context context;

        public Operation operation;

        public String selectedFile;

        @BindView(R.id.spinner_protocol)
        public Spinner mSpinProtocol;

        @BindView(R.id.spinner_operation)
        public Spinner mSpinOperation;

        @BindView(R.id.action_command)
        public EditText mActionCommand;

        @BindView(R.id.action_select)
        public Button mActionSelect;

        @BindView(R.id.ac_play)
        public ImageView mAcPlay;

        // Values
        public static final String PROTOCOL = "protocol";
        public static final String PROTOCOL_NUMBER = "protocolN";
        public static final String OPERATION = "operation";
        public static final String OPERATION_NUMBER = "operationN";
        public static final String COMMAND = "command";
        public static final String FILENAME = "selectedFile";

        public FormHolder(View view) {
            super(view);
            this.context = view.getContext();
            ButterKnife.bind(this, view);

            // Each edit made after the first bind saves the form into data.savedState. If the
            // fragment's current action has this action's id, that action and the fragment's list
            // entry at selectedIndex are replaced with this one, and that list is refreshed.
            if (mActionCommand != null) {
                mActionCommand.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (binding) {
                            saveState();

                            // Update model in fragment
                            ActionsFragment fragment = ActionsAdapter.this.fragment;
                            Action action = ActionsAdapter.this.data;
                            if (fragment.currentAction.actionId == action.actionId) {
                                fragment.currentAction = action;
                                // The bounds check skips the list update when selectedIndex does
                                // not point into the fragment's actions list.
                                if (fragment.selectedIndex >= 0 && fragment.selectedIndex < fragment.actionsAdapter.actions.size()) {
                                    fragment.actionsAdapter.actions.set(fragment.selectedIndex, action);
                                    fragment.actionsAdapter.notifyItemRangeChanged(0, fragment.actionsAdapter.actions.size());
                                }
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                mActionCommand.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent key) {
                        // The Done key hides the soft keyboard from whichever view has focus and
                        // consumes the event. Other editor actions return false, which leaves the
                        // default handling.
                        if (id == EditorInfo.IME_ACTION_DONE) {
                            View view = activity.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }

        /**
         * Looks up the string array named "actions_action" plus the protocol number; for example,
         * protocol 2 reads actions_action2. If that name does not exist, getIdentifier returns 0
         * and getStringArray throws Resources.NotFoundException.
         */
        public ArrayAdapter<String> createOperationAdapter(int protocol) {
            int resourceId = context.getResources().getIdentifier("actions_action" + protocol,
                    "array",
                    context.getPackageName());
            String[] operationsChoices = context.getResources().getStringArray(resourceId);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_material_spinner_field_actions, operationsChoices);
            adapter.setDropDownViewResource(R.layout.item_spinner_material);
            return adapter;
        }

        /**
         * Maps spinner positions to an operation. Protocols 0 and 1 with operation 0 mean EXECUTE.
         * Protocols 2 and 3 with operation 0, or protocol 0 with operation 1, mean UPLOAD.
         * Protocols 2 and 3 with operation 1, or protocol 0 with operation 2, mean DOWNLOAD. Any
         * other pair leaves operation and the widgets unchanged.
         */
        public void updateFormState() {
            int protocol = mSpinProtocol.getSelectedItemPosition();
            int operationType = mSpinOperation.getSelectedItemPosition();

            if ((protocol == 0 || protocol == 1) && operationType == 0) {
                operation = Operation.EXECUTE;
                mActionCommand.setHint(R.string.actions_hint_execute);
                // The button label is replaced only when no file is chosen, so a chosen file's
                // name stays visible.
                if (TextUtils.isEmpty(selectedFile)) {
                    mActionSelect.setText(R.string.actions_button_execute);
                }
                if (protocol == 1) {
                    // Protocol 1 with EXECUTE hides the file button; protocol 0 shows it.
                    mActionSelect.setVisibility(View.GONE);
                } else {
                    mActionSelect.setVisibility(View.VISIBLE);
                }
            } else if (((protocol == 2 || protocol == 3) && operationType == 0) ||
                    (protocol == 0 && operationType == 1)) {
                operation = Operation.UPLOAD;
                // Only protocol 3 gets the HTTP upload hint.
                if (protocol == 3) {
                    mActionCommand.setHint(R.string.actions_hint_upload_http);
                } else {
                    mActionCommand.setHint(R.string.actions_hint_upload);
                }
                mActionSelect.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(selectedFile)) {
                    mActionSelect.setText(R.string.actions_button_upload);
                }
            } else if (((protocol == 2 || protocol == 3) && operationType == 1) ||
                    (protocol == 0 && operationType == 2)) {
                operation = Operation.DOWNLOAD;
                mActionCommand.setHint(R.string.actions_hint_download);
                mActionSelect.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(selectedFile)) {
                    mActionSelect.setText(R.string.actions_button_download);
                }
            }
        }

        /**
         * Builds a Bundle from the current widgets, stores it as data.savedState and returns it.
         * The play listener uses the same Bundle as the service intent's extras.
         */
        public Bundle saveState() {
            Bundle bundle = new Bundle();
            int protocolNumber = mSpinProtocol.getSelectedItemPosition();
            bundle.putLong("actionId", data.actionId);
            // The protocol spinner position must be a valid index into Protocol.values(); a
            // position of -1, meaning nothing is selected, would throw here.
            bundle.putSerializable(PROTOCOL, Protocol.values()[protocolNumber]);
            bundle.putInt(PROTOCOL_NUMBER, protocolNumber);
            bundle.putSerializable(OPERATION, operation);
            bundle.putInt(OPERATION_NUMBER, mSpinOperation.getSelectedItemPosition());
            bundle.putString(COMMAND, mActionCommand.getText().toString());
            bundle.putString(FILENAME, selectedFile);

            data.savedState = bundle;

            return bundle;
        }

        /**
         * Toggles the action. Clicks while it is active stop it; clicks while it is idle start it
         * only if no host is locked.
         */
        public View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While active or any host is enqueued, a click stops the action: it posts a stop
                // event and asks the service to disconnect this action.
                if (data.isActive() || data.statuses.contains(Action.Status.ENQUEUED)) {
                    g.a.a.a.f().c(new ActionStopEvent(data.actionId));
                    Intent intent = new Intent(context, ActionsService.class);
                    intent.putExtra("actionId", data.actionId);
                    intent.putExtra("disconnect", true);
                    // The disconnect extra, together with actionId, tells the service which action
                    // to tear down.
                    context.startService(intent);
                } else {
                    // Check that all hosts of the action are allowed to run
                    boolean allowedToRun = true;
                    if (!FingerprintSupport.isUnlocked(activity)) {
                        for (int i = 0; i < data.hosts.size(); i++) {
                            // The loop stops at the first locked host, and one locked host blocks
                            // the whole action.
                            allowedToRun = isActionAllowed(i);
                            if (!allowedToRun) {
                                break;
                            }
                        }
                    }

                    if (allowedToRun) {
                        Intent intent = new Intent(context, ActionsService.class);
                        // saveState also refreshes data.savedState, so the service and the adapter
                        // both hold the same choices.
                        intent.putExtras(saveState());
                        context.startService(intent);

                        // Update hosts statuses
                        for (int i = 0; i < data.hosts.size(); i++) {
                            // Marking every host ENQUEUED and rebinding makes the form show as
                            // active. Its inputs are disabled and play turns into stop until the
                            // statuses change.
                            data.statuses.set(i, Action.Status.ENQUEUED);
                        }
                        ActionsAdapter.this.notifyDataSetChanged();
                    } else {
                        if (activity != null) {
                            // When any host is locked, a dialog is shown instead of starting the
                            // service. ActionsLockedCallback is given this adapter.
                            DialogUtils.showDialog(activity, R.string.hosts_locked2,
                                    new ActionsLockedCallback(ActionsAdapter.this));
                        }
                    }
                }
            }
        };

    }

}
