/*
 * Lists the terminal sessions held by the bound TerminalManager service and lets the user close
 * one through a dialog. Each onResume walks a load chain: saved credentials through AppState, then
 * HostsManager data, then onDataLoaded, which binds the service and builds the list. On a first
 * start the list is built twice: once with no manager, so it shows the empty view, and again from
 * onServiceConnected with the manager's bridges. The adapter, the swipe callbacks and confirmExit
 * all index the same adapter.terminals list by adapter position.
 */
package com.alsarex.adminhands.ui.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.client.app.AppState;
import base.client.app.HostLoader;
import base.client.app.callbacks.DataLoadListener;
import base.client.app.callbacks.HostSelectionListener;
import base.client.app.files.FileSession;
import base.client.app.managers.HostsManager;
import base.client.app.model.Host;
import base.client.app.model.HostGroup;
import base.client.app.sessions.FileSessionItem;
import base.client.app.sessions.SessionItem;
import base.client.app.sessions.TerminalSessionItem;
import base.client.app.ui.decorations.SpacingDecoration;
import base.client.app.ui.listeners.FileSessionExitListener;
import base.client.app.ui.listeners.TerminalClickListener;
import base.client.app.ui.listeners.TerminalExitCancelListener;
import base.client.app.ui.listeners.TerminalExitConfirmListener;
import base.client.app.ui.listeners.TerminalLongClickListener;
import base.client.app.ui.listeners.TerminalsBackClickListener;
import base.client.app.ui.swipe.SwipeTouchHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;

import java.util.ArrayList;
import java.util.List;

import common.android.core.AppPrefs;
import common.android.core.dialogs.DialogUtils;
import common.android.core.listeners.FragmentListener;
import common.android.core.protocols.Protocol;

import events.stats.core.EventStatisticsManager;

import me.syvavik.common.widgets.HeaderBar;

import org.talrelix.service.TerminalBridge;
import org.talrelix.service.TerminalManager;

/**
 * Acts as the swipe listener for the list and as the callback target for the load chain that
 * onResume starts.
 */
public class TerminalsFragment extends Fragment implements SwipeTouchHelper.SwipeListener, FragmentListener, HostSelectionListener, DataLoadListener {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    @BindView(R.id.headerBar)
    public HeaderBar mHeaderBar;

    @BindView(R.id.empty_view)
    public TextView mEmptyView;


    public RecyclerView recyclerView;
    public TerminalAdapter adapter;
    public RecyclerView.ItemDecoration spacingDecoration;

