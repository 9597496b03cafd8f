/*
 * Drives a RecyclerView whose row 0 is an input form for choosing protocol, operation, command and
 * file, and whose other rows each show one host of the action model with its status, progress and
 * start/stop button. The form's choices live in ActionFormHolder fields. saveState copies them
 * into model.settings as a Bundle, and onBindViewHolder reads that Bundle back to rebuild the
 * spinners, command and file whenever the form is rebound. Spinner changes go through
 * ProtocolSelectListener and refreshOperation, which derive the ActionOperation, the command hint
 * and the select-button label. The restoring flag gates the command watcher so that text set
 * during a restore is not saved back, and hasFreeSlot limits which hosts may run without the
 * unlock feature.
 */
package app.action.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.TextWatcherAdapter;
import app.billing2.PurchaseRouter;
import app.callback.CompletionListener;
import app.callback.UriFileListener;
import app.common.HostsRepository;
import app.documents.Action;
import app.documents.ActionOperation;
import app.documents.Protocol;
import app.model2.Host;
import app.model2.HostGroup;
import app.ui.hosts.SettingsHolder;
import app.util2.Helpers;

import java.io.File;
import java.util.List;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.result.DirectoryPickerObserver;
import com.alsarex.adminhands.ui.activities.result.SingleFilePickerObserver;

