/*
 * Shows one stored Action's form list beside a horizontal menu of all stored actions, and lets the
 * user swipe an action away with an undo snackbar. Setup runs as a chain: onResume loads hosts if
 * needed, onHostsLoaded loads actions if needed, and onActionsLoaded picks or creates the current
 * action, may stop at a lock dialog, and then builds both lists. currentAction, selectedIndex and
 * removedAction are shared by the list setup, the swipe removal, its undo and the bus event
 * handlers. Actions live in the ActionsStore singleton, which is saved on pause and on state save.
 */
package com.alsarex.adminhands.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.admin.core.AppState;
import app.admin.core.HostLoader;
import app.admin.core.actions.Action;
import app.admin.core.actions.ActionsStore;
import app.admin.core.actions.Protocol;
import app.admin.core.events.ActionInterruptEvent;
import app.admin.core.events.ActionProgressEvent;
import app.admin.core.events.ActionStatusEvent;
import app.admin.core.listeners.ActionsLoadListener;
import app.admin.core.listeners.HostSelectionListener;
import app.admin.core.model.Host;
import app.admin.core.model.HostGroup;
import app.admin.core.security.FingerprintSupport;
import app.admin.core.tools.WindowHelper;
import app.admin.core.ui.fragments.ActionClickListener;
import app.admin.core.ui.fragments.ActionLongClickListener;
import app.admin.core.ui.fragments.DisconnectClickListener;
import app.admin.core.ui.fragments.HeaderBackListener;
import app.admin.core.ui.swipe.SwipeCallback;
import app.admin.core.ui.swipe.SwipeListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.actions.ActionsService;
import com.alsarex.adminhands.ui.adapters.ActionsAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import lib.common.util.dialogs.DialogUtils;

import me.syvavik.common.logger.Logger;
import me.syvavik.common.ui.ProtectedFragmentActivity;
import me.syvavik.common.widgets.HeaderBar;

import shared.events.bus.BusProvider;

public class ActionsFragment extends Fragment implements SwipeListener, HostSelectionListener, ActionsLoadListener {
    @BindView(R.id.actions)
    public RecyclerView mActions;

    @BindView(R.id.list)
    public RecyclerView mList;

    @BindView(R.id.header)
    public HeaderBar mHeaderBar;

    @BindView(R.id.fragment_actions)
    public RelativeLayout mRelativeLayout;

    public RecyclerView.LayoutManager actionsLayoutManager;
    public ActionMenuAdapter actionsAdapter;

    public RecyclerView.LayoutManager listLayoutManager;
    public ActionsAdapter listAdapter;

    /**
     * Menu position of the highlighted action. removeAction and its undo shift it so it keeps
     * pointing at the same row, and it is saved under "selectedAction".
     */
    public int selectedIndex;
    /**
     * Read from the intent's "createNew" extra. When true, a requested id of 0 is not replaced by
     * the first stored action, so a fresh action is built.
     */
    public boolean createNew;

    public Action currentAction;
    /**
     * Held between a swipe removal and the snackbar undo, and cleared after the undo so a second
     * tap does nothing.
     */
    public Action removedAction;

    /**
     * Kept from onCreateView because the saved index is only read later in onActionsLoaded, after
     * hosts and actions finish loading.
     */
    public Bundle savedState;

