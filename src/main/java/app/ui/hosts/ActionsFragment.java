/*
 * Shows a horizontal strip of saved actions above a detail list for the selected action, and lets
 * the user pick, swipe away and restore actions. Startup runs onCreateView, then onViewCreated,
 * which sets up the file pickers and then either loads hosts or calls dismiss. dismiss loads the
 * action stack if it has not been read, or goes straight to refresh, which chooses or creates the
 * current action and builds both lists. The ActionStack singleton holds the actions, while the
 * strip adapter keeps its own sorted list that removal and undo edit alongside it. Bus events for
 * progress, status and interrupts redraw the detail list while the fragment is resumed, and
 * pausing or saving state writes the stack to file.
 */
package app.ui.hosts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultRegistry;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.actions.ActionsService;
import com.alsarex.adminhands.ui.activities.result.DirectoryPickerObserver;
import com.alsarex.adminhands.ui.activities.result.SingleFilePickerObserver;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.HostsRepository;
import app.documents.Action;
import app.documents.ActionStack;
import app.documents.Protocol;
import app.billing2.PurchaseRouter;
import app.model.Cursor2;
import app.model.Range;
import app.model.Segment;
import app.model2.Host;
import app.model2.HostGroup;
import app.filter.ElevatingTouchCallbackB;
import app.filter.ItemMoveCallback;
import app.callback.CompletionListener;
import app.callback.Completable;
import app.callback.Dismissable;
import app.callback.Refreshable;
import app.billing.PermissionHelper;
import app.util.dialog.SimpleDialog;
import app.util2.Helpers;
import app.bus.BusProvider;
import com.squareup.otto.Subscribe;

import me.syvavik.common.logger.Logger;
import me.syvavik.common.widgets.HeaderBar;

public class ActionsFragment extends Fragment implements ItemMoveCallback, Dismissable, Refreshable {
    /**
     * Number of the action to show. An intent value of 0 means none was asked for, and refresh
     * then falls back to the first sorted action or makes a new one.
     */
    public long actionId = -1;
    public DirectoryPickerObserver directoryPicker = null;
    public SingleFilePickerObserver filePicker = null;

    /**
     * Set from the createNew intent extra. When true, refresh skips the fallback to an existing
     * action, so an actionId of 0 leads to a new action.
     */
    public boolean creatingNew;

    public RecyclerView.LayoutManager actionsLayoutManager;

    /**
     * Handed to each detail adapter that setupLists builds, so every rebuild reuses the same
     * holder bound to this fragment.
     */
    public final SettingsHolder adapterCallback = new SettingsHolder(this);

    /**
     * Action shown in the detail list; refresh and selectAction replace it. The bus handlers
     * compare its number with the event's to decide whether to redraw.
     */
    public Action currentAction;

    public HeaderBar headerBar;

    public RecyclerView listView;
    public RecyclerView.LayoutManager listLayoutManager;
    public app.action.ui.ActionsAdapter listAdapter;
    public RecyclerView actionsView;
    public RelativeLayout fragmentLayout;

    /**
     * Last action removed by removeAction, kept so the snackbar's undo can put it back. Undo
     * clears it, so a second tap restores nothing.
     */
    public Action removedAction;
    /**
     * Position of the current action in the strip adapter's list. Binding uses it to pick the
     * highlight colour, and removal and undo shift it so it keeps pointing at the same action.
     */
    public int selectedIndex;

    /**
     * Bundle given to onCreateView. If it holds selectedAction, refresh restores the selection
     * from it instead of reading the intent.
     */
    public Bundle savedState;

    /**
     * Reached through the ItemMoveCallback that this fragment passes to the strip's touch
     * callback. Only strip holders lead to removal, of the action at toPosition, using both its
     * number and its position.
     */
    @Override
    public void onItemMoved(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition) {
        if (viewHolder instanceof ActionsAdapter.ActionViewHolder) {
            this.removeAction(actionsAdapter.actions.get(toPosition).number, toPosition);
        }
    }

    @Override
    public void dismiss() {
        // The hosts' load callback can arrive after the fragment is detached; loading the stack
        // then would give it an empty stack in place of the saved one.
        if (getActivity() == null) return;
        // A null map means the stack has not been read yet, so it is loaded with this fragment
        // passed along; otherwise the lists are built right away.
        if (ActionStack.INSTANCE.actions == null) {
            ActionStack.INSTANCE.loadFromFile(getActivity(), this);

        } else {
            refresh();
        }
    }