    /**
     * Cleared in onDestroyView so nothing still queued on it runs once the view is gone.
     */
    public final Handler handler = new Handler();

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; the adapter reads null
     * as no open sessions, and onStop only unbinds while it is set.
     */
    public TerminalManager terminalManager = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminals, container, false);

        ButterKnife.bind(this, view);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up here rather than through ButterKnife; setupList does nothing while this is
        // still null.
        recyclerView = (RecyclerView) view.findViewById(R.id.terminals);

    }

    /**
     * Tapping the swiped row's action does not remove the row; it only opens the exit dialog for
     * the session at that position.
     */
    @Override
    public void onItemActionClicked(RecyclerView.ViewHolder viewHolder, int actionState, int position) {
        SessionItem model = adapter.terminals.get(position);
        SessionItem swiped = adapter.terminals.get(position);
        confirmExit(model, position);
    }

    /**
     * Drops the item from the shared list and tells the adapter one row went at that index; when
     * the last row goes, the empty view takes the list's place.
     */
    @Override
    public void onItemSwiped(int _position) {
        adapter.terminals.remove(_position);
        adapter.notifyItemRangeRemoved(_position, 1);
        if (adapter.terminals.size()<=0 ) {
            mEmptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, replacing the listener from the previous resume.
        mHeaderBar.setOnBackClickListener(new TerminalsBackClickListener(this));

        // Credentials come first because the adapter matches bridges to hosts through
        // appState.credentials.groups; when they are already loaded the chain goes straight on to
        // onHostsLoaded.
        AppState appState = AppState.INSTANCE;
        if (appState.credentials == null) appState.loadHosts(getActivity(), new HostLoader(appState, this));
        else {
            onHostsLoaded();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {

        EventStatisticsManager.getInstance().unregisterContainers(this);
        // The service is unbound only after it has connected, since terminalManager stays null
        // before that.
        if (terminalManager != null) {
            Activity activity = getActivity();
            if (activity != null) activity.unbindService(serviceConnection);
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onDataLoaded() {
        Activity activity = getActivity();
        // BIND_AUTO_CREATE starts the service if it is not running; its bridges reach the list
        // only when onServiceConnected calls setupList again.
        if (activity != null) activity.bindService(new Intent(activity, TerminalManager.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // Runs at once, so this list is built from whatever terminalManager holds now, which is
        // empty before the first connection.
        setupList();
    }

    /**
     * Second step of the chain: host data is loaded through HostsManager with this fragment as its
     * listener, or, if already present, the last step runs at once.
     */
    @Override
    public void onHostsLoaded() {
        HostsManager hostsManager = HostsManager.INSTANCE;
        if (hostsManager.data == null) hostsManager.load(getActivity(), this);
        else {
            onDataLoaded();
        }
    }

    /**
     * Builds a fresh adapter from terminalManager's current bridges on each call and plays the
     * fall-down layout animation over the new rows.
     */
    public final void setupList() {
        if (recyclerView != null) {

            Context context = recyclerView.getContext();

            int spacing = getResources().getDimensionPixelOffset(R.dimen.default_spacing_small);


            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

            adapter = new TerminalAdapter();
            recyclerView.setAdapter(adapter);

            // Guarded so repeated calls do not stack extra spacing between rows.
            if (spacingDecoration == null) {
                spacingDecoration = new SpacingDecoration(spacing);
                recyclerView.addItemDecoration(spacingDecoration);
            }

            SwipeTouchHelper swipeController = new SwipeTouchHelper(0, 4, this);
            ItemTouchHelper swipeHelper = new ItemTouchHelper(swipeController);
            swipeHelper.attachToRecyclerView(recyclerView);

            recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_fall_down));
            RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
        }
    }

    /**
     * Picks the dialog by protocol: SSH and Telnet sessions get a yes/no dialog for their
     * TerminalBridge, FTP and SFTP sessions an info dialog for their FileSession, and any other
     * protocol gets no dialog. Each cast assumes the item at that position is the matching
     * SessionItem subclass.
     */
    public final void confirmExit(SessionItem terminal, final int position) {
        if (terminal.getProtocol() == Protocol.SSH || terminal.getProtocol() == Protocol.TELNET) {
        final TerminalBridge bridge = ((TerminalSessionItem)(adapter.terminals.get(position))).bridge;

        AppPrefs.showConfirmDialog(getActivity(),
                getString(R.string.exit_attempt),
                getString(R.string.yes),
                getString(R.string.no),
                new TerminalExitConfirmListener(this, bridge, position), new TerminalExitCancelListener(this));
        } else if (terminal.getProtocol() == Protocol.FTP || terminal.getProtocol() == Protocol.SFTP) {
            final FileSession session = ((FileSessionItem)(adapter.terminals.get(position))).session;
            DialogUtils.showInfoDialog(getActivity(), R.string.exit_attempt, new FileSessionExitListener(this, session, position));
        }
    }

    /**
     * The constructor also switches between the list and the empty view, so mEmptyView and
     * recyclerView must already be bound when setupList creates it.
     */
    public class TerminalAdapter extends RecyclerView.Adapter {
        public List<SessionItem> terminals;

        public TerminalAdapter() {
            // With no bound manager this falls back to an empty list, so the empty view shows.
            List<TerminalBridge> bridges = (terminalManager != null) ? terminalManager.bridges : new ArrayList<TerminalBridge>();

            terminals = new ArrayList<>();
            for (int i = 0; i < bridges.size(); i++) {
                TerminalBridge bridge = bridges.get(i);

                // Find the saved host this bridge was opened for
                Host host = null;
                Long hostId = bridges.get(i).hostId;
                AppState appState = AppState.INSTANCE;

                // Searches the groups in order and stops at the first host whose id matches; host
                // stays null if credentials or groups are not loaded or nothing matches, and the
                // item is still added with a null host.
                if (appState.credentials != null && appState.credentials.groups != null) {
                    for (HostGroup group : appState.credentials.groups) {
                        if (group.hosts != null && group.hosts.size() != 0) {
                            for (Host hostFromGroup : group.hosts) {
                                if (hostId == hostFromGroup.id) {
                                    host = hostFromGroup;
                                    break;
                                }
                            }

                            if (host != null) break;
                        }
                    }
                }

                terminals.add(new TerminalSessionItem(bridge, host));
            }
            // For example, two bridges give two rows and hide the empty view, while zero bridges
            // hide the list and show it.
            if (terminals.size() > 0)  {
                mEmptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else  {
                mEmptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_terminal, parent, false);
            return new TerminalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder _holder, int position) {
            final TerminalViewHolder holder = (TerminalViewHolder)_holder;
            SessionItem t = terminals.get(position);

            holder.protocolView.setText(t.getProtocolName());
            holder.addressView.setText(t.getAddress());
            holder.hostnameView.setText(t.getHostname());

            // Both listeners get this adapter and the row's item; the long-click one also gets the
            // position as it was at bind time.
            holder.foregroundLayout.setOnClickListener(new TerminalClickListener(this, t));
            holder.foregroundLayout.setOnLongClickListener(new TerminalLongClickListener(this, t, position));
        }

        @Override
        public int getItemCount() {
            return terminals.size();
        }

        public class TerminalViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout foregroundLayout ;
            public TextView protocolView;
            public TextView addressView;
            public TextView hostnameView;

            public TerminalViewHolder(View root) {
                super(root);

                RelativeLayout backgroundLayout = root.findViewById(R.id.view_background);
                foregroundLayout = root.findViewById(R.id.view_foreground);
                protocolView = root.findViewById(R.id.card_protocol);
                addressView = root.findViewById(R.id.card_address);
                hostnameView = root.findViewById(R.id.card_hostname);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregisterContainers in onStop.
        EventStatisticsManager.getInstance().registerContainers(this);
    }

    /**
     * Shared by bindService in onDataLoaded and unbindService in onStop.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            TerminalManager.TerminalBinder binder = (TerminalManager.TerminalBinder) service;

            // Rebuilds the list now that the manager's bridges are available, if the view already
            // exists.
            terminalManager = binder.getService();
            if (recyclerView != null) setupList();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only clears the reference; the rows built earlier stay on screen until setupList
            // runs again.
            terminalManager = null;
        }
    };
}