    /**
     * Stays -1 until onActionsLoaded sets it; there, 0 means no specific action was requested.
     */
    public long actionId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_actions, container, false);
        ButterKnife.bind(this, rootView);

        savedState = savedInstanceState;

        // Assumes the hosting activity is a ProtectedFragmentActivity. Its protectionEnabled flag
        // is cleared before WindowHelper.apply runs.
        ProtectedFragmentActivity activity = (ProtectedFragmentActivity) getActivity();
        if (activity != null) {
            activity.protectionEnabled = false;
            WindowHelper.apply(activity, activity);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Runs only while an action is shown. The form holder's saved state, or null when there is
        // no form holder, is stored on the action, and the action is put back into the store.
        if (currentAction != null) {
            ActionsAdapter.FormHolder holder = listAdapter.formHolder;
            Bundle state = null;
            if (holder != null) {
                state = holder.saveState();
            }
            currentAction.state = state;
            ActionsStore.INSTANCE.putAction(currentAction);

            // The id goes into the activity intent under "actionsNumber", the same extra
            // onActionsLoaded reads when there is no saved index.
            getActivity().getIntent().putExtra("actionsNumber", currentAction.id);
        }

        super.onSaveInstanceState(savedInstanceState);
        // onActionsLoaded reads this back as an index into ActionsStore.getActions().
        savedInstanceState.putInt("selectedAction", selectedIndex);

        ActionsStore.INSTANCE.saveActions(getActivity(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState appState = AppState.INSTANCE;
        // Start of the load chain. If hosts are already present it goes straight to onHostsLoaded;
        // otherwise loadHosts receives a HostLoader built around this fragment.
        if (appState.hostsData == null) {
            appState.loadHosts(getActivity(), new HostLoader(appState, this));
        } else {
            onHostsLoaded();
        }

        BusProvider.getInstance().d(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().f(this);
        BusProvider.getInstance().f(listAdapter);

        ActionsStore.INSTANCE.saveActions(getActivity(), null);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Only rows of the action menu are handled; the touch helper is attached to mActions with
        // direction ItemTouchHelper.UP. The adapter position is turned into an action id because
        // removeAction needs both.
        if (viewHolder instanceof ActionMenuAdapter.ActionViewHolder) {
            final long itemId = actionsAdapter.actions.get(position).id;
            removeAction(itemId, position);
        }
    }

    @Override
    public void onActionsLoaded() {
        // A saved index takes priority over intent extras. The saved path always clears createNew,
        // so the stored action at that index is reopened.
        if (savedState != null && savedState.containsKey("selectedAction")) {
            selectedIndex = savedState.getInt("selectedAction");
            actionId = ((Action) ActionsStore.INSTANCE.getActions().get(selectedIndex)).id;
            createNew = false;
        } else {
            // With no saved state, a missing "actionsNumber" extra yields 0. Later that means the
            // first stored action, or a new one if there are none or createNew is set.
            actionId = getActivity().getIntent().getLongExtra("actionsNumber", 0);
            createNew = getActivity().getIntent().getBooleanExtra("createNew", false);
        }

        boolean auth = FingerprintSupport.isUnlocked(getContext());

        // When not unlocked, hosts are counted in order across all non-empty groups, and the check
        // fails if a selected host is at position 5 or later. Example: with groups of 3 and 4
        // hosts, selecting the third host of the second group gives position 3 + 2 = 5, so auth
        // becomes false; its second host, at position 4, would pass.
        if (!auth) {
            auth = true;

            int numIterations = 5;
            int current;

            List<HostGroup> groups = AppState.INSTANCE.hostsData.groups;
            // Iterating through array
            current = 0;
            for (int i = 0; i < groups.size(); i++) {
                List<Host> hosts = groups.get(i).hosts;
                if (hosts != null && hosts.size() != 0) {
                    int j;
                    // Inner loop for hosts
                    for (j = 0; j < hosts.size(); j++) {
                        if (hosts.get(j).selected) {
                            if (current >= numIterations) {
                                auth = false;
                                break;
                            } else {
                                current++;
                            }
                        } else {
                            current++;
                        }
                    }

                    // Stops the outer loop as well once the inner loop has failed.
                    if (!auth) {
                        break;
                    }
                }
            }
        }

        if (!auth) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Confirming dismisses the dialog and calls FingerprintSupport.unlock; cancelling only
            // dismisses it. Whatever the user picks, the return below leaves both lists unbuilt in
            // this call.
            DialogUtils.showInputDialog(activity, R.string.hosts_locked2, new DialogUtils.PasswordCallback() {
                @Override
                public void onConfirm(AlertDialog d, String password) {
                    d.dismiss();
                    FingerprintSupport.unlock(activity);
                }

                @Override
                public void onCancel(AlertDialog d, String password) {
                    d.dismiss();
                }
            });
            return;
        }

        long action = actionId;
        // Falls back to the first stored action only when not creating a new one and no id was
        // requested.
        if ((!createNew && action == 0) && ActionsStore.INSTANCE.count() > 0) {
            action = ((Action) ActionsStore.INSTANCE.getActions().get(0)).id;
        }

        // Builds a new action. A selected group contributes all its hosts; an unselected group
        // contributes only its individually selected hosts. Null or empty host lists are skipped.
        if (action == 0) {
            long now = ActionsStore.newActionId();
            ArrayList<Host> hosts = new ArrayList<>();
            for (HostGroup group : AppState.INSTANCE.hostsData.groups) {
                List<Host> groupHosts = group.hosts;
                if (groupHosts == null || groupHosts.size() == 0) {
                    continue;
                }

                if (group.selected) {
                    hosts.addAll(group.hosts);
                } else {
                    for (Host host : group.hosts) {
                        if (host.selected) {
                            hosts.add(host);
                        }
                    }
                }
            }

            currentAction = new Action(now, hosts);
            // Read before putAction, so it equals the number of actions stored before the new one.
            selectedIndex = ActionsStore.INSTANCE.count();

            ActionsStore.INSTANCE.putAction(currentAction);
            ActionsStore.INSTANCE.saveActions(getActivity(), null);
        } else {
            // Looks the requested id up in the store. If it is missing, a toast is shown and the
            // activity is finished.
            currentAction = ActionsStore.INSTANCE.findAction(action);
            if (currentAction == null) {
                Toast.makeText(getActivity(), R.string.actions_unavailable, Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }


        mHeaderBar.setOnBackClickListener(new HeaderBackListener(this));
        mHeaderBar.addButton(R.drawable.ic_action_disconnect, new DisconnectClickListener(this));

        // Must come after currentAction is settled, because the list adapter is constructed with
        // it.
        setupList();

        actionsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        actionsAdapter = new ActionMenuAdapter(getActivity());
        mActions.setHasFixedSize(true);
        mActions.setLayoutManager(actionsLayoutManager);
        mActions.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mActions.setAdapter(actionsAdapter);
        mActions.setItemAnimator(new DefaultItemAnimator());
        mActions.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Swiping a menu row upward reaches onSwiped through this callback.
        SwipeCallback touchHelperCallback = new SwipeCallback(0, ItemTouchHelper.UP, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mActions);

        // Runs last, after setupList has created listAdapter. onPause passes the same adapter to
        // the bus.
        BusProvider.getInstance().d(listAdapter);
    }

    /**
     * Creates a new list adapter on each call, so the adapter always wraps the current action. The
     * RecyclerView is configured only if view binding produced it.
     */
    public final void setupList() {
        listLayoutManager = new LinearLayoutManager(getActivity());
        listAdapter = new ActionsAdapter(getActivity(), this, currentAction);
        if (mList != null) {
            mList.setHasFixedSize(true);
            mList.setLayoutManager(listLayoutManager);
            mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mList.setAdapter(listAdapter);
            mList.invalidate();
        }
    }

    /**
     * Switches the detail list to another action. It is called from selectAction and after the
     * highlighted action is removed.
     */
    public void showAction(Action action) {
        if (action == null) {
            Toast.makeText(getActivity(), R.string.actions_unavailable, Toast.LENGTH_LONG).show();
        }

        currentAction = action;

        mHeaderBar.setOnBackClickListener(new HeaderBackListener(this));
        mHeaderBar.addButton(R.drawable.ic_action_disconnect, new DisconnectClickListener(this));

        setupList();
    }

    @Subscribe
    public void eventActionProgress(ActionProgressEvent message) {
        // Ignores events that arrive before onActionsLoaded has set currentAction and the adapter.
        // The host index is passed plus one, so host 0 maps to 1.
        if (!(currentAction == null || listAdapter == null)) {
            if (message.actionId == currentAction.id) {
                listAdapter.d(message.hostIndex + 1);
            }
        }
    }

    @Subscribe
    public void eventActionInterruptAttempt(ActionInterruptEvent message) {
        // There is nothing to update before actions have been loaded into the store.
        if (ActionsStore.INSTANCE.actionMap == null) {
            return;
        }

        Action existingAction = ActionsStore.INSTANCE.findAction(message.actionId);
        if (existingAction != null) {
            // Any hostIndex other than -1 names a single host, whose time and progress are zeroed
            // and whose status becomes INTERRUPTED. -1 covers every host of the action.
            if (!(message.hostIndex == -1)) {
                existingAction.statuses.set(message.hostIndex, Action.Status.INTERRUPTED);

                existingAction.setTime(message.hostIndex, 0);
                existingAction.setProgress(message.hostIndex, 0);
            } else {
                // Each host is reset only while isRunning() reports true for the action.
                for(int i = 0; i < existingAction.hosts.size(); i++) {
                    if (existingAction.isRunning()) {
                        existingAction.setTime(i, 0);
                        existingAction.setProgress(i, 0);

                        existingAction.statuses.set(i, Action.Status.INTERRUPTED);
                    }
                }
            }

            // Points the fragment at the store's object, so later edits affect the stored action.
            if (message.actionId == currentAction.id) {
                currentAction = existingAction;
            }
        } else if (message.actionId == currentAction.id) {
            if (!(message.hostIndex == -1)) {
                currentAction.statuses.set(message.hostIndex, Action.Status.INTERRUPTED);

                currentAction.setTime(message.hostIndex, 0);
                currentAction.setProgress(message.hostIndex, 0);
            } else {
                for(int i = 0; i < currentAction.hosts.size(); i++) {
                    if (currentAction.isRunning()) {
                        currentAction.setTime(i, 0);
                        currentAction.setProgress(i, 0);

                        currentAction.statuses.set(i, Action.Status.INTERRUPTED);
                    }
                }
            }
        }

        Logger.debug("INTERRUPT");
        listAdapter.a_4.b();
    }

    @Subscribe
    public void eventActionStatus(ActionStatusEvent message) {
        // Same guard as the progress handler. Besides the host's value (hostIndex + 1), position 0
        // is passed as well.
        if (!(currentAction == null || listAdapter == null)) {
            if (message.actionId == currentAction.id) {
                listAdapter.d(message.hostIndex + 1);
                listAdapter.d(0);
            }
        }
    }

    /**
     * Selecting the action already shown, as judged by equals, does nothing and so avoids
     * rebuilding the list.
     */
    public void selectAction(Action action) {
        if (action.equals(currentAction)) {
            return;
        }

        showAction(action);
    }

    /**
     * The action is looked up before it leaves actionMap, so the undo can restore it. The service
     * is started with "actionId" and "disconnect" = true for the removed id. If the store becomes
     * empty the activity finishes. Otherwise selectedIndex follows the rows: with row 3 selected
     * and row 1 removed it becomes 2, and removing the selected row selects row 0 and shows it.
     */
    public final void removeAction(final long actionNumber, final int actionPosition) {
        removedAction = ActionsStore.INSTANCE.findAction(actionNumber);
        if (ActionsStore.INSTANCE.actionMap != null) {
            ActionsStore.INSTANCE.actionMap.remove(actionNumber);
        }

        BusProvider.getInstance().c(new ActionInterruptEvent(actionNumber));

        Intent i = new Intent(getActivity(), ActionsService.class);
        i.putExtra("actionId", actionNumber);
        i.putExtra("disconnect", true);
        getActivity().startService(i);

        final ActionMenuAdapter adapter = actionsAdapter;

        // The bounds check skips the list edit for a stale position, but the rest of the method
        // still runs.
        if (actionPosition >= 0 && actionPosition < adapter.actions.size()) {
            adapter.actions.remove(actionPosition);
            adapter.a_4.e(actionPosition, 1);

            int count = adapter.actions.size();
            adapter.a_4.c(0, count);
        }

        if (ActionsStore.INSTANCE.count() == 0) {
            getActivity().finish();
        } else {
            if (selectedIndex > actionPosition) {
                selectedIndex--;
            } else if (selectedIndex == actionPosition) {
                selectedIndex = 0;
                if (actionsAdapter.actions.size() > 0) {
                    showAction(actionsAdapter.actions.get(selectedIndex));
                }
            }

            Snackbar snackbar = Snackbar.make(mRelativeLayout, R.string.actions_action_removed, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo reinserts by id order: the position is the first row whose id exceeds
                    // the removed id, or the end if none does. Example: ids 10, 30, 40 with 20
                    // removed gives position 1. A selectedIndex at or past that row moves down by
                    // one.
                    if (removedAction != null) {
                        int position = 0;
                        if (actionsAdapter.actions.size() > 0) {
                            position = actionsAdapter.actions.size();
                            for (int i = 0; i < actionsAdapter.actions.size(); i++) {
                                if (removedAction.id < actionsAdapter.actions.get(i).id) {
                                    position = i;
                                    break;
                                }
                            }
                        }

                        ActionsStore.INSTANCE.putAction(removedAction);

                        final ActionMenuAdapter adapter = actionsAdapter;
                        if (position >= 0 && position <= adapter.actions.size()) {
                            adapter.actions.add(position, removedAction);
                            adapter.a_4.d(position, 1);

                            int count = adapter.actions.size();
                            adapter.a_4.c(0, count);
                        }

                        if (selectedIndex >= position) {
                            selectedIndex++;
                        }
                        // Cleared so a second tap cannot insert the action twice.
                        removedAction = null;
                    }
                }
            });

            // The snackbar's action button takes the theme's menuItemActionColorSelected, the
            // message text uses app_grey, and the background alpha is set to 220 of 255.
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getActivity().getTheme();
            theme.resolveAttribute(R.attr.menuItemActionColorSelected, typedValue, true);
            int snackBarActionTextColor = typedValue.data;
            Button customButton = ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getActionView();
            customButton.setTextColor(snackBarActionTextColor);
            TextView textView = snackbar.c.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.app_grey));
            snackbar.c.getBackground().setAlpha(220);
            snackbar.c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.b(3);
                }
            });
            snackbar.l();

        }
    }

    @Override
    public void onHostsLoaded() {
        // Second link of the chain. Actions are loaded with this fragment as listener while
        // actionMap is null; otherwise onActionsLoaded runs at once.
        ActionsStore instance = ActionsStore.INSTANCE;
        if (instance.actionMap == null) {
            instance.loadActions(getActivity(), this);
        } else {
            onActionsLoaded();
        }
    }

    /**
     * Shows every stored action as one row. Its list comes from ActionsStore.getActions() at
     * construction, and removeAction and the undo edit that list in place.
     */
    public class ActionMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;

        public List<Action> actions;

        public ActionMenuAdapter(Context context) {
            this.context = context;

            actions = ActionsStore.INSTANCE.getActions();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_action, parent, false);
            return new ActionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position) {
            ActionViewHolder holder = (ActionViewHolder) vholder;
            Action action = actions.get(position);
            // If the action has no saved form state, the defaults are protocol index 0 and an
            // empty command, so the row shows "SSH/SFTP". An out-of-range index leaves the
            // protocol label empty.
            int protocolN = 0;
            String protocol = "";
            String command = "";
            Bundle savedState = action.state;
            if (savedState != null && !savedState.isEmpty()) {
                protocolN = savedState.getInt("protocolN");
                command = savedState.getString("command");
            }
            if (protocolN >= 0 && protocolN < 4) {
                int ordinal = Protocol.values()[protocolN].ordinal();
                if (ordinal == 0) {
                    protocol = "SSH/SFTP";
                } else if (ordinal == 1) {
                    protocol = "TELNET";
                } else if (ordinal == 2) {
                    protocol = "FTP";
                } else if (ordinal == 3) {
                    protocol = "HTTP";
                }
            }
            // Host names are joined with ", " and cut by shortenText; for example, "alpha, beta,
            // gamma" (18 chars) becomes "alpha, beta, gam...". The hosts and command parts get a
            // leading newline only when non-empty, so the title has one line per present part.
            String hosts = "";
            if (action.hosts.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < action.hosts.size(); i++) {
                    sb.append(action.hosts.get(i).name);
                    if (i + 1 < action.hosts.size()) {
                        sb.append(", ");
                    }
                }
                hosts = shortenText(sb.toString());
            }
            if (!TextUtils.isEmpty(hosts)) {
                hosts = "\n" + hosts;
            }

            if (!TextUtils.isEmpty(command)) {
                command = "\n" + shortenText(command);
            }

            // Both colors are read from the theme on every bind. The highlighted row is the one at
            // selectedIndex.
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getActivity().getTheme();
            theme.resolveAttribute(R.attr.menuItemActionColor, typedValue, true);
            int normalBack = typedValue.data;
            theme.resolveAttribute(R.attr.menuItemActionColorSelected, typedValue, true);
            int selectedBack = typedValue.data;
            if (selectedIndex == position) {
                holder.foregroundView.setBackgroundColor(selectedBack);
            } else {
                holder.foregroundView.setBackgroundColor(normalBack);
            }
            holder.titleView.setText(protocol + hosts + command);

            // Both listeners receive the adapter, the action and the position it was bound at.
            holder.foregroundView.setOnClickListener(new ActionClickListener(this, action, position));
            holder.foregroundView.setOnLongClickListener(new ActionLongClickListener(this, action, position));
        }

        @Override
        public int getItemCount() {
            return actions.size();
        }

        /**
         * Text longer than 16 characters keeps its first 16 plus "...", so the result is at most
         * 19 characters; shorter text is returned unchanged.
         */
        public final String shortenText(String text) {
            int maxLen = 16;
            if (text.length() > maxLen) {
                text = text.substring(0, maxLen) + "...";
            }
            return text;
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public View foregroundView;

            public ActionViewHolder(View v) {
                super(v);

                titleView = v.findViewById(R.id.actionText);
                v.findViewById(R.id.view_background);
                foregroundView = v.findViewById(R.id.view_foreground);
            }
        }
    }

}