    /**
     * Interrupt event: event.offset carries the action number, and event.index a host index or -1
     * for all hosts. Each affected host is set to INTERRUPTED with its progress and maximum
     * zeroed.
     */
    @Subscribe
    public void eventActionInterruptAttempt(Cursor2 event) {
        Action.Status s = Action.Status.INTERRUPTED;
        // Nothing can be updated until the stack has been loaded.
        if (ActionStack.INSTANCE.actions == null) return;
        // removeAction takes the action out of the stack before posting this event type, so the
        // lookup can miss. The else branch then updates currentAction directly when the numbers
        // match.
        Action myAction = ActionStack.INSTANCE.getAction(event.offset);
        if (myAction != null) {
            // An index of -1 means the whole action. Every host's progress is cleared, but only
            // while some host still reports running or waits in the queue.
            if (event.index == -1) {
                for (int i = 0; i < myAction.hosts.size(); i++) {
                    if (myAction.hasRunningOrQueued()) {
                        myAction.setProgress(i, 0);
                        myAction.setProgressMax(i, 0);
                        myAction.statuses.set(i, s);
                    }
                }
            } else {
                myAction.statuses.set(event.index, s);
                myAction.setProgress(event.index, 0);
                myAction.setProgressMax(event.index, 0);
            }
            // Keeps currentAction pointing at the stack's object for this number, so the detail
            // list and the stack agree.
            if (event.offset == currentAction.number) {
                currentAction = myAction;
            }
        } else if (event.offset == currentAction.number) {
            if (event.index == -1) {
                for (int i = 0; i < currentAction.hosts.size(); i++) {
                    if (currentAction.hasRunningOrQueued()) {
                        currentAction.setProgress(i, 0);
                        currentAction.setProgressMax(i, 0);
                        currentAction.statuses.set(i, s);
                    }
                }
            } else {
                currentAction.statuses.set(event.index, s);
                currentAction.setProgress(event.index, 0);
                currentAction.setProgressMax(event.index, 0);
            }
        }
        Logger.debug("INTERRUPT");
        // Redraws the whole detail list, since one row or all host rows may have changed.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Progress for the current action redraws one detail row, at event.length + 1; for example, a
     * length of 0 redraws row 1 and leaves row 0 untouched. Events for other actions, or events
     * that arrive before the list exists, are dropped.
     */
    @Subscribe
    public void eventActionProgress(Range event) {
        if (currentAction == null) return;
        if (listAdapter == null) return;
        if (event.start != currentAction.number) return;
        listAdapter.notifyItemChanged(event.length + 1);
    }

    /**
     * Works like the progress handler but also redraws row 0, so a status change updates both its
     * own row and the top row of the detail list.
     */
    @Subscribe
    public void eventActionStatus(Segment event) {
        if (currentAction == null) return;
        if (listAdapter == null) return;
        if (event.start != currentAction.number) return;
        listAdapter.notifyItemChanged(event.length + 1);
        listAdapter.notifyItemChanged(0);
    }

    /**
     * Chooses the action to show, checks the free-version host limit, then builds the header, the
     * detail list and the strip. It runs again on each dismiss once the stack is loaded, and each
     * run recreates both adapters.
     */
    @Override
    public void refresh() {
        if (getActivity() == null) return;
        int selectedAction = 0;
        // After a recreation, the stored strip position is mapped back to an action number through
        // the sorted list. Creating a new action is turned off so that the restored action is
        // shown.
        if (savedState != null && savedState.containsKey("selectedAction")) {
            selectedAction = savedState.getInt("selectedAction");
            selectedIndex = selectedAction;
            List<Action> actions = ActionStack.INSTANCE.getSortedActions();
            actionId = actions.get(selectedAction).number;
            creatingNew = false;
        } else {
            // On a fresh start the intent names the action, giving 0 when the extra is absent, and
            // may ask for a new one.
            actionId = getActivity().getIntent().getLongExtra("actionsNumber", 0);
            creatingNew = getActivity().getIntent().getBooleanExtra("createNew", false);
        }

        boolean showFullVersionMessage = true;
        // Without the unlock feature, hosts are counted across all groups in order, checked or
        // not, and a checked host met after five have been counted trips the limit. For example,
        // if the sixth host is the first checked one, the counter is 5 when it is reached, so the
        // dialog is shown.
        if (!PurchaseRouter.INSTANCE.hasUnlockFeature(getContext())) {
            List<HostGroup> groups = HostsRepository.cachedModel.groups;
            int hosts = 0;
            for (int j = 0; j < groups.size(); j++) {
                HostGroup g = groups.get(j);
                List<Host> groupHosts = g.hosts;
                if (groupHosts == null || groupHosts.size() == 0) continue;
                for (int i = 0; i < groupHosts.size(); i++) {
                    if (hosts >= 5 && groupHosts.get(i).checked) {
                        showFullVersionMessage = false;
                        break; // free versions has a limit
                    }
                    hosts++;
                }
                if (!showFullVersionMessage) {
                    break; // both loops
                }
            }
        }
        // When the limit is hit, only the purchase question is shown and refresh stops, so no
        // lists or header listeners are set up.
        if (!showFullVersionMessage) {
            Activity activity = getActivity();
            if (activity == null) return; // fragment closed, but refresh triggered;
            SimpleDialog.showQuestion(activity, R.string.hosts_locked2, new SimpleDialog.InputListener() {
                @Override
                public void onPositive(AlertDialog dialog, String value) {
                    dialog.dismiss();
                    PurchaseRouter.INSTANCE.openPurchaseScreen(activity);
                }

                @Override
                public void onNegative(AlertDialog dialog, String value) {
                    dialog.dismiss();
                }
            });
            return;
        }
        long lastId = actionId;
        // With no explicit action and no request for a new one, the first sorted action is shown.
        if (!creatingNew && lastId == 0 && ActionStack.INSTANCE.size() > 0) {
            List<Action> actions = ActionStack.INSTANCE.getSortedActions();
            lastId = actions.get(0).number;
        }

        // A value still at 0 here means either a new action was asked for or the stack is empty. A
        // new action is then made with the next id and the chosen hosts, added to the stack and
        // saved at once.
        if (lastId == 0) {
            lastId = ActionStack.nextId();

            ArrayList<Host> hosts = new ArrayList<>();
            for (HostGroup group : HostsRepository.cachedModel.groups) {
                List<Host> groupHosts = group.hosts;
                if (groupHosts == null || groupHosts.size() == 0) continue;
                // A group marked selected contributes all of its hosts, whatever their own
                // checked flags say.
                if (group.selected) {
                    hosts.addAll(groupHosts);
                    continue;
                }
                for (Host host : groupHosts) {
                    if (host.checked) hosts.add(host);
                }
            }

            currentAction = new Action(lastId, hosts);
            // The stack size before adding marks the position just past the existing entries.
            selectedIndex = ActionStack.INSTANCE.size();

            ActionStack.INSTANCE.addAction(currentAction);
            ActionStack.INSTANCE.saveToFile(getActivity(), null);

        } else {
            currentAction = ActionStack.INSTANCE.getAction(lastId);
            // An id not found in the stack cannot be shown, so the user gets a toast and the
            // activity closes.
            if (currentAction == null) {
                Toast.makeText(getActivity(), R.string.actions_unavailable, Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
        }

        headerBar.setOnBackClickListener(new FinishActivityClickListener(this));
        headerBar.setActionButton(com.alsarex.adminhands.R.drawable.ic_action_disconnect, new ItemClickListener2(this));

        // The detail list is built before the strip so that listAdapter exists when it is
        // registered on the bus below.
        setupLists();

        actionsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);

        actionsAdapter = new ActionsAdapter();

        actionsView.setHasFixedSize(true);
        actionsView.setLayoutManager(actionsLayoutManager);
        actionsView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        actionsView.setAdapter(actionsAdapter);
        actionsView.setItemAnimator(new DefaultItemAnimator());
        actionsView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // swiping an action up removes it
        ElevatingTouchCallbackB callback = new ElevatingTouchCallbackB(0, ItemTouchHelper.UP, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(actionsView);

        BusProvider.getInstance().register(listAdapter);
    }

    /**
     * Builds a new detail adapter for currentAction with the pickers from onViewCreated, then
     * attaches it to listView if that view exists. Each call replaces listAdapter, so callers such
     * as selectAction get a fresh list for the new action.
     */
    public final void setupLists() {
        listLayoutManager = new LinearLayoutManager(getActivity());
        listAdapter = new app.action.ui.ActionsAdapter(getActivity(), adapterCallback, currentAction, directoryPicker, filePicker);

        final Activity activity = getActivity();
        if (activity == null) return;

        // When the adapter has pending work, storage permission is requested first. The work
        // itself runs only from onUnavailable; onPermissionRequested asks for the missing
        // permissions, and a shown rationale does nothing.
        listAdapter.pendingListener = new CompletionListener() {
            @Override
            public void onCompleted(final Completable completable) {
                PermissionHelper.INSTANCE.requestStoragePermission(activity, new PermissionHelper.PermissionListener() {
                    @Override
                    public void onUnavailable() {
                        completable.run();
                    }

                    @Override
                    public void onPermissionRequested() {
                        PermissionHelper.INSTANCE.requestMissingPermissions(getActivity());
                    }

                    @Override
                    public void onRationaleShown() {
                        // no action
                    }
                });
            }
        };

        if (listView != null) {
            listView.setHasFixedSize(true);
            listView.setLayoutManager(listLayoutManager);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(listAdapter);
            listView.invalidate();
        }
    }

    /**
     * Keeps the form's edits in the stack and redraws the action's strip item.
     */
    public void syncModel(Action action) {
        ActionStack.INSTANCE.addAction(action);
        if (actionsAdapter != null) {
            // Redraws only the strip item at selectedIndex, whose label is built from the action's
            // settings.
            actionsAdapter.notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Switches the detail view to another action, and returns early for the same action so its
     * list is not rebuilt. selectedIndex is not changed here; the caller must set it, as
     * removeAction does. A null action only shows a toast.
     */
    public void selectAction(Action action) {
        if (action != null) {
            if (action.equals(currentAction)) return;

            currentAction = action;
            headerBar.setOnBackClickListener(new FinishActivityClickListener(this));
            headerBar.setActionButton(com.alsarex.adminhands.R.drawable.ic_action_disconnect, new ItemClickListener2(this));

            setupLists();
        } else {
            Toast.makeText(getActivity(), R.string.actions_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes an action from the stack and from the strip, tells the service to disconnect it,
     * fixes the selection and offers an undo snackbar. If no actions are left, the activity closes
     * instead.
     */
    public final void removeAction(long actionNumber, final int actionPosition) {
        removedAction = ActionStack.INSTANCE.getAction(actionNumber);
        HashMap<Long, Action> actions = ActionStack.INSTANCE.actions;
        if (actions != null) {
            actions.remove(actionNumber);
        }

        // Posts an interrupt event for this action number so the detail list marks it stopped.
        BusProvider.getInstance().post(new Cursor2(actionNumber));

        // The service receives the action number and a disconnect flag.
        Intent intent = new Intent(getActivity(), ActionsService.class);
        intent.putExtra("actionId", actionNumber);
        intent.putExtra("disconnect", true);
        getActivity().startService(intent);

        // The position comes from the touch callback, so it is checked against the strip list. The
        // range change after removal makes later items rebind, so their click listeners get their
        // new positions.
        if (actionPosition >= 0 && actionPosition < actionsAdapter.actions.size()) {
            actionsAdapter.actions.remove(actionPosition);
            actionsAdapter.notifyItemRemoved(actionPosition);
            actionsAdapter.notifyItemRangeChanged(0, actionsAdapter.actions.size());
        }

        // This count comes from the stack map, not from the strip list.
        if (ActionStack.INSTANCE.size() == 0) {
            getActivity().finish();

        } else {
            // Keeps the selection on the same action: with item 3 selected and item 1 removed, the
            // selection becomes 2. Removing the selected item moves the selection to position 0
            // and shows that action.
            if (selectedIndex > actionPosition) {
                selectedIndex--;

            } else if (selectedIndex == actionPosition) {
                selectedIndex = 0;
                if (actionsAdapter.actions.size() > 0) {
                    selectAction(actionsAdapter.actions.get(selectedIndex));
                }
            }

            final Snackbar snackbar = Snackbar.make(fragmentLayout, R.string.actions_action_removed, Snackbar.LENGTH_LONG);
            snackbar.setAction(com.alsarex.adminhands.R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undo reinserts the action before the first entry with a larger number, or at
                    // the end. For example, with numbers 2, 5 and 9, a removed action numbered 7
                    // goes to index 2.
                    if (removedAction != null) {
                        int index = 0;
                        if (actionsAdapter.actions.size() > 0) {
                            index = actionsAdapter.actions.size();
                            for (int i = 0; i < actionsAdapter.actions.size(); i++) {
                                if (removedAction.number < actionsAdapter.actions.get(i).number) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        ActionStack.INSTANCE.addAction(removedAction);
                        if (index >= 0 && index <= actionsAdapter.actions.size()) {
                            actionsAdapter.actions.add(index, removedAction);
                            actionsAdapter.notifyItemInserted(index);
                            actionsAdapter.notifyItemRangeChanged(0, actionsAdapter.actions.size());
                        }

                        // An insert at or before the selection pushes the selection one place to
                        // the right.
                        if (selectedIndex >= index) {
                            selectedIndex++;
                        }

                        removedAction = null;
                    }
                }
            });

            // The undo button takes the theme's selected-item colour and the message takes the app
            // grey. The background is made partly see-through, at 220 of 255.
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(com.alsarex.adminhands.R.attr.menuItemActionColorSelected, typedValue, true);
            int snackbarActionTextColor = typedValue.data;
            ((TextView) ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView())
                .setTextColor(snackbarActionTextColor);
            ((TextView) snackbar.getView().findViewById(com.alsarex.adminhands.R.id.snackbar_text))
                .setTextColor(getResources().getColor(com.alsarex.adminhands.R.color.app_grey));
            snackbar.getView().getBackground().setAlpha(220);
            // Tapping the bar outside the undo button just closes it.
            snackbar.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actions, container, false);

        headerBar = view.findViewById(com.alsarex.adminhands.R.id.header);
        listView = view.findViewById(com.alsarex.adminhands.R.id.list);
        actionsView = view.findViewById(com.alsarex.adminhands.R.id.actions);
        fragmentLayout = view.findViewById(R.id.fragment_actions);

        savedState = savedInstanceState;
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Matches the register in onResume, so bus events stop while the fragment is not in front.
        BusProvider.getInstance().unregister(this);
        // No detail adapter exists when refresh stopped at the free-version dialog.
        if (listAdapter != null) BusProvider.getInstance().unregister(listAdapter);

        // The stack is written on every pause so that removals and edits reach the file.
        ActionStack.INSTANCE.saveToFile(getActivity(), null);
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getInstance().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the form's current values into the action before saving, or clears its settings
        // when there is no form. The action number is also put in the activity's intent for the
        // next start.
        if (currentAction != null) {
            currentAction.settings =
                listAdapter.formHolder != null ? listAdapter.formHolder.saveState() : null;

            ActionStack.INSTANCE.addAction(currentAction);

            getActivity().getIntent().putExtra("actionsNumber", currentAction.number);
        }
        super.onSaveInstanceState(outState);

        // Read back by refresh through the bundle kept in onCreateView.
        outState.putInt("selectedAction", selectedIndex);

        ActionStack.INSTANCE.saveToFile(getActivity(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The pickers are created here, before dismiss or the host load can reach refresh, because
        // setupLists passes them to each detail adapter.
        ComponentActivity activity = getActivity();
        if (activity != null) {
            ActivityResultRegistry registry = activity.getActivityResultRegistry();
            DirectoryPickerObserver directoryObserver = new DirectoryPickerObserver(registry, activity);
            getLifecycle().addObserver(directoryObserver);
            directoryPicker = directoryObserver;
            SingleFilePickerObserver fileObserver = new SingleFilePickerObserver(registry, activity);
            getLifecycle().addObserver(fileObserver);
            filePicker = fileObserver;
        }
        // When no hosts are cached they are loaded first, with this fragment passed to the loader;
        // otherwise loading continues at dismiss.
        if (HostsRepository.cachedModel == null) {
            HostsRepository.INSTANCE.loadHosts(getActivity(), this);
        } else {
            dismiss();
        }
    }

    /**
     * Adapter for the horizontal strip, with one item per action. An item is highlighted when it
     * sits at selectedIndex, and its click and long-click listeners get the action and its
     * position.
     */
    public class ActionsAdapter extends RecyclerView.Adapter {
        public final ActionsFragment owner = ActionsFragment.this;

        /**
         * Snapshot of the sorted stack, taken when the adapter is built. removeAction and undo
         * edit this list and the stack separately.
         */
        public final List<Action> actions = ActionStack.INSTANCE.getSortedActions();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = Helpers.inflateView(parent, R.layout.item_menu_action, parent, false);

            return new ActionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
            final Action action = actions.get(position);

            // Missing or empty settings leave protocol 0, which selects Protocol.values()[0], and
            // an empty command. getString can return null, which the isEmpty check below handles.
            Bundle settings = action.settings;
            int protocolNumber = 0;
            String command = "";
            String protocolName = "";
            String host = "";
            if (settings != null && !settings.isEmpty()) {
                protocolNumber = settings.getInt("protocolN");
                command = settings.getString("command");
            }
            // Protocol numbers outside the enum, or values without a case, leave the name empty.
            if (protocolNumber >= 0 && protocolNumber < Protocol.values().length) {
                switch (Protocol.values()[protocolNumber]) {
                    case SSH:
                        protocolName = "SSH/SFTP";
                        break;
                    case FTP:
                        protocolName = "FTP";
                        break;
                    case TELNET:
                        protocolName = "TELNET";
                        break;
                    case HTTP:
                        protocolName = "HTTP";
                        break;
                }
            }
            // Host names are joined with commas and then shortened by abbreviate, so a list longer
            // than 16 characters shows only its start.
            if (action.hosts.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < action.hosts.size(); i++) {
                    sb.append(action.hosts.get(i).hostName);
                    if (i + 1 < action.hosts.size()) {
                        sb.append(", ");
                    }
                }
                host = abbreviate(sb.toString());
            }
            // The host and command parts are each put after a "\n" only when they are non-empty.
            if (!TextUtils.isEmpty(host)) {
                host = Helpers.concat2("\n", host);
            }
            if (!TextUtils.isEmpty(command)) {
                command = Helpers.newBuilderString("\n").append(abbreviate(command)).toString();
            }
            // Both colours are resolved from the theme on every bind.
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getActivity().getTheme();
            theme.resolveAttribute(com.alsarex.adminhands.R.attr.menuItemActionColor, typedValue, true);
            int actionColor = typedValue.data;
            TypedValue typedValue2 = new TypedValue();
            theme.resolveAttribute(com.alsarex.adminhands.R.attr.menuItemActionColorSelected, typedValue2, true);
            int actionColorSelected = typedValue2.data;
            if (selectedIndex == position) {
                actionViewHolder.foregroundView.setBackgroundColor(actionColorSelected);
            } else {
                actionViewHolder.foregroundView.setBackgroundColor(actionColor);
            }

            actionViewHolder.actionText.setText(protocolName + host + command);
            // The listeners capture the bound position, which is why removeAction and undo notify
            // a range change to keep it current.
            actionViewHolder.foregroundView.setOnClickListener(new SelectItemClickListener(this, action, position));
            actionViewHolder.foregroundView.setOnLongClickListener(new GroupLongClickListener2(this, action, position));
        }

        @Override
        public int getItemCount() {
            return actions.size();
        }

        public void refreshItem(int position) {
            notifyItemChanged(position);
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public TextView actionText;
            public View foregroundView;

            public ActionViewHolder(View itemView) {
                super(itemView);

                actionText = itemView.findViewById(R.id.actionText);

                itemView.findViewById(R.id.view_background);

                foregroundView = itemView.findViewById(R.id.view_foreground);
            }
        }

        /**
         * A string longer than 16 characters has its first 16 passed with "..." to concat2; a
         * shorter string is returned unchanged.
         */
        public final String abbreviate(String s) {
            if (s.length() > 16) {
                s = Helpers.concat2(s.substring(0, 16), "...");
            }
            return s;
        }
    }

    /**
     * Strip adapter, created in refresh. removeAction and onItemMoved read its list.
     */
    public ActionsAdapter actionsAdapter;
}