public class ActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Activity activity;
    public final Action model;
    public final SettingsHolder host;
    public final DirectoryPickerObserver directoryPickerHost;
    public final SingleFilePickerObserver filePickerHost;
    /**
     * Set by onCreateViewHolder to the most recently created form holder; null until row 0 has
     * been created.
     */
    public ActionFormHolder formHolder;

    /**
     * Read when the form row is bound and handed to its KeyEditClickListener, so it must be set
     * before that bind for the form to use it.
     */
    public CompletionListener pendingListener = null;
    /**
     * False while onBindViewHolder pushes saved values into the form; the command watcher saves
     * state only when this is true, so restored text is not written back in the middle of a
     * restore.
     */
    public boolean restoring = false;

    public ActionsAdapter(Activity activity, SettingsHolder holder, Action model, DirectoryPickerObserver directoryPickerHost, SingleFilePickerObserver filePickerHost) {
        this.activity = activity;
        this.model = model;
        this.host = holder;
        this.directoryPickerHost = directoryPickerHost;
        this.filePickerHost = filePickerHost;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ActionHolder) {
            final ActionHolder actionHolder = (ActionHolder) holder;
            // Row 0 is the form, so host rows are shifted by one: adapter position 3 reads
            // model.hosts index 2 and the matching status, buffer and progress entries.
            final Host h = model.hosts.get(position - 1);
            actionHolder.nameView.setText(h.hostName);
            // A successful host that produced output shows its trimmed last output line instead of
            // a status label.
            if (model.getStatus(position - 1) == Action.Status.SUCCEED && model.buffers.get(position - 1) != null && model.buffers.get(position - 1).lastLine != null) {
                actionHolder.statusView.setText(model.buffers.get(position - 1).lastLine.trim());
            } else {
                String[] statuses = activity.getResources().getStringArray(com.alsarex.adminhands.R.array.actions_statuses_array);
                Action.Status selfStatus = model.getStatus(position - 1);
                // The label index is the status ordinal plus one, so ordinal 2 picks statuses[3];
                // it stays 0 only if the status matches no enum value, as with null.
                int index = 0;
                for (int i = 0; i < Action.Status.values().length; i++) {
                    if (selfStatus == Action.Status.values()[i]) {
                        index = i + 1;
                        break;
                    }
                }
                actionHolder.statusView.setText(statuses[index]);
            }
            TypedValue typedValue = new TypedValue();
            int statusResource;
            // The background colour is chosen by ordinal: 2 resolves the theme's success colour, 3
            // and 4 the failure colour, and anything else the process colour.
            switch (model.getStatus(position - 1).ordinal()) {
                case 2:
                    actionHolder.context.getTheme().resolveAttribute(R.attr.actionsActionBarSuccessColor, typedValue, true);
                    statusResource = typedValue.resourceId;
                    break;
                case 3:
                case 4:
                    actionHolder.context.getTheme().resolveAttribute(R.attr.actionsActionBarFailureColor, typedValue, true);
                    statusResource = typedValue.resourceId;
                    break;
                default:
                    actionHolder.context.getTheme().resolveAttribute(R.attr.actionsActionBarProcessColor, typedValue, true);
                    statusResource = typedValue.resourceId;
            }
            actionHolder.statusView.setBackgroundColor(activity.getResources().getColor(statusResource));
            actionHolder.statusView.setOnClickListener(new LogClickListener(actionHolder, position));
            // A maximum of 0 hides the bar; INVISIBLE keeps its space, so the row layout does not
            // shift.
            if (model.progressMaxList.get(position - 1) == 0) {
                actionHolder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                actionHolder.progressBar.setVisibility(View.VISIBLE);
                actionHolder.progressBar.setMax((int) ((long) model.progressMaxList.get(position - 1)));
                // Progress is divided by 1000 before display, so the progress list is on a scale
                // 1000 times that of the max list: 250000 shows as 250.
                actionHolder.progressBar.setProgress((int) (model.progressList.get(position - 1) / 1000));
            }
            if (model.isRunning(position - 1)) {
                actionHolder.startStopButton.setImageResource(R.drawable.ic_ac_stop);
            } else {
                actionHolder.startStopButton.setImageResource(R.drawable.ic_ac_play);
            }
            actionHolder.startStopButton.setOnClickListener(new ActionClickListener(actionHolder, position));
        } else if (holder instanceof ActionFormHolder) {
            final ActionFormHolder holderInstance = (ActionFormHolder) holder;
            // Captured once per bind; a later change to pendingListener reaches the form only
            // after the form is rebound.
            final CompletionListener listener = pendingListener;
            holderInstance.commandEdit.setHintTextColor(holderInstance.context.getResources().getColor(R.color.hint_grey));
            holderInstance.selectButton.setOnClickListener(new KeyEditClickListener(holderInstance, listener));
            ArrayAdapter<String> protocolAdapter = new ArrayAdapter<>(holderInstance.context,
                    com.alsarex.adminhands.R.layout.item_material_spinner_field_actions,
                    holderInstance.context.getResources().getStringArray(com.alsarex.adminhands.R.array.actions_protocol));
            protocolAdapter.setDropDownViewResource(com.alsarex.adminhands.R.layout.item_spinner_material);
            holderInstance.protocolSpinner.setAdapter(protocolAdapter);
            holderInstance.protocolSpinner.setOnItemSelectedListener(new ProtocolSelectListener(holderInstance, true));
            // Starts with protocol 0's operations; replaced below when saved settings name another
            // protocol.
            holderInstance.operationSpinner.setAdapter(holderInstance.createOperationAdapter(0));
            holderInstance.operationSpinner.setOnItemSelectedListener(new ProtocolSelectListener(holderInstance, false));
            holderInstance.playButton.setOnClickListener(holderInstance.selectButtonListener);
            // Cleared so that the setText calls below don't reach saveState through the command
            // watcher.
            holderInstance.adapter().restoring = false;
            // restore
            Bundle settings = holderInstance.adapter().model.settings;
            // A null or empty bundle restores nothing and leaves the spinners at their defaults.
            if (settings != null && !settings.isEmpty()) {
                // These keys must match the ones written by saveState.
                int protocolNum = settings.getInt("protocolN");
                // Tagging the spinner with the saved position lets ProtocolSelectListener ignore
                // the selection event this setSelection fires, so the restored command and file
                // are not wiped.
                holderInstance.protocolSpinner.setTag(com.alsarex.adminhands.R.id.pos, protocolNum);
                holderInstance.protocolSpinner.setSelection(protocolNum);

                int operationNum = settings.getInt("operationN");
                holderInstance.operation = (ActionOperation) settings.getSerializable("operation");
                holderInstance.operationSpinner.setTag(com.alsarex.adminhands.R.id.pos, operationNum);
                // The operation list depends on the protocol, so it is rebuilt for the saved
                // protocol before the saved operation position is selected.
                holderInstance.operationSpinner.setAdapter(holderInstance.createOperationAdapter(protocolNum));
                holderInstance.operationSpinner.setSelection(operationNum);

                String command = settings.getString("command");
                holderInstance.commandEdit.setText(command);

                holderInstance.selectedFile = settings.getString("selectedFile");
                // Only a non-empty path relabels the select button here; a URI-only selection gets
                // its label later from refreshOperation.
                if (holderInstance.selectedFile != null && !holderInstance.selectedFile.isEmpty()) {
                    holderInstance.selectButton.setText(new File(holderInstance.selectedFile).getName());
                }

                String uri = settings.getString("selectedFileUri");
                if (!TextUtils.isEmpty(uri))
                    holderInstance.selectedFileUri = Uri.parse(uri);
                else
                    holderInstance.selectedFileUri = null;
            }
            // From here on, user edits to the command are saved again.
            holderInstance.adapter().restoring = true;

            holderInstance.refreshOperation();

            // While any host is running or queued, the form inputs are locked and the play button
            // shows the stop icon.
            boolean running = holderInstance.adapter().model.hasRunningOrQueued();

            holderInstance.protocolSpinner.setEnabled(!running);
            holderInstance.operationSpinner.setEnabled(!running);
            holderInstance.commandEdit.setEnabled(!running);
            holderInstance.selectButton.setEnabled(!running);
            holderInstance.playButton.setImageResource(running ? R.drawable.ic_ac_stop : R.drawable.ic_ac_play);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to VIEW_TYPE_FORM (0) and every other position maps to 1, matching the
        // cases in onCreateViewHolder.
        switch (position) {
            case 0:
                return ActionFormHolder.VIEW_TYPE_FORM;
            default:
                return 1;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the form; with no hosts the list shows only the form.
        return model.hosts.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Keeps a reference to the form holder so that code outside binding can reach it.
                formHolder = new ActionFormHolder(Helpers.inflateView(parent, com.alsarex.adminhands.R.layout.item_action_form, parent, false), directoryPickerHost, filePickerHost);
                return formHolder;
            default:
                return new ActionHolder(Helpers.inflateView(parent, com.alsarex.adminhands.R.layout.item_action, parent, false));
        }
    }

    public class ActionFormHolder extends RecyclerView.ViewHolder {
        public final ActionsAdapter adapter = ActionsAdapter.this;
        /**
         * The view type that onCreateViewHolder builds for row 0.
         */
        public static final int VIEW_TYPE_FORM = 0;
        public final ImageView playButton;
        public final Spinner protocolSpinner;
        public final Spinner operationSpinner;
        public final EditText commandEdit;
        public final Button selectButton;
        public final Context context;
        public final View.OnClickListener selectButtonListener = new StartStopClickListener(this);
        public final DirectoryPickerObserver directoryPickerHost;
        public final SingleFilePickerObserver filePickerHost;
        public ActionOperation operation;
        /**
         * The current pick: selectedFile holds an absolute path from a file chooser and
         * selectedFileUri a document URI; pickFile sets one of them and nulls the other.
         */
        public String selectedFile;
        public Uri selectedFileUri;

        public ActionFormHolder(View itemView, DirectoryPickerObserver directoryPicker, SingleFilePickerObserver filePicker) {
            super(itemView);
            context = itemView.getContext();
            directoryPickerHost = directoryPicker;
            filePickerHost = filePicker;
            protocolSpinner = itemView.findViewById(com.alsarex.adminhands.R.id.spinner_protocol);
            operationSpinner = itemView.findViewById(com.alsarex.adminhands.R.id.spinner_operation);
            commandEdit = itemView.findViewById(com.alsarex.adminhands.R.id.action_command);
            selectButton = itemView.findViewById(com.alsarex.adminhands.R.id.action_select);
            playButton = itemView.findViewById(com.alsarex.adminhands.R.id.ac_play);
            if (commandEdit != null) {
                commandEdit.addTextChangedListener(new TextWatcherAdapter() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // While restoring is true, every keystroke rebuilds the settings bundle
                        // and syncs it through host.settings.syncModel.
                        if (adapter().restoring) {
                            saveState();
                            host.settings.syncModel(adapter().model);
                        }
                    }
                });
                commandEdit.setOnEditorActionListener(new EditorActionListener(this));
            }
        }

        /**
         * Snapshots the form into a new Bundle and also stores it as model.settings. The protocol
         * is looked up by spinner position in Protocol.values(), so the spinner entries must
         * follow that enum's order.
         */
        public final Bundle saveState() {
            Bundle b = new Bundle();
            int protocolNum = protocolSpinner.getSelectedItemPosition();
            b.putLong("actionId", model.number);
            b.putSerializable("protocol", Protocol.values()[protocolNum]);
            b.putInt("protocolN", protocolNum);
            b.putSerializable("operation", operation);
            b.putInt("operationN", operationSpinner.getSelectedItemPosition());
            b.putString("command", commandEdit.getText().toString());
            b.putString("selectedFile", selectedFile);
            b.putString("selectedFileUri", selectedFileUri == null ? null : selectedFileUri.toString());
            model.settings = b;
            return b;
        }

        /**
         * Clears the chosen file in the holder and, when the model has non-empty saved settings,
         * in that bundle too, so a later restore can't bring the old file back.
         */
        public static void clearSelection(ActionFormHolder h) {
            h.selectedFile = null;
            h.selectedFileUri = null;
            Bundle settings = h.outerAdapter().model.settings;
            if (settings != null && !settings.isEmpty()) {
                settings.putString("selectedFile", null);
                settings.putString("selectedFileUri", null);
                h.outerAdapter().model.settings = settings;
            }
        }

        /**
         * Derives the operation from the two spinner positions. Protocols 0 and 1 with operation 0
         * execute. Protocols 2 or 3 with operation 0, or protocol 0 with operation 1, upload.
         * Protocols 2 or 3 with operation 1, or protocol 0 with operation 2, download. Any other
         * pair leaves the operation, hint and button unchanged.
         */
        public final void refreshOperation() {
            int buttonTextId = 0;
            int protocolNum = protocolSpinner.getSelectedItemPosition();
            int operationNum = operationSpinner.getSelectedItemPosition();
            if (((protocolNum == 0) || (protocolNum == 1)) && (operationNum == 0)) {
                operation = ActionOperation.EXECUTE;
                commandEdit.setHint(com.alsarex.adminhands.R.string.actions_hint_execute);
                buttonTextId = com.alsarex.adminhands.R.string.actions_button_execute;
            } else if (((protocolNum == 2) || (protocolNum == 3)) && (operationNum == 0)
                    || ((protocolNum == 0) && (operationNum == 1))) {
                operation = ActionOperation.UPLOAD;
                // Protocol 3 gets its own upload hint.
                if (protocolNum == 3) {
                    commandEdit.setHint(com.alsarex.adminhands.R.string.actions_hint_upload_http);
                } else {
                    commandEdit.setHint(com.alsarex.adminhands.R.string.actions_hint_upload);
                }
                buttonTextId = com.alsarex.adminhands.R.string.actions_button_upload;
            } else if (((protocolNum == 2) || (protocolNum == 3)) && (operationNum == 1)
                    || ((protocolNum == 0) && (operationNum == 2))) {
                operation = ActionOperation.DOWNLOAD;
                commandEdit.setHint(com.alsarex.adminhands.R.string.actions_hint_download);
                buttonTextId = com.alsarex.adminhands.R.string.actions_button_download;
            }
            // The select button shows the picked file's name if there is one, and otherwise the
            // operation's default label.
            if (buttonTextId != 0) {
                selectButton.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(selectedFile) && selectedFileUri == null) {
                    selectButton.setText(buttonTextId);
                } else {
                    if (!TextUtils.isEmpty(selectedFile)) {
                        selectButton.setText(new File(selectedFile).getName());
                    } else {
                        final DocumentFile file;
                        final Context context = itemView.getContext();
                        // A download target is a directory picked as a tree URI, while other
                        // operations pick a single document, so the URI is read the same way it
                        // was picked.
                        if (operation == ActionOperation.DOWNLOAD)
                            file = DocumentFile.fromTreeUri(context, selectedFileUri);
                        else
                            file = DocumentFile.fromSingleUri(context, selectedFileUri);
                        selectButton.setText(file.getName());
                    }
                }
            }
        }

        /**
         * Opens a directory picker for downloads and a single-file picker for everything else; the
         * result arrives through the listener below, which stores the pick and relabels the
         * button.
         */
        public final void pickFile() {
            final UriFileListener resultListener = new UriFileListener() {
                @Override
                public void onUriPicked(Uri uri) {
                    selectedFile = null;
                    final Context context = itemView.getContext();
                    if (context != null) {
                        // Persistable read and write permission keeps the URI usable after the app
                        // restarts.
                        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        selectedFileUri = uri;
                        final DocumentFile file;
                        if (operation == ActionOperation.DOWNLOAD)
                            file = DocumentFile.fromTreeUri(context, uri);
                        else
                            file = DocumentFile.fromSingleUri(context, uri);
                        showName(file.getName());
                    }
                }

                @Override
                public void onFilePicked(File file) {
                    selectedFileUri = null;
                    selectedFile = file.getAbsolutePath();
                    showName(file.getName());
                }

                private void showName(String name) {
                    selectButton.setText(name);
                    // For execute, the picked file becomes the command as a relative path built
                    // from "./" and the file name.
                    if (operation == ActionOperation.EXECUTE) {
                        String path = Helpers.concat2("./", name);
                        commandEdit.setText(path);
                    }
                }
            };
            if (operation == ActionOperation.DOWNLOAD) {
                directoryPickerHost.showPicker(itemView.getContext(), resultListener);
            } else {
                filePickerHost.pickFile(itemView.getContext(), null, null, resultListener);
            }
        }

        /**
         * Looks up the string array whose name is built from "actions_action" and the protocol
         * number through Helpers.concatStringInt, so each protocol position needs a matching array
         * resource.
         */
        public final ArrayAdapter<String> createOperationAdapter(int protocolNum) {
            int operationsRes = context.getResources().getIdentifier(Helpers.concatStringInt("actions_action", protocolNum), "array", context.getPackageName());
            String[] operationsArray = context.getResources().getStringArray(operationsRes);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                    com.alsarex.adminhands.R.layout.item_material_spinner_field_actions,
                    operationsArray);
            adapter.setDropDownViewResource(com.alsarex.adminhands.R.layout.item_spinner_material);
            return adapter;
        }

        private ActionsAdapter outerAdapter() {
            return ActionsAdapter.this;
        }

        final ActionsAdapter adapter() {
            return ActionsAdapter.this;
        }
    }

    public class ActionHolder extends RecyclerView.ViewHolder {
        public final ActionsAdapter adapter = ActionsAdapter.this;
        public final TextView nameView;
        public final TextView statusView;
        public final ProgressBar progressBar;
        public final ImageView startStopButton;
        public final Context context;

        public ActionHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            nameView = itemView.findViewById(R.id.name);
            statusView = itemView.findViewById(com.alsarex.adminhands.R.id.status);
            progressBar = itemView.findViewById(com.alsarex.adminhands.R.id.progress);
            startStopButton = itemView.findViewById(com.alsarex.adminhands.R.id.start_stop);
        }
    }

    // Without the unlock feature, only the first five hosts across all groups are allowed.
    public final boolean hasFreeSlot(int position) {
        // With the unlock feature, every host has a slot.
        if (PurchaseRouter.hasUnlockFeature(activity))
            return true;

        // Here position indexes model.hosts directly, without the form-row offset used in
        // onBindViewHolder.
        long hostId = model.hosts.get(position).id;
        List<HostGroup> hostGroups = HostsRepository.cachedModel.groups;
        boolean found = false;
        int count = 0;
        // Walks the groups in order and counts hosts until the target id is met, so count holds
        // how many hosts come before it. For example, a host that is sixth overall is met with
        // count 5, found becomes true, and the method returns false.
        iterateHostGroups:
        for (int group = 0; group < hostGroups.size(); group++) {
            List<Host> hosts = hostGroups.get(group).hosts;
            // Null or empty groups add nothing to the count.
            if (hosts == null || (hosts.size() == 0))
                continue;

            for (int h = 0; h < hosts.size(); h++) {
                if (hosts.get(h).id == hostId) {
                    if (count >= 5) {
                        found = true;
                        break iterateHostGroups;
                    }
                }
                count++;
            }
        }

        // A host id that appears in no group also gets a slot.
        return !found;
    }
}
